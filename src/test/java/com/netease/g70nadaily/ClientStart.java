/*
 * Runs as a single Robolectric test and prints what happened instead of asserting. Each step runs
 * only when its property is set, in a fixed order: page, download, registration id, push message.
 * The main looper is drained at the end, so queued broadcasts and the notifications they post land
 * before the count is printed. With no properties set, it only starts Client and reports zero
 * notifications.
 */
package com.netease.g70nadaily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.netease.download.Downloader;
import com.netease.pushclient.PushClientReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The program's start: Robolectric launches Client as Android would, then this class does what
 * the engine and the push service would, as the -D properties ask: -Durl=PAGE opens the page,
 * -Ddownload=URL downloads it into a temporary file, -Dregid=ID and -Dpush=TEXT send the push
 * broadcasts. What reached the engine shows in the log lines (tag NativeInterface).
 */
@RunWith(RobolectricTestRunner.class)
public class ClientStart {
    @Test
    public void start() throws Exception {
        Client client = Robolectric.buildActivity(Client.class).setup().get();
        // Prints true when onCreate stored this very activity as the instance.
        System.out.println("Client started: " + (Client.getInst() == client));
        String url = System.getProperty("url");
        if (url != null) {
            client.openWebView(url);
            // openWebView shows its page in a Dialog, so the latest dialog is the page window and
            // R.id.web is the WebView inside it.
            Dialog dialog = ShadowDialog.getLatestDialog();
            WebView web = (WebView) dialog.findViewById(R.id.web);
            System.out.println("web page " + shadowOf(web).getLastLoadedUrl() + " shown: " + dialog.isShowing());
        }
        String download = System.getProperty("download");
        if (download != null) {
            File target = File.createTempFile("download", ".bin");
            // join waits for the download thread, so the file length is final and the listener's
            // progress and finish events have all been issued before printing.
            Downloader.download(download, target.getPath(), "start").join();
            System.out.println("downloaded " + target.length() + " bytes into " + target);
        }
        String regid = System.getProperty("regid");
        if (regid != null)
            client.sendBroadcast(new Intent(PushClientReceiver.ACTION_NEW_DEV_ID)
                    .setPackage(client.getPackageName()).putExtra(PushClientReceiver.EXTRA_DEV_ID, regid));
        String push = System.getProperty("push");
        if (push != null)
            client.sendBroadcast(new Intent(PushClientReceiver.ACTION_NOTIFY_MESSAGE).setPackage(client.getPackageName())
                    .putExtra(PushClientReceiver.EXTRA_TITLE, "g70nadaily").putExtra(PushClientReceiver.EXTRA_TEXT, push));
        // Broadcast delivery runs on the main looper. Without this idle, no receiver would have
        // run yet and the count below would stay at zero.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) client.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("notifications shown: " + shadowOf(notifications).getAllNotifications().size());
    }
}
