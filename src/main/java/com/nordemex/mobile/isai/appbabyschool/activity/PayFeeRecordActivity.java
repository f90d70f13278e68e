/*
 * Loads the fee notify list for the logged-in user's school and lists the student names of the
 * first notify. A progress dialog is shown before the request; the call runs on the io scheduler
 * and its result is delivered on the main thread to a ProgressSubscriber that fills the list.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nordemex.mobile.isai.appbabyschool.network.ApiClient;
import com.nordemex.mobile.isai.appbabyschool.network.ProgressSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.PayFeeNotify;
import com.nordemex.mobile.isai.tommybear.R;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The students of the school's fee notify who paid (EXTRA_NAME_RECORD_TYPE 0) or did not (1).
 */
public class PayFeeRecordActivity extends BaseActivity {
    public static final String EXTRA_NAME_RECORD_TYPE = "EXTRA_NAME_RECORD_TYPE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fee_record);
        initView();
        // Only 0 or a missing extra selects the paid list; any other value, not only 1, selects
        // unpaid.
        final boolean paid = getIntent().getIntExtra(EXTRA_NAME_RECORD_TYPE, 0) == 0;
        setHeaderTitle(getString(paid ? R.string.pay_fee_paid : R.string.pay_fee_unpaid));
        final ListView list = (ListView) findViewById(R.id.pay_fee_record_list);
        showProgressDialog(R.string.loading);
        // The network call runs on Schedulers.io, while onNext runs on the main thread, which is
        // what lets it set the ListView adapter directly.
        ApiClient.getService().getPayFeeNotifyList(getLoginUser().userId, getLoginUser().schoolId, 0L, 0, 0, getLoginUser().apiToken.token)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<List<PayFeeNotify>>(this, true) {
                    @Override
                    public void onNext(List<PayFeeNotify> notifies) {
                        // A null or empty reply leaves the list without an adapter; when there are
                        // several notifies only the first is shown.
                        if (notifies != null && notifies.size() > 0) {
                            PayFeeNotify notify = notifies.get(0);
                            list.setAdapter(new ArrayAdapter<>(PayFeeRecordActivity.this,
                                    android.R.layout.simple_list_item_1,
                                    paid ? notify.payStudentList : notify.unPayStudentList));
                        }
                    }
                });
    }
}
