package com.nordemex.mobile.isai.appbabyschool.network;

import android.util.Log;

import rx.Subscriber;

/**
 * For requests whose answer nobody waits for: a failure is only logged.
 */
public class ApiSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.w(ApiSubscriber.class.getSimpleName(), String.valueOf(e));
    }

    @Override
    public void onNext(T t) {
    }
}
