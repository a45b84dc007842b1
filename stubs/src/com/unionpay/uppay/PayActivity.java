/*
 * Stand-in for UnionPay's pay screen (billing), which this build cannot include. It takes no money and
 * finishes at once with extra "pay_result": "cancel" unless a test has called setPaid(true), then
 * "success"; "fail" when no transaction number was given. MGPayBankActivity.onActivityResult reads it.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class PayActivity extends Activity {

	private static volatile boolean paid = false;

	/** For tests only: whether the pay screen reports the transaction as paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result;
		if (TextUtils.isEmpty(getIntent().getStringExtra("tn"))) {
			result = "fail";
		} else {
			result = paid ? "success" : "cancel";
		}
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		setResult(RESULT_OK, data);
		finish();
	}
}
