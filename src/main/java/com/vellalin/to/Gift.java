/*
 * Holds one gift pack as read from the server and parses a gift-list reply. parse copies res_info
 * into the static response_code and response_msg, which every caller shares and which each parse
 * overwrites. It then builds one Gift per giftList entry, copying only the fields that are present
 * and not null.
 */
package com.vellalin.to;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包信息
 */
public class Gift {

	public static String response_code;   //服务器相应码
	public static String response_msg;    //服务器相应信息

	private String gift_id;               //礼包id
	private String gift_name;             //礼包名称
	private String gift_descript;         //礼包描述
	private String gift_count;            //礼包剩余数量
	private String gift_code;             //用户领取的兑换码
	private String gift_use_date;         //有效期剩余天数, "0"为不足一天
	private String is_get;                //用户是否已领取, "true"/"false"

	public String getGift_id() {
		return gift_id;
	}

	public String getGift_name() {
		return gift_name;
	}

	public String getGift_descript() {
		return gift_descript;
	}

	public String getGift_count() {
		return gift_count;
	}

	public String getGift_code() {
		return gift_code;
	}

	public String getGift_use_date() {
		return gift_use_date;
	}

	public String getIs_get() {
		return is_get;
	}

	/**
	 * 解析礼包列表. 空字符串返回null; 没有giftList时返回空列表; 缺少body时抛出JSONException
	 * @param ret
	 * @return
	 * @throws JSONException
	 */
	public static List<Gift> parse(String ret) throws JSONException {
		if (TextUtils.isEmpty(ret)) {
			return null;
		}
		JSONObject jsonObject = new JSONObject(ret);
		// body is read before res_info, so a reply without body throws before the response fields
		// are touched, and the values from the previous parse remain.
		JSONObject bodyObject = jsonObject.getJSONObject("body");

		//取出返回信息中的response_code和response_msg
		if (!jsonObject.isNull("res_info")) {
			JSONObject retObject = jsonObject.getJSONObject("res_info");
			if (!retObject.isNull("response_code")) {
				response_code = retObject.getString("response_code");
			} else {
				response_code = "";
			}
			if (!retObject.isNull("response_msg")) {
				response_msg = retObject.getString("response_msg");
			} else {
				response_msg = "";
			}
		}

		List<Gift> listItems = new ArrayList<Gift>();
		// A giftList that is absent or JSON null yields an empty array, so the loop runs zero
		// times.
		JSONArray giftListArray = bodyObject.isNull("giftList") ? new JSONArray() : bodyObject.getJSONArray("giftList");
		for (int i = 0; i < giftListArray.length(); i++) {
			JSONObject obj = giftListArray.getJSONObject(i);
			Gift item = new Gift();
			// An absent or null key leaves the field null; getString also turns numbers and
			// booleans into text, so a JSON true for is_get becomes "true".
			if (!obj.isNull("gift_id"))
				item.gift_id = obj.getString("gift_id");
			if (!obj.isNull("gift_name"))
				item.gift_name = obj.getString("gift_name");
			if (!obj.isNull("gift_descript"))
				item.gift_descript = obj.getString("gift_descript");
			if (!obj.isNull("gift_count"))
				item.gift_count = obj.getString("gift_count");
			if (!obj.isNull("gift_code"))
				item.gift_code = obj.getString("gift_code");
			if (!obj.isNull("gift_use_date"))
				item.gift_use_date = obj.getString("gift_use_date");
			if (!obj.isNull("is_get"))
				item.is_get = obj.getString("is_get");
			listItems.add(item);
		}
		return listItems;
	}
}
