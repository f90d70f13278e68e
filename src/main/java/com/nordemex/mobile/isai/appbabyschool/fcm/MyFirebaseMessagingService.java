/*
 * Receives Firebase messages: each data payload is shown as its own notification and also passed
 * straight to PushMsgHelper.handlePushMessage. Tapping the notification starts PushMsgHelper as a
 * service with the same three fields plus the notification id. onNewToken saves each new
 * registration token in preferences.
 */
package com.nordemex.mobile.isai.appbabyschool.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nordemex.mobile.isai.appbabyschool.utils.PreferenceHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.PushMsgHelper;
import com.nordemex.mobile.isai.tommybear.R;

import java.util.Map;

/**
 * FCM pushes: a data message (msgId, msg, extra) is handed to PushMsgHelper as delivered and
 * shown as a notification whose tap reaches PushMsgHelper as a click.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "push";

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void cancelNotification(Context context, int notifyId) {
        manager(context).cancel(notifyId);
    }

    public static void cancelAllNotifications(Context context) {
        manager(context).cancelAll();
    }

    @Override
    public void onNewToken(String token) {
        // Overwrites any earlier token stored under the same key.
        PreferenceHelper.putStringPref(this, "SP_KEY_FCM_TOKEN", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String msgId = data.get("msgId");
        String msg = data.get("msg");
        String extra = data.get("extra");
        // The lower 31 bits of the current time in milliseconds give a non-negative id, used both
        // as notification id and as PendingIntent request code, so separate messages get separate
        // notifications and pending intents.
        int notifyId = (int) (System.currentTimeMillis() & 0x7fffffff);

        // Explicit intent to the PushMsgHelper service, marked with the click action.
        Intent click = new Intent(this, PushMsgHelper.class).setAction(PushMsgHelper.getNotificationClickAction());
        click.putExtra("msgId", msgId);
        click.putExtra("msg", msg);
        click.putExtra("extra", extra);
        click.putExtra("notifyId", notifyId);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent with this
        // message's; FLAG_IMMUTABLE stops the receiving side from changing them.
        PendingIntent pending = PendingIntent.getService(this, notifyId, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = manager(this);
        Notification.Builder builder;
        // Channels exist from API 26 on; creating the same channel id again does not make a second
        // channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.drawable.ic_notification).setContentTitle(getString(R.string.app_name))
                .setContentText(msg).setContentIntent(pending).setAutoCancel(true);
        manager.notify(notifyId, builder.build());

        // Receives the same notifyId as the click intent, so both paths refer to one notification.
        PushMsgHelper.handlePushMessage(this, msgId, msg, extra, true, notifyId);
    }
}
