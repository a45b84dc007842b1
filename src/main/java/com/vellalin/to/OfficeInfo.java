/*
 * Holds the bulletin board content, a list of official news and a list of game guides plus a
 * "more" URL for each, and parses it from a server JSON reply. parse records res_info in the
 * static response_code and response_msg, then maps newsList entries to NewsInfo and raidersList
 * entries to GameMothedInfo using the same title, time and url keys. For Parcel transfer the two
 * strings and two lists are written and read back in the same order.
 */
package com.vellalin.to;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告栏信息
 */
public class OfficeInfo implements Parcelable {

	/**
	 * Static and shared by all instances; parse overwrites them only when the reply contains
	 * res_info.
	 */
	public static String response_code;        //服务器相应码
	public static String response_msg;         //服务器相应信息
	private String news_more;                  //官方消息更多保存的url
	private String raider_more;                //游戏攻略更多保存的url
	private List<NewsInfo> newsInfoList;       //官方消息保存
	private List<GameMothedInfo> raiderList;   //游戏攻略保存


	/**
	 * 获取游戏攻略更多保存的url
	 * @return the raider_more
	 */
	public String getRaider_more() {
		return raider_more;
	}


	/**
	 * 设置 游戏攻略更多保存的url
	 * @param raider_more the raider_more to set
	 */
	public void setRaider_more(String raider_more) {
		this.raider_more = raider_more;
	}


	/**
	 * 获取公告栏官方消息更多保存的url
	 * @return the news_more
	 */
	public String getNews_more() {
		return news_more;
	}


	/**
	 * 设置 官方消息更多保存的url
	 * @param news_more the news_more to set
	 */
	public void setNews_more(String news_more) {
		this.news_more = news_more;
	}


	/**
	 * return 官方信息列表
	 * @return the newsInfoList
	 */
	public List<NewsInfo> getNewsInfoList() {
		return newsInfoList;
	}


	/**
	 * 设置 官方信息列表
	 * @param newsInfoList the newsInfoList to set
	 */
	public void setNewsInfoList(List<NewsInfo> newsInfoList) {
		this.newsInfoList = newsInfoList;
	}

	
	/**
	 * return 游戏攻略列表
	 * @return the raiderList
	 */
	public List<GameMothedInfo> getRaiderList() {
		return raiderList;
	}


	/**
	 * 设置 游戏攻略列表
	 * @param raiderList the raiderList to set
	 */
	public void setRaiderList(List<GameMothedInfo> raiderList) {
		this.raiderList = raiderList;
	}
	
	/**
	 * Lists are read with this class's class loader to match the writeList calls in writeToParcel;
	 * the four reads must stay in write order.
	 */
	public OfficeInfo(Parcel in) {  
		news_more = in.readString(); 
		raider_more = in.readString(); 
		newsInfoList = in.readArrayList(OfficeInfo.class.getClassLoader()); 
		raiderList = in.readArrayList(OfficeInfo.class.getClassLoader()); 
    } 
	
	public OfficeInfo() {  
    } 
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(news_more);
		out.writeString(raider_more);
		// writeList writes each element as a typed value, so readArrayList in the Parcel
		// constructor can rebuild the list.
		out.writeList(newsInfoList);
		out.writeList(raiderList);
	}
	
	public static final Parcelable.Creator<OfficeInfo> CREATOR = new Parcelable.Creator<OfficeInfo>() {

		@Override
		public OfficeInfo createFromParcel(Parcel in) {
			return new OfficeInfo(in);  
		}
		
		@Override
		public OfficeInfo[] newArray(int size) {
			throw new UnsupportedOperationException();
		}
		
	};

	public static OfficeInfo parse(String ret) throws JSONException {
		
		// Null is returned only when ret is empty or null; otherwise the result has both lists
		// set, each possibly empty.
		OfficeInfo office = null;
	    
		if(TextUtils.isEmpty(ret)) {
			
		}else {
			JSONObject jsonObject = new JSONObject(ret);
		    // body is required, and its absence throws JSONException before any static field is
		    // touched.
		    JSONObject bodyObject = jsonObject.getJSONObject("body");

			//取出返回信息中的额response_code和response_msg
			if(!jsonObject.isNull("res_info")){
				JSONObject retObject = jsonObject.getJSONObject("res_info");
				if(!retObject.isNull("response_code")){
					OfficeInfo.response_code = retObject.getString("response_code");
				}else{
					OfficeInfo.response_code = "";
				}
				if(!retObject.isNull("response_msg")){
					OfficeInfo.response_msg = retObject.getString("response_msg");
				}else{
					OfficeInfo.response_msg = "";
				}
			}
			
	      
	        office = new OfficeInfo();
			JSONArray newsListArray = null;
		    // Missing or JSON-null lists become empty arrays, giving empty lists rather than null.
		    if(!bodyObject.isNull("newsList")){
			     newsListArray = bodyObject.getJSONArray("newsList");
		    }else{
			     newsListArray = new JSONArray();
		    }
		    
		    JSONArray raiderListArray = null;
		    // The reply key is raidersList, with an s, while the field is raiderList.
		    if(!bodyObject.isNull("raidersList")){
		    	raiderListArray = bodyObject.getJSONArray("raidersList");
		    }else{
		    	raiderListArray = new JSONArray();
		    }
		    
		    
		    // The more-URLs are optional and stay null when absent.
		    if(!bodyObject.isNull("news_more")){
		    	office.setNews_more(bodyObject.getString("news_more"));
		    }
		    if(!bodyObject.isNull("raiders_more")){
		    	office.setRaider_more(bodyObject.getString("raiders_more"));
		    }
		  
			//官方消息列表处理
			List<NewsInfo> news_listItems = null;
			if(newsListArray != null) {
			    news_listItems = new ArrayList<NewsInfo>();
			    for(int i=0;i<newsListArray.length();i++){
				    JSONObject obj = newsListArray.getJSONObject(i);
				    NewsInfo item = new NewsInfo();
				    // Each missing or null key leaves the matching NewsInfo field unset.
				    if(!obj.isNull("title"))
				        item.setNews_title(obj.getString("title"));
				    if(!obj.isNull("time"))
				        item.setNews_date(obj.getString("time"));
				    if(!obj.isNull("url"))
				        item.setNews_url(obj.getString("url"));
				    news_listItems.add(item);
			    }
		    }
		    office.setNewsInfoList(news_listItems);
			   
		    //游戏攻略列表处理
			List<GameMothedInfo> raider_listItems = null;
			if(raiderListArray != null){
				raider_listItems = new ArrayList<GameMothedInfo>();
				for(int i=0;i<raiderListArray.length();i++){
					JSONObject objRaider = raiderListArray.getJSONObject(i);
					GameMothedInfo itemRaider = new GameMothedInfo();
					// Guides use the same title, time and url keys as news items.
					if(!objRaider.isNull("title"))
						itemRaider.setRaider_title(objRaider.getString("title"));
				    if(!objRaider.isNull("time"))
				        itemRaider.setRaider_date(objRaider.getString("time"));
				    if(!objRaider.isNull("url"))
				        itemRaider.setRaider_url(objRaider.getString("url"));
				    raider_listItems.add(itemRaider);
				}
			}
			office.setRaiderList(raider_listItems);
		}
		return office;
	}
	
}
