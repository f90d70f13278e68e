/*
 * Lets the user check message targets in a list and returns the checked ones to the host activity.
 * The host calls changeTargetType with a type and the ids to pre-check. The fragment then either
 * reuses the targets it already holds for that type or loads them from the server, stores them
 * through MsgTargetHelper, and shows them with the matching rows checked. The done button collects
 * the checked rows in list order and cancel returns nothing; both reach the host through the
 * Callback cast.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.network.ApiClient;
import com.nordemex.mobile.isai.appbabyschool.network.ProgressSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.MsgTargetHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.User;
import com.nordemex.mobile.isai.tommybear.R;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Picks message targets (type 1: the classes) of the user's school, one or several. The host
 * activity is the Callback: done hands over the picked targets, cancel none.
 */
public class PickMsgTargetListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Read in onCreateView from getArguments(), so the fragment has to be made through
     * newInstance.
     */
    private static final String ARG_SINGLE_CHOICE = "ARG_SINGLE_CHOICE";

    private ListView mList;
    /**
     * The rows shown, in adapter order, so row i is mTargets.get(i).
     */
    private List<MsgTarget> mTargets = new ArrayList<>();
    private List<Long> mPickedIds = new ArrayList<>();
    /**
     * Starts at 0; the reuse check in changeTargetType compares the requested type against it.
     */
    private int mTargetType;

    public interface Callback {
        void onDone(ArrayList<MsgTarget> selectedMsgTarget);

        void onCancel();
    }

    public static PickMsgTargetListFragment newInstance(boolean singleChoice) {
        PickMsgTargetListFragment fragment = new PickMsgTargetListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SINGLE_CHOICE, singleChoice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pick_msg_target, container, false);
        mList = (ListView) view.findViewById(R.id.pick_msg_target_list);
        // Single choice lets at most one row be checked; multiple choice allows any number.
        mList.setChoiceMode(getArguments().getBoolean(ARG_SINGLE_CHOICE)
                ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        view.findViewById(R.id.pick_msg_target_done_btn).setOnClickListener(this);
        view.findViewById(R.id.pick_msg_target_cancel_btn).setOnClickListener(this);
        return view;
    }

    /**
     * Loads the targets of this type and shows the given ids as picked.
     */
    public void changeTargetType(int targetType, ArrayList<Long> pickedIds) {
        // Replaced on every call, so the ids passed last decide which rows are checked.
        mPickedIds = pickedIds;
        // Reuses loaded targets only when the type matches and the list is non-empty, so an empty
        // answer from the server makes the next call with the same type ask again.
        if (targetType == mTargetType && !mTargets.isEmpty()) {
            showTargets();
            return;
        }
        // Set before the request so that onNext files the answer under this type.
        mTargetType = targetType;
        final BaseActivity activity = getBaseActivity();
        final User user = activity.getLoginUser();
        activity.showProgressDialog(R.string.loading);
        // Needs a created view, a host BaseActivity and a login user. ProgressSubscriber closes
        // the progress dialog when the request completes or fails.
        ApiClient.getService().getMsgTarget(user.userId, user.schoolId, targetType, "", "", "", user.apiToken.token)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<List<MsgTarget>>(activity, true) {
                    @Override
                    public void onNext(List<MsgTarget> msgTargets) {
                        // A null answer becomes an empty list, so showTargets and the done button
                        // can always iterate it.
                        mTargets = msgTargets == null ? new ArrayList<MsgTarget>() : msgTargets;
                        MsgTargetHelper.getInstance(activity).putMsgTargets(user.schoolId, mTargetType, mTargets);
                        showTargets();
                    }
                });
    }

    private void showTargets() {
        // ArrayAdapter shows each target by its toString.
        mList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_checked, mTargets));
        for (int i = 0; i < mTargets.size(); i++) {
            // In single-choice mode ListView keeps only one check, so if several picked ids are
            // present, the last of them in list order stays checked.
            mList.setItemChecked(i, mPickedIds.contains(mTargets.get(i).targetId));
        }
    }

    @Override
    public void onClick(View v) {
        Callback callback = (Callback) getActivity();
        if (v.getId() == R.id.pick_msg_target_done_btn) {
            ArrayList<MsgTarget> picked = new ArrayList<>();
            // Reads the rows' check state, not mPickedIds, so the result is what the user left
            // checked; it may be empty.
            for (int i = 0; i < mTargets.size(); i++) {
                if (mList.isItemChecked(i)) {
                    picked.add(mTargets.get(i));
                }
            }
            callback.onDone(picked);
        } else {
            // Any click other than done counts as cancel; only the two buttons have this listener.
            callback.onCancel();
        }
    }
}
