/*
 * Parses a reply into a list of entries built from body.linkList, each holding the item's text,
 * value and viewType. It also writes the reply's response_code, response_msg and kefu_info into
 * static fields shared by every caller. Those static fields are overwritten on each call, or kept
 * from an earlier call when their section or key is absent. They therefore describe only the most
 * recent parse.
 */
package com.vellalin.to;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerInfo {
    
    /**
     * Static, so these describe the latest call to parse rather than any one instance.
     */
    public static String response_code;
    public static String response_msg;
    public static String server_descript;

    private String server_type;
    private String server_content;
    private String server_code;

    public String getServer_type() {
        return server_type;
    }

    public void setServer_type(String server_type) {
        this.server_type = server_type;
    }

    public String getServer_content() {
        return server_content;
    }

    public void setServer_content(String server_content) {
        this.server_content = server_content;
    }

    public String getServer_code() {
        return server_code;
    }

    public void setServer_code(String server_code) {
        this.server_code = server_code;
    }

    public static List<ServerInfo> parse(String ret) throws JSONException{
        // Null or empty input returns null rather than an empty list.
        if (TextUtils.isEmpty(ret)) {
			return null;
		} else {
			JSONObject retObject = new JSONObject(ret);
			if (!retObject.isNull("res_info")) {
                JSONObject infoObject = retObject.getJSONObject("res_info");
                if (!infoObject.isNull("response_code")) {
                    response_code = infoObject.getString("response_code");
                } else {
                    // A missing code becomes "" instead of null, but only when res_info itself is
                    // present.
                    response_code = "";
                }
                if (!infoObject.isNull("response_msg")) {
                    response_msg = infoObject.getString("response_msg");
                } else {
                    response_msg = "";
                }
            }
			// "body" is required: getJSONObject throws JSONException if it is missing or not an
			// object.
			JSONObject bodyObject = retObject.getJSONObject("body");
			if(!bodyObject.isNull("kefu_info")){
				// When kefu_info is absent, the value from an earlier parse stays.
				server_descript = bodyObject.getString("kefu_info");
			}
			JSONArray jsonArray = null;
		
			if(!bodyObject.isNull("linkList")){
				jsonArray = bodyObject.getJSONArray("linkList");
			} else{
				// A missing linkList gives an empty array, so any non-empty input that parses
				// returns a non-null, possibly empty, list.
				jsonArray = new JSONArray();
			}
			List<ServerInfo> listItems = null;
			if(jsonArray != null){
				listItems = new ArrayList<ServerInfo>();
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each element must be a JSON object, or getJSONObject throws and the whole
					// parse fails.
					JSONObject item = jsonArray.getJSONObject(i);
					ServerInfo serverInfo = new ServerInfo();
					if(!item.isNull("text")){
						serverInfo.setServer_content(item.getString("text"));
					}
					if(!item.isNull("value")){
						serverInfo.setServer_code(item.getString("value"));
					}
					if(!item.isNull("viewType")){
						serverInfo.setServer_type(item.getString("viewType"));
					}
					// Items are added even when none of their keys are present, leaving all three
					// fields null.
					listItems.add(serverInfo);
				}
			}
			return listItems;
		}
    }
   
}
