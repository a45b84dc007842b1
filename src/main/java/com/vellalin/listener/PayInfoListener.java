/*
 * Receives the parsed Order once order information is available.
 */
package com.vellalin.listener;

import com.vellalin.bean.Order;

/**
 * 订单信息回调
 */
public interface PayInfoListener {

	public void onGotPayInfo(Order order);
}
