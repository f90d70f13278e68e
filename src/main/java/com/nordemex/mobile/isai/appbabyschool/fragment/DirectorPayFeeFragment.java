/*
 * Shows a director a two-row fee summary for the school, with paid and unpaid student counts and
 * totals built from the first notice the server returns. onCreateView finds the header button and
 * list. onActivityCreated sets the header, starts the single request and attaches the adapter. The
 * response fills the two rows and installs the row click handler, which opens PayFeeRecordActivity
 * with a record type only when the matching student list in that notice is non-empty. onResume
 * registers a secondary-menu callback with the host MainActivity.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.nordemex.mobile.isai.appbabyschool.adapter.DirectorPayFeeAdapter;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PayFeeRecordActivity;
import com.nordemex.mobile.isai.appbabyschool.network.ApiClient;
import com.nordemex.mobile.isai.appbabyschool.network.ProgressSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.ToastUtils;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.PayFeeNotify;
import com.nordemex.mobile.isai.tommybear.R;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DirectorPayFeeFragment#newInstance} factory method to
 * create an instance of this fragment.
 * 負責人付費狀態查詢
 * Shows a two-row summary of paid and unpaid students and totals. Tapping a row opens the
 * matching record list.
 */
public class DirectorPayFeeFragment extends BaseFragment implements View.OnClickListener {

    private Button mHeaderRightBtn;
    private DirectorPayFeeAdapter mDirectorAdapter;
    private XListView mPayFeeDirectorList;
    private BaseActivity mBaseActivity;
    /**
     * First entry of the response; null until data arrives, and the click handler checks it.
     */
    private PayFeeNotify mPayFeeNotify;


    public DirectorPayFeeFragment() {
        // Required empty public constructor
    }

    public static DirectorPayFeeFragment newInstance() {
        DirectorPayFeeFragment fragment = new DirectorPayFeeFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity = getBaseActivity();
        setHeaderTitle(getString(R.string.title_fragment_pay_fee_record));
        // INVISIBLE hides the button but keeps its space in the header.
        mHeaderRightBtn.setVisibility(View.INVISIBLE);

        mDirectorAdapter = new DirectorPayFeeAdapter(mBaseActivity);

        // Sends zero for the three filter arguments with the user, school and token; the result is
        // a list of notices, of which only the first is used.
        ApiClient.getService().getPayFeeNotifyList(mBaseActivity.getLoginUser().userId, mBaseActivity.getLoginUser().schoolId, 0L, 0, 0, mBaseActivity.getLoginUser().apiToken.token).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ProgressSubscriber<List<PayFeeNotify>>(getContext(), true) {

                    @Override
                    public void onNext(List<PayFeeNotify> payFeeNotifies) {
                        if (payFeeNotifies == null || payFeeNotifies.size() == 0) {
                            ToastUtils.showToast(mBaseActivity, R.string.pay_fee_msg_no_notify_data);
                        } else {
                            // Any notices after the first are ignored.
                            mPayFeeNotify = payFeeNotifies.get(0);
                            List<DirectorPayFeeAdapter.PayFeeSummary> datas = new ArrayList<>();
                            // Row order matters: the paid summary goes first and the unpaid one
                            // second, and the click handler maps positions on that order.
                            DirectorPayFeeAdapter.PayFeeSummary summary = new DirectorPayFeeAdapter.PayFeeSummary();
                            summary.studentCount = mPayFeeNotify.billPayStudentCount;
                            summary.totalMoney = mPayFeeNotify.billPayTotalMoney;
                            datas.add(summary);

                            DirectorPayFeeAdapter.PayFeeSummary summaryUnPay = new DirectorPayFeeAdapter.PayFeeSummary();
                            summaryUnPay.studentCount = mPayFeeNotify.billUnPayStudentCount;
                            summaryUnPay.totalMoney = mPayFeeNotify.billUnPayTotalMoney;
                            datas.add(summaryUnPay);
                            mDirectorAdapter.setData(datas);

                            // The listener is installed only once data exists, so taps before the
                            // response do nothing.
                            mPayFeeDirectorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if(mPayFeeNotify!=null){
                                        // record type: 0 = paid, 1 = unpaid
                                        int tRecordType;
                                        boolean tHasData = false;
                                        // Position 1 is the first row after the list header, the
                                        // paid summary, giving record type 0; every other position
                                        // takes the unpaid branch with type 1.
                                        if(position==1){
                                            tRecordType = 0;
                                            if(mPayFeeNotify.payStudentList!=null && mPayFeeNotify.payStudentList.size()>0){
                                                tHasData = true;
                                            }
                                        }else{
                                            tRecordType = 1;
                                            if(mPayFeeNotify.unPayStudentList!=null && mPayFeeNotify.unPayStudentList.size()>0){
                                                tHasData = true;
                                            }
                                        }
                                        // With an empty or missing student list the tap does
                                        // nothing.
                                        if(tHasData){
                                            Intent tIntent = new Intent(getActivity(),PayFeeRecordActivity.class);
                                            // Only the record type goes into the intent, not the
                                            // student lists.
                                            tIntent.putExtra("EXTRA_NAME_RECORD_TYPE",tRecordType);
                                            startActivity(tIntent);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
        // The response is delivered through the main-thread scheduler after this method returns,
        // so the adapter is attached before setData fills it.
        mPayFeeDirectorList.setAdapter(mDirectorAdapter);
        // Both pull gestures are off, so the summary is fetched only once per onActivityCreated.
        mPayFeeDirectorList.setPullRefreshEnable(false);
        mPayFeeDirectorList.setPullLoadEnable(false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View tRootView = inflater.inflate(R.layout.fragment_director_pay_fee, container, false);
        mHeaderRightBtn = (Button) tRootView.findViewById(R.id.header_right_btn);
        mPayFeeDirectorList = (XListView) tRootView.findViewById(R.id.pay_fee_director_list);
        return tRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host to be MainActivity; the callback's done ignores the selected
        // target.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setSecondaryMenuCallback(new MainActivity.SecondaryMenuCallback() {
                @Override
                public void done(MsgTarget selectTarget) {

                }
            });
        }
    }


}
