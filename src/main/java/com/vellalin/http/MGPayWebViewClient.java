/*
 * Watches navigation in the payment page. A URL with the prefix Constant.REDIRECT_URI_PAYMENT
 * counts as success, and a load error counts as failure. In both cases the listener is told first,
 * and then the dialog is dismissed.
 */
package com.vellalin.http;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellalin.listener.WebPayCallbackListener;
import com.vellalin.mg.Constant;
import com.vellalin.view.MGDialog;

/**
 * 网页支付(财付通)的WebViewClient: 跳转到支付回调地址时通知支付完成并关闭对话框, 加载出错时通知错误并关闭对话框
 */
public class MGPayWebViewClient extends WebViewClient {

	private WebPayCallbackListener listener;
	private MGDialog dialog;

	public MGPayWebViewClient(WebPayCallbackListener listener, MGDialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith(Constant.REDIRECT_URI_PAYMENT)) {
			listener.onComplete(new Bundle());
			dialog.dismiss();
			// Returning true stops the WebView from loading the redirect itself; every other URL
			// loads normally.
			return true;
		}
		return false;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// The error description becomes a java.lang.Error handed to the listener.
		listener.onError(new Error(description));
		dialog.dismiss();
	}
}
