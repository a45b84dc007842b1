/*
 * Parses a server JSON reply into read-only fields. response_code and response_msg come from
 * res_info; order_id, sign and trans_order come from body. Any missing or null key leaves its
 * field null, and text that is not valid JSON makes the constructor throw JSONException.
 */
package com.vellalin.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单信息, 解析 /sdk/pay/payOrder.action 的返回
 */
public class Order {
	private String response_code;   //服务器相应码
	private String response_msg;    //服务器相应信息
	private String order_id;        //订单号
	private String sign;            //支付宝订单信息
	private String transOrder;      //银联交易流水号

	public Order(String retString) throws JSONException {
		JSONObject jsonObject = new JSONObject(retString);
		/** 解析 res_info 信息 **/
		if (!jsonObject.isNull("res_info")) {
			JSONObject infoObject = jsonObject.getJSONObject("res_info");
			if (!infoObject.isNull("response_code")) {
				this.response_code = infoObject.getString("response_code");
			}
			if (!infoObject.isNull("response_msg")) {
				this.response_msg = infoObject.getString("response_msg");
			}
		}
		/** 解析body 信息 **/
		if (!jsonObject.isNull("body")) {
			JSONObject bodyObject = jsonObject.getJSONObject("body");
			if (!bodyObject.isNull("order_id")) {
				this.order_id = bodyObject.getString("order_id");
			}
			if (!bodyObject.isNull("sign")) {
				this.sign = bodyObject.getString("sign");
			}
			// The body key is trans_order, while the field and its getter use transOrder.
			if (!bodyObject.isNull("trans_order")) {
				this.transOrder = bodyObject.getString("trans_order");
			}
		}
	}

	public String getResponse_code() {
		return response_code;
	}

	public String getResponse_msg() {
		return response_msg;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getSign() {
		return sign;
	}

	public String getTransOrder() {
		return transOrder;
	}
}
