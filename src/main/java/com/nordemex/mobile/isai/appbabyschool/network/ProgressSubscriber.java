package com.nordemex.mobile.isai.appbabyschool.network;

import android.content.Context;
import android.util.Log;

import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.utils.ToastUtils;
import com.nordemex.mobile.isai.tommybear.R;

import java.net.HttpURLConnection;

import retrofit2.adapter.rxjava.HttpException;
import rx.Subscriber;

/**
 * Ends the progress dialog opened by BaseActivity.showProgressDialog when the request completes
 * (if autoDismiss) or fails, and shows a toast for a failure: a refused API token (HTTP 401)
 * has its own message.
 */
public abstract class ProgressSubscriber<T> extends Subscriber<T> {
    private final Context context;
    private final boolean autoDismiss;

    public ProgressSubscriber(Context context, boolean autoDismiss) {
        this.context = context;
        this.autoDismiss = autoDismiss;
    }

    @Override
    public void onCompleted() {
        if (autoDismiss) {
            BaseActivity.dismissDialog();
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.e(ProgressSubscriber.class.getSimpleName(), String.valueOf(e));
        BaseActivity.dismissDialog();
        boolean badToken = e instanceof HttpException && ((HttpException) e).code() == HttpURLConnection.HTTP_UNAUTHORIZED;
        ToastUtils.showToast(context, badToken ? R.string.code_error_invalid_api_token : R.string.code_error);
    }
}
