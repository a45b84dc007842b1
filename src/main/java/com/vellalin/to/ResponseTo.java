/*
 * Parses a JSON reply string into public fields, read from three optional sections: "head",
 * "res_info" and "body". Each field is set only when its key is present and not JSON null, so any
 * absent value keeps its Java default of null or false. An optional nested "ad" object becomes a
 * new AdTo. Text that is not a JSON object, or a value of the wrong type, makes the constructor
 * throw JSONException.
 */
package com.vellalin.to;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseTo {
	
	public AdTo adTo;
	
	public String game_code;
	
	public String verification_code;
	
	public String submitapps;
	
	public String response_code;
	
	public String response_msg;
	
	public String mid;
	/** 用户游戏昵称*/
	public String nickname;
	/** 用户游戏用户名*/
	public String username;
	
	/** 用户手机号码*/
	public String mobile;
		
	/**是否开启支付*/
	public boolean isOpenPay;

	/** 用户是否绑定*/
	public boolean isBind;
	
	public String giftCode;
	
	/**
	 * 是否选择充值宝
	 */
	public boolean maintail;
	
	/**
	 * 关闭充值宝地址
	 */
	public String closeurl;

	/**
	 * Leaves every field at its default of null or false.
	 */
	public ResponseTo(){
		
	}
	
	public ResponseTo(String retString) throws JSONException{
		// Throws JSONException when retString is not valid JSON object text, before any field is
		// set.
		JSONObject jsonObject = new JSONObject(retString);
		
		/** 解析 head 信息 **/
		if(!jsonObject.isNull("head")){
			JSONObject headObject = jsonObject.getJSONObject("head");
			if(!headObject.isNull("game_code")){
				this.game_code = headObject.getString("game_code");
			}
			if(!headObject.isNull("verification_code")){
				this.verification_code = headObject.getString("verification_code");
			}
			if(!headObject.isNull("submitapps")){
				this.submitapps = headObject.getString("submitapps");
			}
		}
		/** 解析 res_info 信息 **/
		if(!jsonObject.isNull("res_info")){
			JSONObject infoObject = jsonObject.getJSONObject("res_info");
			if(!infoObject.isNull("response_code")){
				this.response_code = infoObject.getString("response_code");
			}
			if(!infoObject.isNull("response_msg")){
				this.response_msg = infoObject.getString("response_msg");
			}
		}
		/**解析body 信息**/
		if(!jsonObject.isNull("body")){
			JSONObject bodyObject = jsonObject.getJSONObject("body");
			if(!bodyObject.isNull("mid")){
				this.mid = bodyObject.getString("mid");
			}
			if (!bodyObject.isNull("game_user_nickname")) {
				this.nickname = bodyObject.getString("game_user_nickname");
			}
			if (!bodyObject.isNull("game_user_name")) {
				this.username = bodyObject.getString("game_user_name");
			}
			if(!bodyObject.isNull("maintail")){
				// getBoolean accepts a JSON boolean or the text "true" or "false" in any case, and
				// throws on any other value.
				this.maintail = bodyObject.getBoolean("maintail");
			}
			if(!bodyObject.isNull("closeurl")){
				this.closeurl = bodyObject.getString("closeurl");
			}
			if(!bodyObject.isNull("ad")){
				// Once "ad" is present, all four keys below are required: a missing one makes
				// getString throw and aborts the whole parse.
				JSONObject adObject = bodyObject.getJSONObject("ad");
				this.adTo = new AdTo();
				this.adTo.ad_name = adObject.getString("ad_name");
				this.adTo.game_name = adObject.getString("game_name");
				this.adTo.channel_name = adObject.getString("channel_name");
				this.adTo.ad_type_name = adObject.getString("ad_type_name");
			}
			if(!bodyObject.isNull("mobile")){
				this.mobile = bodyObject.getString("mobile");
			}
			if(!bodyObject.isNull("is_bind")){
				
				// The value is read as text and passed to parseBoolean, so only "true" in any case
				// gives true; for example "1" or "yes" give false.
				this.isBind = Boolean.parseBoolean(bodyObject.getString("is_bind"));
			} else {
				// Same value as the field default, so a reply without is_bind always reads as
				// unbound.
				this.isBind = false;
			}
			if(!bodyObject.isNull("gift_code")){
				this.giftCode = bodyObject.getString("gift_code");
			}
			if(!bodyObject.isNull("is_pay_open")){
				// Same text rule as is_bind, but when the key is absent the field is left at its
				// default of false.
				this.isOpenPay = Boolean.parseBoolean(bodyObject.getString("is_pay_open"));
			}
		}
	}
	
}
