/*
 * Shows a web page inside a full-screen dialog built from an inflated layout. The constructor
 * wires up the layout's web view and its close, back, forward and refresh image buttons once.
 * show() sizes the window, making it smaller on notched screens. hide() cancels the dialog, blanks
 * the page and posts a message to Client.webViewHandler. A shared m_clearHistory flag, set by
 * both, makes the web view client wipe history after the next page finishes, so each session
 * starts with no back entries. Page file pickers start activities for result, and the hosting
 * activity must hand those results to the public callback fields.
 */
package com.netease.g70nadaily;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

public class NeoXWebView implements DialogInterface.OnKeyListener, DialogInterface.OnShowListener {
	private Dialog m_dialog = null;
	private Activity m_activity = null;
	private View m_layout = null;
	
	/**
	 * Pending page upload callbacks: the single-Uri openFileChooser overloads set mUploadMessage
	 * and onShowFileChooser sets uploadMessage. They are public so the activity can answer them
	 * from its result handler.
	 */
	public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * Request codes given to startActivityForResult: REQUEST_SELECT_FILE for the Uri[] path and
     * FILECHOOSER_RESULTCODE for the single-Uri path, so the activity can tell the two results
     * apart.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    public static final int FILECHOOSER_RESULTCODE = 2;
	
	private WebView m_webView = null;
	private TextView m_title = null;
	
	/**
	 * When true, the next onPageFinished clears history once and resets the flag.
	 */
	private boolean m_clearHistory = false;
	
	public NeoXWebView(Activity context) {
		m_activity = context;
		
    	// Inflation must happen before createWebView, which finds the web view and every button in
    	// this layout.
    	m_layout = View.inflate(context, R.layout.uni_gm_web_dialog_landscape, null);
    	
    	m_dialog = new Dialog(context, R.style.uni_gm_dialog);
    	m_dialog.setContentView(m_layout);
    	m_dialog.setOnKeyListener(this);
    	m_dialog.setOnShowListener(this);
    	
    	createWebView(context);
	}
	
	public void show() {
		m_dialog.show();
		Window dialog_window = m_dialog.getWindow();
		WindowManager.LayoutParams dialog_params = dialog_window.getAttributes();
		// The default is the whole screen; on a notched device the size is replaced below.
		dialog_params.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog_params.height = WindowManager.LayoutParams.MATCH_PARENT;
		Client client = Client.getInst();
		// notch pattern support
		if(client != null) {
			// With no Client instance the dialog stays MATCH_PARENT in both directions.
			boolean hasNotch = client.hasNotchMain();
			if(hasNotch) {
				Point realSize = client.getRealSize();
				int width = realSize.x;
				int height = realSize.y;
				// shrink the dialog so it stays clear of the notch
				int xNoNotch = width - (width * 180) / 2436;
				int yNoNotch = height - (height * 32) / 1125;
				// Integer division trims a fixed share from each side: a 2436 x 1125 screen gives
				// 2436 - 180 = 2256 by 1125 - 32 = 1093, and a 2340 x 1080 screen gives 2340 - 172
				// = 2168 by 1080 - 30 = 1050.
				dialog_params.width = xNoNotch;
				dialog_params.height = yNoNotch;
			}
		}
		// Hides the status bar and lets the window lay out over the whole screen, including the
		// decor areas.
		dialog_params.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

		// None of the size or flag changes take effect until the attributes are written back here.
		dialog_window.setAttributes(dialog_params);
		// let the soft keyboard show for text input in the page
		dialog_window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// The first page that finishes after showing wipes the history, so the back key and back
		// button cannot return to pages from an earlier session.
		m_clearHistory = true;
	}
	public void hide() {
		Log.d("NeoXDevice", "neoxWebViewCallback not key!!");
		m_dialog.cancel();
		// Unloads the current page while the dialog is hidden.
		m_webView.loadUrl("about:blank");
		
		// Tells the code that owns Client.webViewHandler that the view closed, using a bundle
		// whose key WEBVIEW holds IS_OK.
		Message msg = Client.webViewHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putCharSequence("WEBVIEW", "IS_OK");
		msg.setData(b);
		
		Client.webViewHandler.sendMessage(msg);
		m_webView.clearHistory();
		// the blank load is still pending here: clear again once it finishes, so the old page goes too
		m_clearHistory = true;
	}

	/**
	 * Only loads the page; it does not call show, so the dialog appears only after show().
	 */
	public void loadUrl(String urlStr) {
		m_webView.loadUrl(urlStr);
	}
	
	public void setTitle(String title) {
	}
	
