package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in (see JPushInterface): turns the result broadcast of an alias or tag operation into
 * onAliasOperatorResult or onTagOperatorResult.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only operator-result broadcasts are handled here; JPush's own receiver also dispatches
        // messages, notifications and registration events to other callbacks.
        if (!JPushInterface.ACTION_OPERATOR_RESULT.equals(intent.getAction())) {
            return;
        }
        int sequence = intent.getIntExtra("sequence", 0);
        int errorCode = intent.getIntExtra("errorCode", 0);
        String[] tags = intent.getStringArrayExtra("tags");
        if (tags != null) {
            Set<String> tagSet = new HashSet<>(Arrays.asList(tags));
            onTagOperatorResult(context, new JPushMessage(sequence, errorCode, null, tagSet));
        } else {
            onAliasOperatorResult(context, new JPushMessage(sequence, errorCode, intent.getStringExtra("alias"), null));
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
