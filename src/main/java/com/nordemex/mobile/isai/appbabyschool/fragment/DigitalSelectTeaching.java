/*
 * Binds a teaching-selection screen to an already inflated view: a class spinner, a name search
 * box and a pull-to-refresh list of teaching items for one student. The constructor finds the
 * views and runs initView. It then calls onNewIntent with the host's intent, which resolves the
 * student id, loads the class list and the teaching list, and attaches the list listeners. The
 * full server list is kept in listData. selectDataAdapter rebuilds the visible list from that
 * cache whenever the search text, the selected class or the downloaded data changes, so filtering
 * never goes back to the server. Tapping a row opens DigitalContentActivity for that item.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.nordemex.mobile.isai.appbabyschool.adapter.StudentListAdapter;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalContentActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalSelectTeachingActivity;
import com.nordemex.mobile.isai.appbabyschool.network.ApiClient;
import com.nordemex.mobile.isai.appbabyschool.network.ProgressSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.ToastUtils;
import com.nordemex.mobile.isai.appbabyschool.view.SearchableSpinner;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.DigitalBaseModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.TeachingModel;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.tommybear.R;

import java.util.List;

import org.apache.calcite.linq4j.Grouping;
import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;
import org.apache.calcite.linq4j.function.Predicate1;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DigitalSelectTeaching {

    private SearchableSpinner mClassSp;
    private EditText mEditTeachingName;
    private XListView mTeachingListView;
    /**
     * Zero until the first pull-to-refresh; the touch listener treats zero as "just now".
     */
    private long mLastRefreshTime;
    /**
     * Unfiltered result of the last teaching request; null until the first response, which makes
     * selectDataAdapter return early until then.
     */
    private List<TeachingModel> listData;
    /**
     * May arrive as an empty string; onNewIntent replaces it from the intent extra or the login
     * user id.
     */
    private String student_id;
    private StudentListAdapter teachingListAdapter;
    private BaseActivity mActivity;
    /**
     * Class chosen in the spinner, compared against schoolcourse_id as a string; zero is the "all
     * classes" entry and switches the class filter off.
     */
    private long mSelectClassId;

    public DigitalSelectTeaching(BaseActivity mActivity, View fragmentView, String student_id) {
        this.student_id = student_id;
        this.mActivity = mActivity;
        mClassSp = (SearchableSpinner) fragmentView.findViewById(R.id.digital_select_class);
        mEditTeachingName = (EditText) fragmentView.findViewById(R.id.digital_text_teachingname);
        mTeachingListView = (XListView) fragmentView.findViewById(R.id.digital_select_teaching_listview);
        mEditTeachingName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Refilters the cached list on every keystroke instead of requesting new data.
                selectDataAdapter();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        initView();
        // Runs after the views above are found, because onNewIntent wires listeners on all three
        // and starts both requests.
        onNewIntent(mActivity.getIntent());
    }

    /**
     * Ends both XListView progress states so the refresh header stops once a request completes.
     */
    private void onLoad() {
        mTeachingListView.stopRefresh();
        mTeachingListView.stopLoadMore();
    }

    /**
     * Fetches message targets for the logged-in user and school, sending selectClassId in the
     * sixth argument position, and fills the spinner with the result.
     */
    private void refreshClass(String selectClassId) {
        ApiClient.getService().getMsgTarget(mActivity.getLoginUser().userId, mActivity.getLoginUser().schoolId, 1, "","",selectClassId ,mActivity.getLoginUser().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ProgressSubscriber<List<MsgTarget>>(mActivity, true) {
                    @Override
                    public void onNext(List<MsgTarget> msgTargets) {
                        MsgTarget tMsgTarget = new MsgTarget();
                        // Id 0 marks the added "all classes" entry; placing it first makes it
                        // position 0, which onItemSelected turns into mSelectClassId 0, meaning no
                        // class filter.
                        tMsgTarget.targetId = 0;
                        tMsgTarget.targetName = mActivity.getString(R.string.all_class);
                        // Inserts into the list the service returned, ahead of the real classes.
                        msgTargets.add(0,tMsgTarget);
                        ArrayAdapter<MsgTarget> adapter = new ArrayAdapter<MsgTarget>(mActivity, android.R.layout.simple_spinner_item, msgTargets);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mClassSp.setAdapter(adapter);
                    }
                });
    }

    /**
     * showDialog true shows a blocking dialog for the first load. Pull-to-refresh passes false
     * because the list header already shows progress.
     */
    private void refreshData(final boolean showDialog) {
        if (showDialog) {
            mActivity.showProgressDialog(R.string.loading);
        }

        ApiClient.getService().getTeachingInfo(student_id,
                mActivity.getLoginUser().schoolId,mActivity.getLoginUser().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ProgressSubscriber<List<TeachingModel>>(mActivity, true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Stops the pull-to-refresh indicator after the response has been handled.
                        onLoad();
                    }

                    @Override
                    public void onNext(List<TeachingModel> teachingModels) {
                        // Replaces the cache wholesale, then reapplies whatever search text and
                        // class are currently selected.
                        listData = teachingModels;

                        selectDataAdapter();
                    }
                });
    }

    /**
     * 跳轉到學習內容Activity
     */
    private void selectTeachingToContentActivity(int index) {
        // index is a position in the filtered, deduplicated adapter data, not in listData, and
        // must already have the list header offset removed.
        DigitalBaseModel model = teachingListAdapter.getData().get(index);
        Intent intent = new Intent(mActivity, DigitalContentActivity.class);
        intent.putExtra("teaching_id", model.item_id);
        mActivity.startActivity(intent);
    }


    public void initView() {
        // Lets the dedicated host activity set up its own views before the header is changed
        // below.
        if (mActivity instanceof DigitalSelectTeachingActivity) {
            ((DigitalSelectTeachingActivity) mActivity).initView();
        }
        mClassSp.setTitle(mActivity.getString(R.string.all_class));
        // The label comes from the R class of the life.knowledge4.videotrimmer package, not this
        // app's resources.
        mClassSp.setPositiveButton(mActivity.getString(life.knowledge4.videotrimmer.R.string.cancel));
        mActivity.setHeaderTitle(mActivity.getString(R.string.digital_head_title_string));
        mActivity.hiddenHeaderRightBtn();
    }

    protected void onNewIntent(Intent intent) {
        // An empty id from the constructor is replaced by the "student_id" intent extra, which may
        // itself be absent and leave null.
        if (student_id.equals("")) {
            student_id = intent.getStringExtra("student_id");
        }
        mClassSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                MsgTarget tMsgTarget = (MsgTarget) adapterView.getItemAtPosition(position);
                // Only stores the choice; the list is recomputed from the cache right after.
                mSelectClassId = tMsgTarget.targetId;
                selectDataAdapter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        refreshClass(this.student_id);
        // Falls back to the logged-in user's id, e.g. userId 42 becomes "42", for the teaching
        // request made by refreshData.
        if (this.student_id == null) {
            this.student_id = String.valueOf(mActivity.getLoginUser().userId);
        }
        teachingListAdapter = new StudentListAdapter(mActivity);

        // No paging: the whole list arrives in one response, and onLoadMore is empty.
        mTeachingListView.setPullLoadEnable(false);
        mTeachingListView.setAdapter(teachingListAdapter);
        mTeachingListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only touch-down updates the header text, so it is current before a pull begins.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long now = System.currentTimeMillis();
                    // Example: a refresh 150000 ms ago gives 150000 / 60000 = 2 minutes; anything
                    // under 60000 ms, or no refresh yet, shows "just now".
                    if ((mLastRefreshTime == 0) || ((now - mLastRefreshTime) < 60 * 1000)) {
                        mTeachingListView.setRefreshTime(mActivity.getString(R.string.xlistview_header_just_now));
                    } else {
                        long minutes = (now - mLastRefreshTime) / (60 * 1000);
                        mTeachingListView.setRefreshTime(mActivity.getString(R.string.xlistview_header_before_minutes_ago_format, minutes));
                    }
                }
                // Returning false leaves the event to the list, so scrolling and pull-to-refresh
                // still work.
                return false;
            }
        });
        mTeachingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Subtracting one skips the header row at position 0, so the first teaching row at
                // position 1 maps to adapter index 0.
                selectTeachingToContentActivity(i - 1);
            }
        });
        mTeachingListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                refreshData(false);
                // Recorded when the refresh starts, not when its response arrives.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {

            }
        });

        // The first load shows the blocking progress dialog; pull-to-refresh later passes false.
        refreshData(true);
    }

    public void selectDataAdapter() {
        if(listData==null) return;
        if (listData.size() == 0) {
            // An empty download is reported here; the filtered result is checked again at the end.
            ToastUtils.showToast(mActivity.getBaseContext(), mActivity.getString(R.string.digital_not_data_msg_string));
        }

        // Lower-cased once so the matching below is a case-insensitive substring search.
        final String teachingName = mEditTeachingName.getText().toString().toLowerCase();
        List<DigitalBaseModel> models
                = Linq4j.asEnumerable(listData).where(new Predicate1<TeachingModel>() {
            @Override
            public boolean apply(TeachingModel t1) {
                // Four cases: class and text both set require both to match, one set requires only
                // that one, neither set keeps every item. Example: class 12 with text "ab" keeps
                // an item named "ABC" only if its schoolcourse_id is "12".
                if (mSelectClassId != 0 && !teachingName.equals(""))
                    return t1.item_name.toLowerCase().indexOf(teachingName) > -1 && t1.schoolcourse_id.equals(String.valueOf(mSelectClassId));
                else if (mSelectClassId != 0)
                    return t1.schoolcourse_id.equals(String.valueOf(mSelectClassId));
                else if (!teachingName.equals(""))
                    return t1.item_name.toLowerCase().indexOf(teachingName) > -1 ;
                else
                    return true;
            }
        }).groupBy(new Function1<TeachingModel, String>() {
            @Override
            public String apply(TeachingModel teachingModel) {
                // Grouping by item_id and keeping each group's first entry leaves one row per item
                // id.
                return teachingModel.item_id;
            }
        }).select(new Function1<Grouping<String, TeachingModel>, TeachingModel>() {
            @Override
            public TeachingModel apply(Grouping<String, TeachingModel> teachingModelGrouping) {
                return teachingModelGrouping.first();
            }
        }).orderByDescending(new Function1<TeachingModel, Comparable>() {
            @Override
            public Comparable apply(TeachingModel teachingModel) {
                // Items are ordered by grade_name descending and then re-ordered by teaching_no
                // ascending.
                return teachingModel.grade_name;
            }
        }).orderBy(new Function1<TeachingModel, Comparable>() {
            @Override
            public Comparable apply(TeachingModel teachingModel) {
                return teachingModel.teaching_no;
            }
        }).select(new Function1<TeachingModel, DigitalBaseModel>() {
            @Override
            public DigitalBaseModel apply(TeachingModel teachingModel) {
                // Only id and name reach the adapter; the other TeachingModel fields are dropped.
                DigitalBaseModel model = new DigitalBaseModel();
                model.item_id = teachingModel.item_id;
                model.item_name=teachingModel.item_name;
                return model;
            }
        }).toList();
        // This filtered list is what selectTeachingToContentActivity indexes into.
        teachingListAdapter.setData(models);
        if (models.size() == 0) {
            ToastUtils.showToast(mActivity.getBaseContext(), mActivity.getString(R.string.digital_not_data_msg_string));
        }
    }

}
