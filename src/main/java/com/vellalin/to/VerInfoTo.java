/*
 * Parses the "body" of a version and config reply into a VerInfoTo. The body holds update details
 * (apk name, size, MD5, download url, force flag), feature switches with their urls, and a list of
 * notices. It returns null when "body" is missing or null. Only the outer JSON parse can throw.
 * Any failure inside the body is caught and logged, and the partly filled object is still
 * returned, so fields after the failing key keep their defaults.
 */
package com.vellalin.to;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerInfoTo {
	
	public boolean forceUpdate;
	public String apkSize;
	public String apkName;
	public String mgDownloadUrl;
	public boolean isNewVersion;
	public String apkMD5;
	public String mgSdkVersionName;
	public String message;
	public String bbsUrl;
	/**
	 * These three start as true, so a feature stays disabled unless the reply explicitly enables
	 * it.
	 */
	public boolean isBurseDisable = true;
	public boolean isShareDisable = true;
	public boolean isTotalDisabled = true;
	/**
	 * These two start as false, so the download button and the float view are allowed unless the
	 * reply disables them.
	 */
	public boolean disabledDownloadOpen = false;
	public boolean disableFloatDisplay = false;
	public String rechargeUrl;
	public String shareUrl;
	public String moreGameUrl;
	
	/**
	 * Null unless the body has noticeList; it is then non-null but may be empty.
	 */
	public List<NoticeInfo> noticeInfoList;
	
	public static VerInfoTo parse(String retString) throws JSONException {
		VerInfoTo info = null;
		// Sits outside the try, so invalid JSON text throws JSONException to the caller instead of
		// returning null.
		JSONObject jsonObject = new JSONObject(retString);
		try {
			if(!jsonObject.isNull("body")){
				JSONObject bodyObject = jsonObject.getJSONObject("body");
				info = new VerInfoTo();
				// Uses has rather than isNull, so a JSON null noticeList makes getJSONArray throw.
				// The catch below then leaves every later field at its default.
				if(bodyObject.has("noticeList")){
					JSONArray noticeList = bodyObject.getJSONArray("noticeList");
					if(info.noticeInfoList == null){
						info.noticeInfoList = new ArrayList<NoticeInfo>();
					}
					for(int i = 0; i < noticeList.length(); i++){
						NoticeInfo noticeInfo = new NoticeInfo();
						JSONObject object = noticeList.getJSONObject(i);
						// notice and notice_type are required. A missing one throws and stops all
						// further parsing, while the notices added so far are kept.
						noticeInfo.setNoticeContent(object.getString("notice"));
						if(object.has("notice_url")){
							noticeInfo.setNoticeUrl(object.getString("notice_url"));
						}
						noticeInfo.setNoticeType(object.getString("notice_type"));
						info.noticeInfoList.add(noticeInfo);
					}
				}
				if(!bodyObject.isNull("apkName")){
					info.apkName = bodyObject.getString("apkName");
				}
				if(!bodyObject.isNull("mgSdkVersionName")){
					info.mgSdkVersionName = bodyObject.getString("mgSdkVersionName");
				}
				if(!bodyObject.isNull("mgDownloadUrl")){
					info.mgDownloadUrl = bodyObject.getString("mgDownloadUrl");
				}
				if(!bodyObject.isNull("isNewVersion")){
					info.isNewVersion = bodyObject.getBoolean("isNewVersion");
				}
				if(!bodyObject.isNull("apkMD5")){
					info.apkMD5 = bodyObject.getString("apkMD5");
				}
				if(!bodyObject.isNull("forceUpdate")){
					info.forceUpdate = bodyObject.getBoolean("forceUpdate");
				}
				if(!bodyObject.isNull("apkSize")){
					info.apkSize = bodyObject.getString("apkSize");
				}
				if(!bodyObject.isNull("message")){
					info.message = bodyObject.getString("message");
				}
				if(!bodyObject.isNull("bbsUrl")){
					info.bbsUrl = bodyObject.getString("bbsUrl");
				}
				if(!bodyObject.isNull("platform_balance_disabled")){
					// The value is read as text, so only "true" in any case disables the feature;
					// any other text, such as "1", enables it.
					info.isBurseDisable = Boolean.parseBoolean(bodyObject.getString("platform_balance_disabled"));
				}
				if(!bodyObject.isNull("platfrom_spread_disabled")){
					info.isShareDisable = Boolean.parseBoolean(bodyObject.getString("platfrom_spread_disabled"));
				}
				if(!bodyObject.isNull("platform_balance_url")){
					info.rechargeUrl = bodyObject.getString("platform_balance_url");
				}
				if(!bodyObject.isNull("platfrom_spread_url")){
					info.shareUrl = bodyObject.getString("platfrom_spread_url");
				}
				if(!bodyObject.isNull("more_game_url")){
					info.moreGameUrl = bodyObject.getString("more_game_url");
				}
				if(!bodyObject.isNull("platform_statistics_disabled")){
					info.isTotalDisabled = Boolean.parseBoolean(bodyObject.getString("platform_statistics_disabled"));
				}
				// getBoolean throws on a value that is not a boolean or boolean text, which skips
				// the remaining keys through the catch.
				if (!bodyObject.isNull("is_download_btn_disable")) {
                    info.disabledDownloadOpen = bodyObject.getBoolean("is_download_btn_disable");
                } else {
                    info.disabledDownloadOpen = false;
                }
				if (!bodyObject.isNull("is_float_disable")) {
                    info.disableFloatDisplay = bodyObject.getBoolean("is_float_disable");
                } else {
                    info.disableFloatDisplay = false;
                }
			}
		}catch (Exception e) {
			e.printStackTrace();
			// Skips logging when the exception has no message, since Log.e needs non-null text.
			if(e.getMessage() != null){
			Log.e("MgInit", e.getMessage());}
		}
		return info;
	}
}
