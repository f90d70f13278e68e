/*
 * Builds a plain list of the screens the logged-in user may open and sends a tap to the matching
 * screen. Each entry is a string resource id, used both as the row title and as the switch key in
 * open, so mEntries and the adapter rows share one order and a row's position is its index in
 * mEntries. refreshList can be called from any thread because it posts the rebuild to the main
 * looper. onActivityCreated registers the fragment in BaseActivity.homePageFragment and does the
 * first build.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PumpkinCardEditActivity;
import com.nordemex.mobile.isai.appbabyschool.vo.User;
import com.nordemex.mobile.isai.tommybear.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The home page: one entry for each screen the user's level and the school's settings allow.
 */
public class HomePageFragment extends BaseFragment {
    private ListView mList;
    /**
     * Resource ids of the shown entries, in row order; only touched on the main thread, in
     * refreshList's runnable and in the click handler.
     */
    private final List<Integer> mEntries = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(getActivity());
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mEntries directly, which holds because the adapter is
                // rebuilt from mEntries whenever that list changes.
                open(mEntries.get(position));
            }
        });
        return mList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A weak reference lets whoever reads BaseActivity.homePageFragment call refreshList
        // without keeping a destroyed fragment alive.
        BaseActivity.homePageFragment = new WeakReference<>(this);
        refreshList(false);
    }

    /**
     * Rebuilds the entries from the current user; may be called from any thread.
     */
    public void refreshList(boolean showDialog) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Skips the rebuild when the fragment is detached or its view is not yet created,
                // since the posted runnable may run at either time.
                if (getBaseActivity() == null || mList == null) {
                    return;
                }
                setHeaderTitle(getString(R.string.app_name));
                // Cleared and refilled in the same runnable that sets the new adapter, so a tap
                // never sees entries that disagree with the rows.
                mEntries.clear();
                User user = getBaseActivity().getLoginUser();
                // Without a login user the list is left empty.
                if (user != null) {
                    if (user.enableDegitalTeachingService == 1) {
                        mEntries.add(R.string.digital_head_title_string);
                    }
                    // Each entry needs its school flag equal to 1 plus a matching level. For
                    // example, a director with digital teaching, report cards and fee payment on
                    // gets three rows: digital teaching, report card add and pay fee record. A
                    // parent with the same flags gets two rows: digital teaching and the parent's
                    // pumpkin cards.
                    if (user.enablePumpkinReportCard == 1 && (user.userLevel == User.LEVEL_TEACHER
                            || user.userLevel == User.LEVEL_DIRECTOR)) {
                        mEntries.add(R.string.report_card_add);
                    }
                    if (user.enablePumpkinReportCard == 1 && user.userLevel == User.LEVEL_PARENT) {
                        mEntries.add(R.string.title_fragment_pumpkin_card_parent);
                    }
                    if (user.enableSchoolPayFee == 1 && user.userLevel == User.LEVEL_DIRECTOR) {
                        mEntries.add(R.string.title_fragment_pay_fee_record);
                    }
                }
                List<String> titles = new ArrayList<>();
                for (int entry : mEntries) {
                    titles.add(getString(entry));
                }
                mList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
            }
        });
    }

    private void open(int entry) {
        // Assumes the host is a MainActivity; the cast throws for any other host.
        MainActivity activity = (MainActivity) getActivity();
        // An id not listed matches no case and does nothing. Only the report card entry starts a
        // separate activity; the others are handed to MainActivity.showFragment.
        switch (entry) {
            case R.string.digital_head_title_string:
                activity.showFragment(DigitalSelectStudentFragment.newInstance());
                break;
            case R.string.report_card_add:
                startActivity(new Intent(activity, PumpkinCardEditActivity.class));
                break;
            case R.string.title_fragment_pumpkin_card_parent:
                activity.showFragment(new PumpkinCardParentFragment());
                break;
            case R.string.title_fragment_pay_fee_record:
                activity.showFragment(DirectorPayFeeFragment.newInstance());
                break;
        }
    }
}
