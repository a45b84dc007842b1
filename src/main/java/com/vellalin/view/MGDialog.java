/*
 * Shows a URL in a title-less dialog whose only content is a WebView. A constructor stores the
 * URL, the listener and an optional WebViewClient. onCreate then fixes the host activity's
 * orientation, builds the frame and calls setUpWebView, which stores a JSESSIONID cookie read from
 * shared preferences before loading the URL. Pressing back reports a cancel to the listener and
 * closes the dialog.
 */
package com.vellalin.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.vellalin.listener.WebPayCallbackListener;
import com.vellalin.utils.Util;

public class MGDialog extends Dialog {

	/**
	 * Layout params that make a view fill its parent; both the content frame and the WebView use
	 * this one object.
	 */
	private static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT);

	// 代码构造直接传递参数
	private String url;

	private FrameLayout mContent;

	private WebView web_Content;

	private WebViewClient webViewClient;

	private WebPayCallbackListener listener;

	private Context aContext;

	/**
	 * Only the second constructor sets this; the first leaves it false, so that path always
	 * requests portrait.
	 */
	private boolean isLandscape;// 是否横屏

	public MGDialog(Context context, String url, WebViewClient webViewlis, WebPayCallbackListener listener) {
		super(context);
		this.url = url;
		this.webViewClient = webViewlis;
		this.listener = listener;
		aContext = context;
	}

	public MGDialog(Context context, boolean isLandscape, String url, WebPayCallbackListener listener) {
		super(context);
		this.url = url;
		aContext = context;
		this.isLandscape = isLandscape;
		this.listener = listener;
	}

	/**
	 * Takes effect only if called before the dialog is first shown, because onCreate hands the
	 * client to the WebView. With the second constructor the client otherwise stays null.
	 */
	public void setWebViewClient(WebViewClient webViewClient) {
		this.webViewClient = webViewClient;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The context must be an Activity, or this cast throws ClassCastException.
		if (isLandscape) {
			((Activity) aContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			((Activity) aContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		mContent = new FrameLayout(getContext());

		// Setup the WebView
		setUpWebView();

		mContent.setLayoutParams(FILL);

		getContext().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

		addContentView(mContent, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	@Override
	public void onBackPressed() {
		// The listener gets an empty Bundle, so it learns only that the user backed out.
		if (listener != null) {
			listener.onCancel(new Bundle());
		}
		dismiss();
		super.onBackPressed();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {

		FrameLayout webViewContainer = new FrameLayout(getContext());
		web_Content = new WebView(getContext());
		web_Content.setVerticalScrollBarEnabled(false);
		web_Content.setHorizontalScrollBarEnabled(false);
		web_Content.setLayoutParams(FILL);
		web_Content.setVisibility(View.VISIBLE);
		web_Content.getSettings().setSavePassword(true);
		web_Content.setWebChromeClient(new WebChromeClient());
		web_Content.setWebViewClient(webViewClient);
		web_Content.requestFocus();

		// The session cookie is stored before loadUrl so the first request already carries it; its
		// value is read under the preference key mg_prefix_scode.
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getContext());
		cookieSyncManager.sync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setCookie(url,
				"JSESSIONID=" + Util.getValueFromSharedPreferencesSave("mg_prefix_scode", getContext()));
		CookieSyncManager.getInstance().sync();

		web_Content.loadUrl(url);
		WebSettings ws = web_Content.getSettings();
		ws.setAllowFileAccess(true);
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(false);
		webViewContainer.addView(web_Content);
		webViewContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mContent.addView(webViewContainer);
	}
}