	/**
	 * Does nothing when there is no earlier history entry.
	 */
	public void goback() {
		if (m_webView.canGoBack())
			m_webView.goBack();
	}
	public void gofront() {
		if (m_webView.canGoForward())
			m_webView.goForward();
	}
	public void gorefresh() {
		m_webView.reload();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean bRet = false;
		Log.d("NeoXDevice", "onKeyDown!!");
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:

			// The dialog delivers both the down and the up event. Acting only on ACTION_UP runs
			// one step per press, and returning true for both keeps the dialog's default back
			// handling from cancelling it. With history left, back steps the page back; with none,
			// it hides the dialog.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (m_webView.canGoBack()) {
					m_webView.goBack();
				} else {
					hide();
					Log.d("NeoXDevice", "neoxWebViewCallback hide here!!");
				}
			}
			bRet = true;
			break;
		// Other keys return false, so the dialog handles them normally.
		default:
			Log.d("NeoXDevice", "neoxWebViewCallback not key!!");
			bRet = false;
			break;
		}
		return bRet;
	}

	/**
	 * The web view pauses and resumes only if the host activity forwards its own lifecycle calls
	 * here.
	 */
	public void onPause() {
		if (m_webView != null)
			m_webView.onPause();
	}

	public void onResume() {
		if (m_webView != null)
			m_webView.onResume();
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// Gives the web view focus as soon as the dialog appears, so key and text input reach the
		// page.
		m_webView.requestFocus();
	}

	private LinearLayout createLayout(Activity context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// header layout
		{
			LinearLayout header = new LinearLayout(context);
			header.setOrientation(LinearLayout.HORIZONTAL);
			
			Button backButton = new Button(context);
			backButton.setText(R.string.neox_back);
			backButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
				}
			});
			
			m_title = new TextView(context);
			m_title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			m_title.setGravity(Gravity.CENTER);
			
			header.addView(backButton);
			header.addView(m_title);
		}
		
		// web view
		{
			m_webView = createWebView(context);
			
			CookieManager cookieManager = CookieManager.getInstance(); 
			cookieManager.setAcceptCookie(true);
			m_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			m_webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			WebSettings webSettings = m_webView.getSettings();
			webSettings.setDomStorageEnabled(true);
			m_webView.getSettings().setSupportZoom(false);								// not support scale

			layout.addView(m_webView);
		}
		return layout;
	}
	
	private WebView createWebView(final Activity context) {
		// The layout must contain R.id.web; if it is missing, the settings calls below fail.
		m_webView = m_layout.findViewById(R.id.web);
		m_webView.setFocusable(true);  
		m_webView.setFocusableInTouchMode(true);   
		m_webView.getSettings().setSupportZoom(false);
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.getSettings().setDomStorageEnabled(true);
		// JavaScript and DOM storage are on, and with wide viewport off the page is laid out at
		// the view's own width.
		m_webView.getSettings().setUseWideViewPort(false);
		try {
			// The lookup is done by reflection, and any exception it or the call throws is caught
			// and only logged, so construction still continues.
			Class<?> clazz = m_webView.getClass();
			Method removeJavascriptInterface = clazz.getMethod("removeJavascriptInterface", String.class);
			removeJavascriptInterface.invoke(m_webView, "searchBoxJavaBridge_");
		} catch (Exception e) {
			// This API level do not support `removeJavascriptInterface`
			Log.d("NeoXWebView","This API level do not support `removeJavascriptInterface`");
		}

		// This client's onPageFinished is where m_clearHistory is used.
		m_webView.setWebViewClient(new NeoXWebViewClient());
		
		m_webView.setWebChromeClient(new WebChromeClient() {

			// None of these overloads is in the public SDK; the three-argument one overrides a
			// hidden WebChromeClient method, so it stays public. Each keeps only
			// the latest callback in mUploadMessage and starts an image picker under
			// FILECHOOSER_RESULTCODE. The activity's result for that code must answer
			// mUploadMessage.
			protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				m_activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

			}

			protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				m_activity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				m_activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
			}

			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// A callback left from an earlier chooser is answered with null before it is
				// replaced, since WebView waits on each callback until it gets a value.
				if (uploadMessage != null) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}

				uploadMessage = filePathCallback;

				// createIntent builds the picker from the page's request, and its type is then
				// overridden to images only.
				Intent intent = fileChooserParams.createIntent();
				try {
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					// The activity must pass the result for REQUEST_SELECT_FILE to uploadMessage;
					// returning true tells WebView that the callback will be answered.
					m_activity.startActivityForResult(intent, REQUEST_SELECT_FILE);
				} catch (ActivityNotFoundException e) {
					// Returning false tells WebView the callback will not be used, so the field is
					// dropped too.
					uploadMessage = null;
					return false;
				}
				return true;
			}
		});
		
		// The close button always hides, whatever history remains.
		ImageView close_btn = m_layout.findViewById(R.id.close);
		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		
		ImageView back_btn = m_layout.findViewById(R.id.back);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_webView != null && m_webView.canGoBack()) {
					goback();
				}
			}
		});
		
		ImageView forward_btn = m_layout.findViewById(R.id.forward);
		forward_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gofront();
			}
		});
		
		ImageView refresh_btn = m_layout.findViewById(R.id.refresh);
		refresh_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gorefresh();
			}
		});
		// take focus on touch so text input in the page can bring up the keyboard
		m_webView.setOnTouchListener(new View.OnTouchListener() {
	    	@Override
	    	public boolean onTouch(View v, MotionEvent event) {
	        	switch (event.getAction()){
	            	case MotionEvent.ACTION_DOWN:
		            case MotionEvent.ACTION_UP:
	                	if(!v.hasFocus()) {
		                    v.requestFocus();
	                	}
	                	break;
	        	}
	        	// Returning false lets the WebView still handle the touch itself, for scrolling
	        	// and clicks.
	        	return false;
	    	}
		});
		return m_webView;
	}
	
	class NeoXWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// One-shot: hide sets the flag, and about:blank finishing clears the history and
			// resets it. show sets it again, so the next loaded page finishing leaves only itself
			// in the history.
			if (m_clearHistory) {
				m_clearHistory = false;
				view.clearHistory();
			}
		}
	}
}
