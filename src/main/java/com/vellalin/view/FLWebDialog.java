/*
 * Full-screen dialog that shows a titled WebView for one url. onCreate forces the host activity's
 * orientation, inflates the layout, configures the WebView and wires the title-bar back control
 * and the close button. Each page start arms a Timer that posts to a main-thread handler after one
 * minute. If the page has not reached full progress by then, the web area is swapped for an error
 * layout. A load error shows that same layout, raises an alert and dismisses the dialog.
 */
package com.vellalin.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellalin.listener.PaymentListener;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;

import java.util.Timer;
import java.util.TimerTask;

public class FLWebDialog extends Dialog {
	private String url;
	private WebView webView;
	private Context aContext;
	private boolean isLandscape;
	private View dialogView;
	private String titleName;
	private ProgressBar pb;
	private Timer time;
	/**
	 * One minute, written as 1 × 1000 ms × 60 = 60,000 ms.
	 */
	private long timeOut = 1 * 1000 * 60;
	private View webLay;
	private View notWebLay;

	private PaymentListener paymentListener;

	public FLWebDialog(Context context, String titleName, boolean landscape,
			String url) {
		// The style id is looked up by name at runtime rather than through a generated constant.
		super(context, ResourceUtil.getStyleId(context, "Dialog_Fullscreen"));
		this.url = url;
		this.aContext = context;
		this.isLandscape = landscape;
		this.titleName = titleName;
	}

	// 超时检查在主线程: WebView只能在主线程调用
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Progress below 100 when the timeout fires means the page never finished loading.
			if (webView.getProgress() < 100) {
				webLay.setVisibility(View.GONE);
				notWebLay.setVisibility(View.VISIBLE);
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉dialog的title
		// aContext is cast to Activity, so a non-Activity context throws ClassCastException here.
		if (isLandscape) {
			((Activity) aContext)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 设置横屏
		} else {
			((Activity) aContext)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		LayoutInflater inflater = (LayoutInflater) aContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(ResourceUtil.getLayoutId(aContext,
				"float_web_at"), null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		dialogView.setLayoutParams(lp);
		setContentView(dialogView);
		TextView titleTv = ((TextView) dialogView
				.findViewById(ResourceUtil.getId(aContext, "tv_title_back")));
		titleTv.setText(titleName);
		pb = (ProgressBar) dialogView.findViewById(ResourceUtil.getId(aContext,
				"float_web_pb"));
		webView = (WebView) dialogView.findViewById(ResourceUtil.getId(aContext,
				"float_wv"));// webview
		webLay = dialogView.findViewById(ResourceUtil.getId(aContext,
				"float_web_display_lay"));
		notWebLay = dialogView.findViewById(ResourceUtil.getId(aContext,
				"float_not_web_lay"));
		// Must run after the view lookups above, because the WebView clients use pb, webLay and
		// notWebLay.
		setUpWebView();// 设置webview
		
		loadingCloseWindow();
		
	}
	
	protected void loadingCloseWindow() {
	    final TextView tv_title_back = ((TextView) dialogView
                .findViewById(ResourceUtil.getId(aContext, "tv_title_back")));

        final View title_back_lay = dialogView.findViewById(ResourceUtil.getId(aContext, "title_back_lay"));
        final View closte_view = dialogView.findViewById(ResourceUtil.getId(aContext, "close_btn"));
        if(closte_view != null){
            closte_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        // The title bar acts as a back button: it steps back through WebView history and dismisses
        // the dialog only from the first page.
        if(tv_title_back != null && title_back_lay != null){
        	tv_title_back.getPaint().setFakeBoldText(true);
        	title_back_lay.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View view) {
        			if (webView.canGoBack()) {
        				webView.goBack();
        			} else {
        				dismiss();
        			}     
        		}
        	});
        }
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Cancels any pending timeout so the handler does not change views after the dialog stops.
		if (time != null) {
			time.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		if (paymentListener != null) {
			Bundle bundle = new Bundle();
			bundle.putString("state", "308");
			paymentListener.onComplete(bundle);
		}
		super.onBackPressed();
	}

	private void setUpWebView() {
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVisibility(View.VISIBLE);
		WebSettings webseting = webView.getSettings();
		webseting.setSavePassword(true);
		webView.setWebChromeClient(new WebViewChClient());// 设置webview加载进度
		webView.setWebViewClient(new MGWebViewClient(
				this));

		// 对于链接下载设置 相应下载链接
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// Downloads are handed to another app through ACTION_VIEW; startActivity throws
				// ActivityNotFoundException if no app handles the uri.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				aContext.startActivity(intent);
			}
		});
		webView.requestFocus();
		webView.loadUrl(url);
		WebSettings ws = webView.getSettings();
		webView.getSettings().setSupportZoom(true);
		ws.setAllowFileAccess(true);// 可以读取文件
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(false);
	}

	class MGWebViewClient extends WebViewClient {

		private ProgressDialog progressDialog;
		private Dialog dialog;

		public MGWebViewClient(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView, and returning true stops the system from
			// opening it elsewhere.
			super.shouldOverrideUrlLoading(view, url);
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.d("mgdialog", "[description:" + description + "] [errorCode:"
					+ errorCode + "] [failingUrl:" + failingUrl + "]");
			// Shows the error layout and an alert, then dismisses the whole dialog.
			webLay.setVisibility(View.GONE);
			notWebLay.setVisibility(View.VISIBLE);
			Util.alert(aContext, "网络异常,加载失败。");
			dialog.dismiss();
		}

		// 超时仍未加载完成时显示错误布局
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Each page start replaces the previous timer, so only the latest page is timed; for
			// example, a redirect restarts the one-minute window.
			if (time != null) {
				time.cancel();
			}
			time = new Timer();
			time.schedule(new TimerTask() {
				public void run() {
					handler.sendEmptyMessage(1);
					// The task cancels its own Timer after firing once, which ends that timer's
					// thread.
					time.cancel();
					time.purge();
				}
			}, timeOut);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Stops the timeout for the finished page so the error layout is not shown over it.
			time.cancel();
			time.purge();
		}
	}

	class WebViewChClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
			if (newProgress == 100) {
				// The bar is hidden once a load reaches 100 percent and is not made visible again
				// here.
				pb.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

	}

}
