/*
 * Stand-in for the push SDK's receiver. The push service is not rebuilt: a broadcast with
 * ACTION_NEW_DEV_ID (the id in EXTRA_DEV_ID) goes to onGetNewDevId, and one with
 * ACTION_NOTIFY_MESSAGE (EXTRA_TITLE, EXTRA_TEXT) to onReceiveNotifyMessage, which by default
 * posts the message as a system notification.
 */
package com.netease.pushclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.push.utils.NotifyMessage;

public class PushClientReceiver extends BroadcastReceiver {
    public static final String ACTION_NEW_DEV_ID = "com.netease.pushclient.NEW_DEV_ID";
    public static final String ACTION_NOTIFY_MESSAGE = "com.netease.pushclient.NOTIFY_MESSAGE";
    public static final String EXTRA_DEV_ID = "devid";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TEXT = "text";
    private static final String CHANNEL_ID = "push";
    private static int sNotifyId = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NEW_DEV_ID.equals(intent.getAction())) {
            onGetNewDevId(context, intent.getStringExtra(EXTRA_DEV_ID));
        } else if (ACTION_NOTIFY_MESSAGE.equals(intent.getAction())) {
            onReceiveNotifyMessage(context, new NotifyMessage(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_TEXT)));
        }
    }

    public void onGetNewDevId(Context context, String regid) {
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(notifyMessage.getIcon())
                .setContentTitle(notifyMessage.getTitle())
                .setContentText(notifyMessage.getText())
                .setAutoCancel(true);
        manager.notify(++sNotifyId, builder.build());
    }
}
