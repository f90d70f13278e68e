/*
 * Lists the parent's pumpkin cards and opens one in PumpkinCardParentActivity on a tap. The
 * adapter is created with the view and filled once, in onActivityCreated, from
 * getPumpkinCardParentList; onResume only redraws the rows from the items the adapter already
 * holds. The tapped item reaches the activity two ways: as an object through the static setter and
 * as its detail id in the intent.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PumpkinCardParentActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.PumpkinCardChildAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiClient;
import com.nordemex.mobile.isai.appbabyschool.network.ProgressSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCardChild;
import com.nordemex.mobile.isai.appbabyschool.vo.User;
import com.nordemex.mobile.isai.tommybear.R;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The parent's pumpkin cards. A tap opens the card to read and sign; the item is handed over,
 * so a signed card shows as signed when the list is back.
 */
public class PumpkinCardParentFragment extends BaseFragment implements PumpkinCardChildAdapter.OnListClickListener {
    private PumpkinCardChildAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        // The fragment is passed as the click listener, so row taps arrive in onListClick.
        mAdapter = new PumpkinCardChildAdapter(getActivity(), this);
        list.setAdapter(mAdapter);
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHeaderTitle(getString(R.string.title_fragment_pumpkin_card_parent));
        BaseActivity activity = getBaseActivity();
        User user = activity.getLoginUser();
        // ProgressSubscriber closes this dialog when the request completes (autoDismiss is true)
        // or fails. On failure it shows a toast and the list stays empty.
        activity.showProgressDialog(R.string.loading);
        ApiClient.getService().getPumpkinCardParentList(user.userId, user.schoolId, user.apiToken.token)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<List<PumpkinCardChild>>(activity, true) {
                    @Override
                    public void onNext(List<PumpkinCardChild> children) {
                        // Runs on the main thread because of observeOn, so the adapter can be
                        // changed here.
                        mAdapter.setChildren(children);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends no request; the rows are redrawn from the held items. mAdapter exists by now
        // because onCreateView runs before onResume.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onListClick(PumpkinCardChild child) {
        // Set before startActivity so the item is in place when the activity opens.
        PumpkinCardParentActivity.setPumpkinCardChild(child);
        Intent intent = new Intent(getActivity(), PumpkinCardParentActivity.class);
        intent.putExtra(PumpkinCardParentActivity.EXTRA_NAME_DETAIL_ID, child.reportCardDetail_id);
        startActivity(intent);
    }
}
