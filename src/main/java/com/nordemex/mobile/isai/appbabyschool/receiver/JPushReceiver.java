/*
 * Receives JPush broadcasts and branches on the intent action. Registration IDs, custom messages,
 * rich-push callbacks and connection changes are only logged. For received and opened
 * notifications, the notification ID, message ID, alert text and extra JSON string are read from
 * the extras and passed to PushMsgHelper.handlePushMessage. The arrival path passes true as the
 * fifth argument and the open path passes false, so the two stay distinguishable. The open path
 * also reports the open back to JPush first. printBundle formats every extra for the first debug
 * log line.
 */
package com.nordemex.mobile.isai.appbabyschool.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.nordemex.mobile.isai.appbabyschool.utils.PushMsgHelper;

/**
 * 极光推送广播接收
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every branch and printBundle read from this bundle, so the code needs each broadcast to
        // carry extras.
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            //获得Notification ID
            int notifacationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifacationId);
            //获得消息ID
            String msg_id = bundle.getString(JPushInterface.EXTRA_MSG_ID);
            String notification_title = bundle.getString(JPushInterface.EXTRA_ALERT);
            //获得附加字段
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            PushMsgHelper.handlePushMessage(context, msg_id, notification_title, extras, true, notifacationId);


        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            int notifyID = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            String msg_id = bundle.getString(JPushInterface.EXTRA_MSG_ID);
            String notification_title = bundle.getString(JPushInterface.EXTRA_ALERT);
            // The open is reported to JPush only when a message ID is present, but
            // handlePushMessage still runs with an empty or null ID.
            if (!TextUtils.isEmpty(msg_id)) {
                JPushInterface.reportNotificationOpened(context, msg_id);
            }
            //获得附加字段
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            PushMsgHelper.handlePushMessage(context, msg_id, notification_title, extras, false, notifyID);

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Unlike the other branches, this value comes from the intent itself and defaults to
            // false when absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }


    // 打印所有的intent extra数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Each extra is read with the getter that matches its stored type: the notification ID as
        // int, the connection flag as boolean, and every other key as String. A non-string value
        // under another key therefore prints as null.
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:").append(key).
                        append(", value:").append(bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:").append(key).append(", value:").
                        append(bundle.getBoolean(key));
            } else {
                sb.append("\nkey:").append(key).append(", value:").
                        append(bundle.getString(key));
            }
        }
        return sb.toString();
    }


}
