/*
 * Implements the SDK entry points of MGBaseAbstract: init, login, logout, payment, game-server
 * reporting, the floating toolbar and lifecycle calls. mgInit stores the context and orientation,
 * gives the callback listener to MGInitActivity and MGInit through static fields, and starts
 * MGInit. mgLogin waits on a background thread until MGInit reports success, then starts a login
 * activity. mgPayment validates the order and asks the server whether payment is open;
 * httpListener reads the reply and either opens the recharge dialog or reports an error. The
 * context field is overwritten by mgInit, mgLogin and mgPayment, so the handler and callbacks use
 * whichever context was set last.
 */
package com.vellalin.mg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.vellalin.activity.MGInitActivity;
import com.vellalin.activity.MGLoginActivity;
import com.vellalin.activity.MGLoginingActivity;
import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.appserver.MGCallbackListener;
import com.vellalin.bean.UserInfo;
import com.vellalin.common.PaymentTO;
import com.vellalin.data.VellalinControl;
import com.vellalin.error.VellalinError;
import com.vellalin.listener.DialogListener;
import com.vellalin.listener.ExitGameListener;
import com.vellalin.listener.PaymentListener;
import com.vellalin.listener.ServiceListener;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.mgutil.ImageLoader;
import com.vellalin.task.HttpClientTask;
import com.vellalin.task.HttpTask;
import com.vellalin.task.HttpTaskListener;
import com.vellalin.to.ResponseTo;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;
import com.vellalin.view.MGFloatView;
import com.vellalin.view.MGRechargeDialog;
import com.vellalin.view.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 蘑菇SDK使用类
 *
 */
public class Vellalin extends MGBaseAbstract {

	/**
	 * Static and rebuilt on every mgInit call, so all instances share the loader made from the
	 * latest init context.
	 */
	public static ImageLoader imageLoader;

	// 加载中...
	private LoadingDialog loadingDialog;
	/** app_id */
	private String appId;
	/** app_key */
	private String appKey;
	/** 是否是横竖屏 */
	private boolean isLandscape;

	/**
	 * Set by mgInit, mgLogin and mgPayment. mgPayment later casts it to Activity, so payment needs
	 * an Activity here.
	 */
	private Context context;

	private DialogListener loginListener;

	private ServiceListener logoutListener;

	private DialogListener switchAccountListener;

	/**
	 * Holds the validated order between mgPayment and httpListener.onPostExecute, which hands it
	 * to payment().
	 */
	private PaymentTO payment;
	private PaymentListener paymentListener;

	/**
	 * Read from the mg_displayToolTip string resource. It decides in mgDestroy whether the tooltip
	 * and float view are torn down.
	 */
	private boolean diaplay;

