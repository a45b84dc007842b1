/*
 * A single payment call takes the game's PaymentTO and reports the outcome to a PaymentListener.
 */
package com.vellalin.appserver;

import android.content.Context;

import com.vellalin.common.PaymentTO;
import com.vellalin.listener.PaymentListener;

/**
 * 蘑菇SDK支付接口
 */
public interface MGPaymentInterface {

	public void mgPayment(Context context, PaymentTO payment, PaymentListener paymentListener);
}
