/*
 * Entry screen for digital teaching, which either shows a student picker or goes straight to the
 * teaching view. A user whose level is not parent skips the list and gets a teaching view with an
 * empty student id. A parent gets a pull-to-refresh list of students loaded from the API. If the
 * load returns exactly one student, that student's teaching view replaces the list at once.
 * Otherwise the list is filled, and tapping a row opens DigitalSelectTeachingActivity with that
 * student's id.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.nordemex.mobile.isai.appbabyschool.adapter.StudentListAdapter;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalSelectTeachingActivity;
import com.nordemex.mobile.isai.appbabyschool.network.ApiClient;
import com.nordemex.mobile.isai.appbabyschool.network.ProgressSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.ToastUtils;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.DigitalBaseModel;
import com.nordemex.mobile.isai.appbabyschool.vo.User;
import com.nordemex.mobile.isai.tommybear.R;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DigitalSelectStudentFragment extends BaseFragment {
        private StudentListAdapter studentListAdapter;
    private XListView mStudentInfoListView;
    private BaseActivity mBaseActivity;
    /**
     * Time in milliseconds of the last pull refresh, or 0 before any; the touch listener reads it
     * for the refresh-time label.
     */
    private long mLastRefreshTime;
    /**
     * Container for the teaching view; ShowTeachingView makes it visible in place of the student
     * list.
     */
    private LinearLayout mLinearLayoutTeaching;

    public static DigitalSelectStudentFragment newInstance() {
        DigitalSelectStudentFragment fragment = new DigitalSelectStudentFragment();
        return fragment;
    }

    public DigitalSelectStudentFragment() {
        // Required empty public constructor
    }

    private void onLoad() {
        mStudentInfoListView.stopRefresh();
        mStudentInfoListView.stopLoadMore();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_digital_select_student, container,false);
        mStudentInfoListView = (XListView) view.findViewById(R.id.digital_select_student_listview);
        mLinearLayoutTeaching= (LinearLayout) view.findViewById(R.id.ll_parent);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBaseActivity = getBaseActivity();
        // Only the parent branch creates the adapter and loads students, so refreshData and row
        // clicks are reached only for parents.
        if(mBaseActivity.getLoginUser().userLevel!=User.LEVEL_PARENT){
            setHeaderTitle(getString(R.string.digital_head_title_string));
            ShowTeachingView("");
        }else {
            studentListAdapter = new StudentListAdapter(mBaseActivity);
            // Load-more is off but pull-to-refresh stays on, so onRefresh below reloads the list
            // without a dialog.
            mStudentInfoListView.setPullLoadEnable(false);
            mStudentInfoListView.setAdapter(studentListAdapter);
            mStudentInfoListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            long beforDateLog = System.currentTimeMillis();
                            // Example: 150000 ms after the last refresh the label shows 150000 /
                            // 60000 = 2 minutes ago by integer division; under a minute, or with
                            // no refresh yet, it shows just now.
                            if (mLastRefreshTime == 0 || beforDateLog - mLastRefreshTime < 1000 * 60) {
                                mStudentInfoListView.setRefreshTime(getString(R.string.xlistview_header_just_now));
                            } else {
                                mStudentInfoListView.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, ((beforDateLog - mLastRefreshTime) / (1000 * 60))));
                            }
                            break;
                    }
                    // Returns false so the list still handles the touch for scrolling and pulling.
                    return false;
                }
            });
            mStudentInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list's click positions are one higher than the adapter data, so position
                    // 1 selects data element 0.
                    selectStudentToTeachingActivity(position - 1);
                }
            });
            mStudentInfoListView.setXListViewListener(new XListView.XListViewListener() {
                @Override
                public void onRefresh() {
                    refreshData(false);
                    // The time is recorded when the refresh starts, not when the answer arrives.
                    mLastRefreshTime = System.currentTimeMillis();
                }

                @Override
                public void onLoadMore() {

                }
            });
            refreshData(true);
        }
    }

/**
 * 数据重新刷新
 *
 * @param showDialog 是否显示刷新等待Dialog
 */
private void refreshData(final boolean showDialog) {

    if (showDialog) {
        mBaseActivity.showProgressDialog(R.string.loading);
    }

    // Requests the students of the logged-in user's id and school, authenticated with the user's
    // API token.
    Observable<List<DigitalBaseModel>> studentObj = ApiClient.getService().getStudentInfo(mBaseActivity.getLoginUser().userId,mBaseActivity.getLoginUser().schoolId, mBaseActivity.getLoginUser().apiToken.token);
    studentObj.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ProgressSubscriber<List<DigitalBaseModel>>(getContext(), true) {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    onLoad();
                }

                @Override
                public void onNext(List<DigitalBaseModel> students) {

                    if (students == null) return;
                    // An empty list shows a message and then still goes to the else branch below,
                    // which sets the student title and gives the empty list to the adapter.
                    if (students.size() == 0) {
                        ToastUtils.showToast(mBaseActivity, getString(R.string.digital_not_data_msg_string));
                    }
                    // With exactly one student there is no choice to make, so the list is skipped
                    // and that student's teaching view is shown.
                    if(students.size()==1){
                        setHeaderTitle(getString(R.string.digital_head_title_string));
                        ShowTeachingView(students.get(0).item_id);
                    }else{
                        setHeaderTitle(getString(R.string.digital_head_title_student_string));
                        studentListAdapter.setData(students);
                    }
                }
            });
}
    /**
     * Expects a 0-based index into the adapter's current data; onItemClick has already subtracted
     * the offset.
     */
    private void selectStudentToTeachingActivity(int position){
        Intent intent=new Intent(mBaseActivity,DigitalSelectTeachingActivity.class);
        intent.putExtra("student_id",studentListAdapter.getData().get(position).item_id);
        startActivity(intent);
    }
    /**
     * Hides the student list, shows the teaching container and constructs a DigitalSelectTeaching
     * with the activity, that container and the student id, which is empty for users who are not
     * parents.
     */
    private void ShowTeachingView(String student_id){
        mLinearLayoutTeaching.setVisibility(View.VISIBLE);
        mStudentInfoListView.setVisibility(View.GONE);
        new DigitalSelectTeaching(mBaseActivity,mLinearLayoutTeaching,student_id);
    }
}
