/*
 * Handles the results of JPush alias and tag operations. Success is only logged. Error code 6002,
 * which the code treats as a timeout, resends the same request with its original sequence. Any
 * other code is logged as an error and nothing more is done.
 */
package com.nordemex.mobile.isai.appbabyschool.receiver;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 极光推送回调
 */
public class JPushCallBack extends JPushMessageReceiver {
    private final static String TAG = "JPushCallBack";

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        // Code 0 means success. Each further 6002 result starts another resend, so repeated
        // timeouts keep resending with no cap on attempts.
        int errorCode = jPushMessage.getErrorCode();
        if (errorCode == 0) {
            Log.i(TAG, "Set alias success");
            return;
        }
        if (errorCode == 6002) {
            Log.i(TAG, "Failed to set alias due to timeout. Try again.");
            JPushInterface.setAlias(context, jPushMessage.getSequence(), jPushMessage.getAlias());
        } else {
            Log.e(TAG, "Failed to set alias with errorCode = " + jPushMessage.getErrorCode());
        }
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // Follows the alias path, but the retry resends the tag set carried in the result rather
        // than an alias.
        super.onTagOperatorResult(context, jPushMessage);
        int errorCode = jPushMessage.getErrorCode();
        if (errorCode == 0) {
            Log.i(TAG, "Set tag success");
            return;
        }
        if (errorCode == 6002) {
            Log.i(TAG, "Failed to set tag due to timeout. Try again.");
            JPushInterface.setTags(context, jPushMessage.getSequence(), jPushMessage.getTags());
        } else {
            Log.e(TAG, "Failed to set tag with errorCode = " + jPushMessage.getErrorCode());
        }
    }

}
