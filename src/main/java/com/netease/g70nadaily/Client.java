/*
 * Shows in-game web pages and relays their events and results to the engine. onCreate records the
 * instance, installs a main-looper handler that turns a message's WEBVIEW value into a
 * WebViewClose callback to the engine, and registers the download listener. openWebView creates
 * one NeoXWebView on first use and reuses it afterwards. Pause and resume are forwarded to that
 * view, and onActivityResult hands a picked file to whichever of its two pending upload callbacks
 * matches the request code. getInst and webViewHandler stay null until onCreate has run.
 */
package com.netease.g70nadaily;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.download.Downloader;
import com.netease.neox.NativeInterface;

/**
 * The game's main activity. The engine opens in-game web pages through openWebView, and
 * webViewHandler hears when such a page is closed.
 */
public class Client extends Activity {
    private static Client sInst = null;
    public static Handler webViewHandler = null;
    private NeoXWebView m_webView = null;

    public static Client getInst() {
        return sInst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new Client overwrites this field, so getInst answers the most recently created
        // activity, and nothing here clears it again.
        sInst = this;
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends
        // the message.
        webViewHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A message whose bundle holds WEBVIEW "IS_OK" yields
                // WebViewClose_{"WEBVIEW":"IS_OK"}. A missing key is concatenated as the text
                // null.
                NativeInterface.OnCustomCallback("WebViewClose_{\"WEBVIEW\":\"" + msg.getData().getCharSequence("WEBVIEW") + "\"}");
            }
        };
        Downloader.setListener(new OrbitDownloadListener());
    }

    public void openWebView(String url) {
        // Later calls reuse the same view and only load the new URL, so the same dialog is shown
        // again.
        if (m_webView == null)
            m_webView = new NeoXWebView(this);
        m_webView.loadUrl(url);
        m_webView.show();
    }

    public boolean hasNotchMain() {
        // getCutout exists only from Q on, so the version check short-circuits before the call on
        // older devices.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && getWindowManager().getDefaultDisplay().getCutout() != null;
    }

    public Point getRealSize() {
        Point size = new Point();
        // The real size includes system decorations, unlike the plain getSize.
        getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (m_webView != null)
            m_webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_webView != null)
            m_webView.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (m_webView == null)
            return;
        // Cancelling, or a result without data, gives null here, and that null is what the page's
        // callback receives.
        Uri picked = (resultCode == RESULT_OK && data != null) ? data.getData() : null;
        if (requestCode == NeoXWebView.REQUEST_SELECT_FILE && m_webView.uploadMessage != null) {
            // The callback is cleared after one answer, so a repeated result for the same request
            // reaches the page only once.
            m_webView.uploadMessage.onReceiveValue(picked == null ? null : new Uri[]{picked});
            m_webView.uploadMessage = null;
        } else if (requestCode == NeoXWebView.FILECHOOSER_RESULTCODE && m_webView.mUploadMessage != null) {
            m_webView.mUploadMessage.onReceiveValue(picked);
            m_webView.mUploadMessage = null;
        }
    }
}
