/*
 * Stand-in for the Alipay SDK's PayTask (billing), which this build cannot include. It takes no money:
 * pay() answers as if the user left the pay screen (6001) unless a test has called setPaid(true); then
 * it answers 9000 (paid). An order string without a sign answers 4001. The answer has the Alipay form
 * resultStatus={CODE};memo={...};result={...} that MGRechargeDialog reads.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean paid = false;

	public PayTask(Activity activity) {
	}

	/** For tests only: whether pay() reports the order as paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * Returns at once, unlike the real PayTask, which blocks its thread until the user leaves the
	 * pay screen.
	 */
	public String pay(String orderInfo) {
		if (orderInfo == null || !orderInfo.contains("sign=")) {
			return "resultStatus={4001};memo={订单参数错误};result={}";
		}
		if (!paid) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}
}