	/**
	 * Messages run on the looper of the thread that built this Vellalin, so the login thread posts
	 * here instead of touching dialogs itself. 1 shows the init loading dialog and 2 hides it.
	 */
	Handler loadingInitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 当是1的时候显示初始化加载动画
			case 1:
				// Built lazily with the context current at the first message. A later change of
				// context does not rebuild it.
				if (loadingInitDialog == null) {
					loadingInitDialog = new LoadingDialog(context);
				}
				// The login thread sends message 1 once a second while waiting, so this check
				// keeps the dialog from being shown again each time.
				if (!loadingInitDialog.isShow()) {
					loadingInitDialog.showLoading("正在初始化...");
				}
				break;
			// 当是2的时候关闭
			case 2:
				if (loadingInitDialog != null && loadingInitDialog.isShow()) {
					loadingInitDialog.hideLoading();
				}
				break;
			}
		}
	};

	private LoadingDialog loadingInitDialog;

	/**
	 * 构造函数.
	 * @param appId
	 * @param appKey
	 */
	public Vellalin(String appId, String appKey) {
		// The parent gets the same id and key. The local copies are what intents, tasks and
		// dialogs in this class use.
		super(appId, appKey);
		this.appId = appId;
		this.appKey = appKey;
	}

	/**
	 * 初始化.
	 * @param context
	 *            游戏界面
	 * @param isLandscape
	 *            游戏是横竖屏true是横屏游戏
	 */
	@Override
	public void mgInit(Context context, boolean isLandscape, MGCallbackListener callbackListener) {
		this.context = context;

		// 初始化图片加载类
		imageLoader = new ImageLoader(context);

		// Both MGInitActivity and MGInit receive the same listener through static fields, so a
		// second init replaces it for every instance.
		MGInitActivity.callbackListener = callbackListener;
		this.isLandscape = isLandscape;

		// Must run after context is assigned, because it reads resources from it.
		setDisplayToolTip();

		MGInit.callbackListener = callbackListener;
		MGInit.getInstance().init(context, isLandscape, this.appId, this.appKey);
	}

	private void setDisplayToolTip() {
		diaplay = true;
		try {
			String displayToolTip = context.getResources()
					.getString(ResourceUtil.getStringId(context, "mg_displayToolTip"));
			// parseBoolean gives true only for "true" in any case, so "TRUE" shows the tooltip
			// while "yes" or "1" hides it.
			diaplay = Boolean.parseBoolean(displayToolTip);
		} catch (Exception e) {
			diaplay = true;
		}
		FxUtil.setIsDialpayFloatWindow(diaplay);
	}

	/**
	 * 登陆监听器.
	 * @param loginListener
	 *            监听器
	 */
	@Override
	public void setMgLoginListener(DialogListener loginListener) {
		this.loginListener = loginListener;
	}

	/**
	 * 登录.
	 * @param context
	 *            生命周期
	 */
	@Override
	public void mgLogin(Context context) {
		this.context = context;
		if (loginListener == null) {
			Util.alert(this.context, "没有设置登录回调，请在初始化之后设置登录回调");
			Log.e("LoginVellalin", "没有设置登录回调");
		} else {
			// Runs on its own thread so the caller is not blocked while init finishes. Dialog work
			// is posted to loadingInitHandler instead.
			Thread runLogin = new Thread() {
				@Override
				public void run() {
					// The loop only ends once MGInit reports success. An interrupt is logged and
					// polling goes on.
					while (!MGInit.isInitSuccess()) {
						loadingInitHandler.sendEmptyMessage(1);
						Log.v("LoginVellalin", "初始化还没有结束，请稍后");
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Sent even when no waiting happened. The handler's null and isShow checks
					// make that harmless.
					loadingInitHandler.sendEmptyMessage(2);
					String usn = Util.getValueFromSharedPreferencesSave("mg_prefix_username", Vellalin.this.context);
					String sig = Util.getValueFromSharedPreferencesSave("mg_prefix_sig", Vellalin.this.context);
					Intent intent;
					// A saved username and sig together pick MGLoginingActivity; if either is
					// empty, MGLoginActivity is used. The listener is placed in that activity's
					// static field before the start.
					if (!TextUtils.isEmpty(usn) && !TextUtils.isEmpty(sig)) {
						MGLoginingActivity.listener = loginListener;
						intent = new Intent(Vellalin.this.context, MGLoginingActivity.class);
					} else {
						MGLoginActivity.listener = loginListener;
						intent = new Intent(Vellalin.this.context, MGLoginActivity.class);
					}
					// Needed because the context may not be an Activity, and starting an activity
					// from a non-Activity context requires a new task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("orientation_landscape", isLandscape);
					intent.putExtra("app_id", appId);
					intent.putExtra("app_key", appKey);
					Vellalin.this.context.startActivity(intent);
					Log.v("LoginVellalin", "进入登录界面");
				}
			};
			runLogin.start();
		}
	}

	/**
	 * 切换账号.
	 * @param context
	 *            生命周期
	 */
	@Override
	public void mgSwitchAccount(Context context) {
	}

	/**
	 * 切换用户监听.
	 * @param listener
	 *            监听器
	 */
	@Override
	public void setMgSwitchAccountListener(DialogListener listener) {
		switchAccountListener = listener;
	}

	@Override
	public void mgSendGameInfo(Context context, UserInfo userInfo) {
		//请求发送
		SendCpSid sendCpSid = new SendCpSid(context);
		Log.v("VellalinSDK", "服务器ID:" + userInfo.getGame_user_server_id() + "-----userId:"
				+ Util.getValueFromSharedPreferencesSave("mg_prefix_mid", context));
		// Parameter order matters: SendCpSid reads the URL at index 0, the stored member id at 1
		// and the game server id at 2.
		sendCpSid.execute(Constant.MEMVER_FETCH_SERVER_URL,
				Util.getValueFromSharedPreferencesSave("mg_prefix_mid", context), userInfo.getGame_user_server_id());
	}

	@Override
	public void setMgLogoutListener(ServiceListener listener) {
		logoutListener = listener;
	}

	/**
	 * 退出.
	 * @param context
	 *            生命周期
	 */
	@Override
	public void mgLogout(Context context) {
		if (logoutListener == null) {
			Util.alert(context, "没有设置退出回调，请在初始化之后设置退出回调");
			Log.e("LoginVellalin", "没有设置退出回调");
		} else {
			// The task reports through logoutListener on the UI thread after the network call.
			LogoutTask logoutTask = new LogoutTask(context, logoutListener);
			logoutTask.execute(Constant.MEMBER_LOGOUT_URL);
		}
	}

	/**
	 * 用户信息.
	 */
	@Override
	public void mgUserInfo() {
	}

	/**
	 * 支付.
	 * @param context
	 *            生命周期
	 * @param payment
	 *            传入payment对象
	 * @param paymentListener
	 *            支付监听器
	 */
	@Override
	public void mgPayment(Context context, PaymentTO payment, PaymentListener paymentListener) {
		this.context = context;
		this.paymentListener = paymentListener;

		// checkPay also fills default values into payment in place. An empty string means the
		// order is valid.
		String errorMsg = checkPay(payment);
		if (!"".equals(errorMsg)) {
			paymentListener.onVellalinError(new VellalinError(errorMsg));
		} else {
			// Truncates the amount to a whole-number string, for example "12.9" → 12.9 → 12 →
			// "12". A non-numeric value throws out of mgPayment.
			payment.paymoney = (int) Double.parseDouble(payment.paymoney) + "";
			this.payment = payment;
			// 发送请求验证是否开放支付功能
			if (context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
				paymentListener.onVellalinError(new VellalinError("Application require permission to access the Internet"));
			} else {

				((Activity) this.context).runOnUiThread(new Runnable() {
					public void run() {
						// Created on the UI thread, and httpListener's callbacks drive the rest of
						// the payment flow.
						HttpClientTask httpTask = new HttpClientTask(Vellalin.this.context, appId, appKey,
								"/sdk/pay/getPayState.json", httpListener);
						httpTask.execute();
					}
				});
			}
		}
	}

	// 回调监听器
	HttpTaskListener httpListener = new HttpTaskListener() {

		// Remembers which context loadingDialog was built for, so the dialog is rebuilt when the
		// shared context field changes.
		private Context mContext;

		@Override
		public void onPreExecute(HttpTask task) {
			if (loadingDialog == null || mContext != context) {
				mContext = context;
				loadingDialog = new LoadingDialog(context);
			}
			loadingDialog.showLoading("加载中...");
		}

		@Override
		public void onProgressUpdate(HttpTask task, Object param) {
		}

		@Override
		public void onPostExecute(HttpTask task, String res) {
			String errorMsg = "";
			try {
				if (loadingDialog != null) {
					loadingDialog.hideLoading();
				}
				ResponseTo responseTo = new ResponseTo(res);
				// "000" is the success code. isOpenPay then sets the global
				// Constant.MG_OPEN_PAY_EABLED, which other code can read.
				if ("000".equals(responseTo.response_code)) {
					if (responseTo.isOpenPay) {// 为true可以支付  为false不能支付
						Constant.MG_OPEN_PAY_EABLED = true;
					} else {
						Constant.MG_OPEN_PAY_EABLED = false;
						errorMsg = "蘑菇支付平台关闭，请联系蘑菇平台";
					}
				} else {
					Constant.MG_OPEN_PAY_EABLED = false;
					errorMsg = "网络异常.";
				}

				// Only an open payment state reaches payment(). Every other case reports errorMsg
				// to the listener.
				if (Constant.MG_OPEN_PAY_EABLED) {
					payment(context, payment);
				} else {
					paymentListener.onVellalinError(new VellalinError(errorMsg));
				}
			} catch (Exception e) {
				// Falls back to a generic message when the exception carries none.
				if (e != null && e.getMessage() != null) {
					errorMsg = e.getMessage();
				} else {
					errorMsg = "蘑菇SDK内部错误";
				}
				paymentListener.onVellalinError(new VellalinError(errorMsg));
			}
		}

		@Override
		public void onCancelled(HttpTask task) {
			// Cancelling the state request is reported as a user cancel, not as an error.
			paymentListener.onCannel();
		}

	};

	/**
	 * 进入支付平台.
	 * @param context
	 *            生命周期
	 * @param payment
	 *            传入payment对象
	 */
	public void payment(Context context, PaymentTO payment) {

		// 获取渠道号和广告号并设置
		String[] channelAdStrings = Util.getChannel(context).split("\\|");
		// The channel string is split on a literal pipe, escaped because split takes a regex. For
		// example "c01|a02" gives channel "c01" and ad "a02". A string without a pipe makes index
		// 1 throw.
		payment.channelcode = channelAdStrings[0];
		payment.adcode = channelAdStrings[1];
		payment.bakurl = "mgpayment://success";
		// Millisecond timestamp taken when the dialog opens, not when mgPayment was called.
		payment.timestamp = String.valueOf(System.currentTimeMillis());

		// fixedmoney "1" selects a fixed amount. It must not be null, because equals is called on
		// it.
		MGRechargeDialog dialog = new MGRechargeDialog(context, appId, appKey, isLandscape, payment.fixedmoney.equals("1"), payment,
				paymentListener);
		// With both flags off, neither the back key nor an outside touch can close the dialog, so
		// it ends only through its own flow.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 验证.
	 * @param payment
	 * @return
	 */
	private String checkPay(PaymentTO payment) {
		String msg = "";
		Log.v("VellalinSDK","支付的服务器ID:"+payment.sid);
		// Missing count, product id and product name get defaults ("1", "1001", "元宝"). Only a
		// missing sid makes the order invalid.
		if (payment.count == null || payment.count.equals("")) {
			payment.count = "1";
		}
		if (payment.produceId == null || "".equals(payment.produceId)) {
			payment.produceId = "1001";
		}
		if (payment.produceName == null || "".equals(payment.produceName)) {
			payment.produceName = "元宝";
		}
		if (payment.sid == null || "".equals(payment.sid)) {
			msg = "服务器ID不能为空.";
		}
		return msg;
	}

	@Override
	public void mgShowToolbar(Context context) {
		// A null context does nothing, and failures while showing the window are only logged.
		if (context != null) {
			try {
				FxUtil.setShow(false);
				FxUtil.showFloatWindow(context, appId, appKey, isLandscape, false);
			} catch (Exception e) {
				Log.e("ToolBar", "显示工具条错误:" + e.getMessage());
			}
		}
	}

	@Override
	public void mgHideToolbar(Context context) {
		if (context != null) {
			try {
				FxUtil.setShow(true);
				FxUtil.cancelFloatWindow(context);
			} catch (Exception e) {
				Log.e("ToolBar", "隐藏工具条错误:" + e.getMessage());
			}
		}
	}

	/**
	 * 销毁.
	 * @param context
	 *            生命周期
	 */
	@Override
	public void mgDestroy(Context context) {
		// With the tooltip disabled, only the parent cleanup runs. Otherwise the tooltip and float
		// view are removed first, and a null context skips all cleanup, the parent's included.
		if (!diaplay) {
			super.mgDestroy(context);
		} else {
			if (context != null) {
				MGInit.getInstance().hideToolTip();
				MGFloatView.getInstance(context).destroyToolTip();
				super.mgDestroy(context);
			}
		}
	}

	/**
	 * 设置游戏横竖.
	 * @param isLandscape
	 *            游戏是横竖屏true是横屏游戏
	 */
	public void setLandscape(boolean isLandscape) {
		// Affects later intents, dialogs and float windows, not ones already open.
		this.isLandscape = isLandscape;
	}

	@Override
	public void mgPause(Context context) {
		super.mgPause(context);
	}

	@Override
	public void mgResume(Context context) {
		super.mgResume(context);
	}

	@Override
	public void mgStop(Context context) {
		super.mgStop(context);
	}

	@Override
	public void mgStart(Context context) {
		super.mgStart(context);
	}

	@Override
	public void mgExitGame(Context context, ExitGameListener exitListener) {
		// Always takes the path in which the game handles exit itself. No dialog is shown.
		exitListener.onNoThdExit();
	}

	/**
	 * 登出.
	 */
	class LogoutTask extends AsyncTask<String, Void, ResponseTo> {

		Context context;
		ServiceListener listener;

		LogoutTask(Context context, ServiceListener listener) {
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected ResponseTo doInBackground(String... params) {
			// 请求登出
			VellalinControl control;
			ResponseTo responseTo;
			Map<String, Object> bodyMap = new HashMap<String, Object>();
			try {
				// Only JSONException is caught. It becomes a response with code "VellalinError", so
				// onPostExecute reports it through onVellalinError.
				control = VellalinControl.getInstance(context, appId, appKey);
				// params[0] is the logout URL, and the request body is empty.
				responseTo = control.logout(params[0], bodyMap);
			} catch (JSONException e) {
				// JSON解析异常时返回错误结果
				responseTo = new ResponseTo();
				responseTo.response_msg = e.getMessage();
				responseTo.response_code = "VellalinError";
			}
			return responseTo;
		}

		@Override
		protected void onPostExecute(ResponseTo result) {
			// On success the cached user, saved preferences and float view data are cleared before
			// onComplete, so the game sees a logged-out state when notified.
			if ("000".equals(result.response_code)) {
				// 登出成功.
				if (listener != null) {
					FloatApplication.user = null;
					// 清除本地数据
					Util.clearFormSharedPreferences(context);
					// 删除浮标数据
					MGFloatView.getInstance(null).clean();
					listener.onComplete(new Bundle());
				}
			} else {
				if (listener != null) {
					listener.onVellalinError(new VellalinError(result.response_msg));
				}
			}
		}
	}

	/**
	 * Reports the chosen game server in the background. The result is discarded and no listener is
	 * told.
	 */
	class SendCpSid extends AsyncTask<String, Void, Void> {
		Context context;

		SendCpSid() {

		}

		SendCpSid(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(String... params) {
			Map<String, Object> bodyMap = new HashMap<String, Object>();
			// Indices follow the execute call in mgSendGameInfo: 1 is the stored member id and 2
			// is the game server id.
			bodyMap.put("user_id", params[1]);
			bodyMap.put("cp_game_server_code", params[2]);
			VellalinControl control = VellalinControl.getInstance(context, appId, appKey);
			control.fetchServerId(params[0], bodyMap);
			return null;
		}
	}

}
