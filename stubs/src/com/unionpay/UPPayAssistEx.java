/*
 * Stand-in for UnionPay's UPPayAssistEx (billing), which this build cannot include: startPayByJAR opens
 * the given pay screen (the stand-in com.unionpay.uppay.PayActivity) for a result, handing it the
 * transaction number and mode.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	private static final int REQUEST_PAY = 10;

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_PAY);
	}
}
