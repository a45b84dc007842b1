package com.vellalin.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游戏攻略信息类
 */
public class GameMothedInfo implements Parcelable {
	
	private String raider_date;       //日期
	private String raider_url;        //攻略url
	private String raider_title;      //攻略标题
	/**
	 * Static, so shared by all instances of this class.
	 */
	public static String response_code;  //服务器相应码
	public static String response_msg;   //服务器相应信息
	
	
	/**
	 * 获取攻略标题
	 * @return the raider_title
	 */
	public String getRaider_title() {
		return raider_title;
	}

	/**
	 * 设置攻略标题
	 * @param raider_title the raider_title to set
	 */
	public void setRaider_title(String raider_title) {
		this.raider_title = raider_title;
	}

	/**
	 * 获取攻略url
	 * @return the raider_url
	 */
	public String getRaider_url() {
		return raider_url;
	}

	/**
	 * 设置攻略url
	 * @param raider_url the raider_url to set
	 */
	public void setRaider_url(String raider_url) {
		this.raider_url = raider_url;
	}
	
	/**
	 * 获取攻略日期
	 * @return the raider_date
	 */
	public String getRaider_date() {
		return raider_date;
	}

	/**
	 * 设置攻略日期
	 * @param raider_date the raider_date to set
	 */
	public void setRaider_date(String raider_date) {
		this.raider_date = raider_date;
	}

	public GameMothedInfo(Parcel in) {    
        // Order is title, url, date, unlike the field order. It must match writeToParcel exactly.
        raider_title = in.readString();
        raider_url = in.readString();
        raider_date = in.readString();
    } 
	
	public GameMothedInfo() {  
    } 

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Write order mirrors the Parcel constructor. A new field must take the same position in
		// both.
		out.writeString(raider_title);
		out.writeString(raider_url);
		out.writeString(raider_date);
	}
	
	public static final Parcelable.Creator<GameMothedInfo> CREATOR = new Parcelable.Creator<GameMothedInfo>() {

		@Override
		public GameMothedInfo createFromParcel(Parcel in) {
			return new GameMothedInfo(in);  
		}
		
		@Override
		public GameMothedInfo[] newArray(int size) {
			// Any call to newArray throws, so no GameMothedInfo array is built through this
			// creator.
			throw new UnsupportedOperationException();
		}
		
	};

	
	
}
