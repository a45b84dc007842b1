/*
 * Starts a UnionPay payment for the transaction number in the "transOrder" extra and reports the
 * outcome to a static PaymentListener set beforehand through setBankListener. onCreate posts the
 * number to its own Handler; handleMessage shows a retry alert for an empty number or launches the
 * payment plugin. onActivityResult maps the plugin's "pay_result" string onto the listener and
 * finishes.
 */
package com.vellalin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.vellalin.error.VellalinError;
import com.vellalin.listener.PaymentListener;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class MGPayBankActivity extends Activity implements Handler.Callback{

	private final String mMode = "00";

	private Handler mHandler = null;
	private Intent data;
	/**
	 * Static so it can be set before this Activity is launched; when it is null, outcomes are only
	 * logged.
	 */
	private static PaymentListener bankCallback;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler(this);
		
		data = getIntent();
		if(data != null) {
			String transOrder = data.getStringExtra("transOrder");
			// Sending through the Handler starts the payment after onCreate has returned.
			Message msg = mHandler.obtainMessage();
			msg.obj = transOrder;
			mHandler.sendMessage(msg);
		}else {
			if(bankCallback != null) {
				bankCallback.onVellalinError(new VellalinError("支付接口调用错误"));
			}else {
				Log.e("bankPay", "银联蘑菇SDK支付错误");
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Missing result data is handled like a cancel.
		String str = data != null ? data.getStringExtra("pay_result") : null;
		if (bankCallback == null) {
			Log.e("bankPay", "银联蘑菇SDK支付错误");
		} else if ("success".equalsIgnoreCase(str)) {
			bankCallback.onComplete(new Bundle());
		} else if ("fail".equalsIgnoreCase(str)) {
			String msg = "支付失败！";
			bankCallback.onError(new Error(msg));
		} else if (str == null || str.equalsIgnoreCase("cancel")) {
			// 交易取消, 或支付界面未返回结果(用户返回、插件缺失)
			bankCallback.onCannel();
		}
		// Any other pay_result value reaches here with no callback at all.
		finish();
		
		
	}
	public static void setBankListener(PaymentListener callback) {
		bankCallback = callback;
	}
	@Override
	public boolean handleMessage(Message msg) {
		Log.v("bankPay", " " + msg.obj);

		// A null or empty number shows an error dialog whose button closes this screen.
		if (msg.obj == null || ((String) msg.obj).length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("错误提示");
			builder.setMessage("网络连接失败,请重试!");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
			builder.create().show();
		} else {
			Class mainClass =  PayActivity.class;
			String tn = (String) msg.obj;
			// The plugin's answer comes back through onActivityResult.
			UPPayAssistEx.startPayByJAR(this, mainClass, null, null, tn, mMode);
		}
		return false;
	}

}
