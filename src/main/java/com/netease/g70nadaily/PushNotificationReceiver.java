/*
 * Receives push client events. A new device registration id is passed to native code, and each
 * notification is given a drawable icon, looked up by name, before the base receiver handles it.
 * Exceptions in either handler are printed and not rethrown.
 */
package com.netease.g70nadaily;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.netease.neox.NativeInterface;
import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

import java.util.Random;

public class PushNotificationReceiver extends PushClientReceiver {
    public static final String TAG = "NGPush_" + PushNotificationReceiver.class.getSimpleName();
    private static final Random random = new Random(System.currentTimeMillis());
    public PushNotificationReceiver() {
        super();
    }

    @Override
    public void onGetNewDevId(Context context, String regid) {
        Log.d(TAG, "onGetNewDevId");
        Log.d(TAG, "regid:" + regid);

        try{
            // If native registration throws, the exception is only printed and the id is not
            // registered.
            NativeInterface.NativeOnRegisterPushService(regid);
            Log.d(TAG, "NativeOnRegisterPushService");
        }
        catch (Exception e) { e.printStackTrace();}
    }

    @Override
    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {

        Log.i(TAG, "onReceiveNotifyMessage");
        Log.d(TAG, "notifyMessage=" + notifyMessage);

        try{
            Resources res = context.getResources();
            // getIdentifier returns 0 when the app package has no drawable of that name, and 0 is
            // then set as the icon.
            final int resID = res.getIdentifier("ic_alarm_on_black_24dp", "drawable", context.getPackageName());
            Log.d(TAG, String.format("notifyMessage iconId %d", resID));
            notifyMessage.setIcon(resID);
            // Delegation comes after setIcon so the base receiver sees the icon; if anything
            // before it throws, the message never reaches the base receiver.
            super.onReceiveNotifyMessage(context, notifyMessage);
        }
        catch (Exception e) { e.printStackTrace(); }
    }
}
