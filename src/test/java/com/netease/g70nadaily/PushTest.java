/*
 * Sends the push broadcasts to this app and checks what its receiver does with them. A new device
 * id must reach the engine's NativeOnRegisterPushService unchanged. A message must become exactly
 * one notification carrying the app's alarm icon and the pushed title and text. No Client is built
 * here, so the receiver is expected to work without the activity.
 */
package com.netease.g70nadaily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.netease.pushclient.PushClientReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void push(Intent intent) {
        // setPackage keeps the broadcast inside this app, and the idle then runs its delivery on
        // the main looper before any check.
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newDeviceIdReachesTheEngine() {
        push(new Intent(PushClientReceiver.ACTION_NEW_DEV_ID).putExtra(PushClientReceiver.EXTRA_DEV_ID, "dev-42"));
        assertEquals(List.of("NativeOnRegisterPushService dev-42"), ClientTest.engineSaid());
    }

    @Test
    public void messageShowsAsNotificationWithTheAlarmIcon() {
        push(new Intent(PushClientReceiver.ACTION_NOTIFY_MESSAGE)
                .putExtra(PushClientReceiver.EXTRA_TITLE, "Event")
                .putExtra(PushClientReceiver.EXTRA_TEXT, "Double drops start now"));
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        // NotifyMessage starts with icon 0, so this passes only if the receiver sets the alarm
        // icon before the notification is posted.
        assertEquals(R.drawable.ic_alarm_on_black_24dp, notification.getSmallIcon().getResId());
        assertEquals("Event", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Double drops start now", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
