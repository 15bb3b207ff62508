/*
 * Drives Client and its web page dialog under Robolectric and checks what the page window does and
 * what reaches the engine. Engine calls are read back from the log through engineSaid, which
 * DownloadTest and PushTest reuse. Helpers open the page, reach the dialog's WebView shadow, press
 * back and seed history. The tests cover opening, the notch size, back and button navigation,
 * history trimming, file picking and the pause and resume forwarding.
 */
package com.netease.g70nadaily;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    private static final String PAGE = "https://example.com/notice.html";

    /** What reached the engine stand-in. */
    static List<String> engineSaid() {
        // Runs pending main-looper work, such as the close message sent to webViewHandler, before
        // reading the log. Otherwise a callback still queued would be missed.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> said = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeInterface"))
            said.add(item.msg);
        return said;
    }

    /**
     * JUnit builds a fresh test object per test, so each test gets its own Client, created,
     * started and resumed by setup, and becomes the current instance.
     */
    private final ActivityController<Client> controller = Robolectric.buildActivity(Client.class).setup();
    private final Client client = controller.get();

    private Dialog open() {
        client.openWebView(PAGE);
        return ShadowDialog.getLatestDialog();
    }

    private static ShadowWebView web(Dialog dialog) {
        return shadowOf((WebView) dialog.findViewById(R.id.web));
    }

    private static void back(Dialog dialog) {
        // Only the key-up half of a back press is sent. The dialog is expected to act on that
        // alone.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void startsAsTheRunningClient() {
        assertSame(client, Client.getInst());
        assertNotNull(Client.webViewHandler);
    }

    @Test
    public void openShowsThePageFullScreen() {
        Dialog dialog = open();
        assertTrue(dialog.isShowing());
        assertEquals(PAGE, web(dialog).getLastLoadedUrl());
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        // A second open must reuse the dialog rather than stack a new one.
        assertSame(dialog, open());
    }

    @Test
    public void notchShrinksTheDialog() {
        // A 40-pixel cutout on the top edge, bounded 100 to 220 across. Setting it on the shadow
        // display makes getCutout non-null for hasNotchMain on Q or later.
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 40, 0, 0), null, new Rect(100, 0, 220, 40), null, null);
        shadowOf(client.getWindowManager().getDefaultDisplay()).setDisplayCutout(cutout);
        WindowManager.LayoutParams params = open().getWindow().getAttributes();
        // With integer division, 320 * 180 / 2436 is 23, so the expected width is 297.
        assertEquals(320 - 320 * 180 / 2436, params.width);
        // Likewise 470 * 32 / 1125 is 13, giving an expected height of 457.
        assertEquals(470 - 470 * 32 / 1125, params.height);
    }

    private static ShadowWebView withHistory(Dialog dialog) {
        ShadowWebView web = web(dialog);
        // Two entries give the view one step to go back, so the first back action navigates
        // instead of closing.
        web.pushEntryToHistory("https://example.com/a");
        web.pushEntryToHistory("https://example.com/b");
        return web;
    }

    /**
     * Closing must hide the dialog, leave about:blank loaded in the view and send exactly one
     * WebViewClose with IS_OK to the engine.
     */
    private static void assertClosedAndEngineTold(Dialog dialog) {
        assertFalse(dialog.isShowing());
        assertEquals("about:blank", web(dialog).getLastLoadedUrl());
        assertEquals(List.of("OnCustomCallback WebViewClose_{\"WEBVIEW\":\"IS_OK\"}"), engineSaid());
    }

    @Test
    public void backKeyGoesBackThenCloses() {
        Dialog dialog = open();
        ShadowWebView web = withHistory(dialog);
        back(dialog);
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(dialog.isShowing());
        // Going back inside the page must not tell the engine anything.
        assertTrue(engineSaid().isEmpty());

        // After the single step back there is no earlier entry, so this press closes.
        back(dialog);
        assertClosedAndEngineTold(dialog);
    }

    @Test
    public void buttonsMoveAndClose() {
        Dialog dialog = open();
        ShadowWebView web = withHistory(dialog);
        dialog.findViewById(R.id.back).performClick();
        assertEquals(1, web.getGoBackInvocations());
        dialog.findViewById(R.id.refresh).performClick();
        assertEquals(1, web.getReloadInvocations());
        dialog.findViewById(R.id.close).performClick();
        assertClosedAndEngineTold(dialog);
    }

    @Test
    public void firstFinishedPageAfterShowDropsTheOldHistory() {
        Dialog dialog = open();
        ShadowWebView web = web(dialog);
        WebView view = (WebView) dialog.findViewById(R.id.web);
        // These entries mimic a reopened view that still holds the blank page left by the last
        // close, followed by the new page.
        web.pushEntryToHistory("about:blank");
        web.pushEntryToHistory(PAGE);
        // The first finished page after show must drop that older history, so back cannot return
        // to the blank page.
        web.getWebViewClient().onPageFinished(view, PAGE);
        assertFalse(view.canGoBack());

        web.pushEntryToHistory(PAGE);
        web.pushEntryToHistory("https://example.com/next");
        // Later finishes keep history, so ordinary in-page navigation can still go back.
        web.getWebViewClient().onPageFinished(view, "https://example.com/next");
        assertTrue(view.canGoBack());
    }

    @Test
    public void pickedPictureReachesThePageOnceAndCancelGivesNull() {
        Dialog dialog = open();
        WebView view = (WebView) dialog.findViewById(R.id.web);
        WebChromeClient chrome = web(dialog).getWebChromeClient();
        ShadowActivity activity = shadowOf(client);
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> callback = answers::add;
        Uri picture = Uri.parse("content://media/external/images/1");

        // True means the view keeps the page's callback and starts a picker for result with
        // REQUEST_SELECT_FILE.
        assertTrue(chrome.onShowFileChooser(view, callback, new Params()));
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertEquals(NeoXWebView.REQUEST_SELECT_FILE, started.requestCode);
        activity.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // The duplicate result finds the callback already cleared, so the page still has only one
        // answer.
        activity.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{picture}, answers.get(0));

        // The same callback is handed over again for a second pick, which is then cancelled.
        chrome.onShowFileChooser(view, callback, new Params());
        // A cancelled result with no intent must reach the page as a null array, not as an empty
        // one.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }

    @Test
    public void pauseAndResumeReachThePage() {
        Dialog dialog = open();
        // The controller drives Client.onPause and onResume, which must forward to the page's
        // WebView.
        controller.pause();
        assertTrue(web(dialog).wasOnPauseCalled());
        controller.resume();
        assertTrue(web(dialog).wasOnResumeCalled());
    }

    /** The page's file input, as the WebView hands it to onShowFileChooser. */
    private static class Params extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
    }
}
