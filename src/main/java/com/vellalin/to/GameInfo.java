/*
 * Holds one game's listing details and turns a server JSON reply into a list of them. parse reads
 * the reply's res_info into the static response_code and response_msg, then builds one GameInfo
 * per gameList entry, prefixing icon and image paths with the body's nginx_domi value. Instances
 * travel as Parcelables: the Parcel constructor reads the eight strings in exactly the order
 * writeToParcel writes them.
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
 * 游戏信息类
 */
public class GameInfo implements Parcelable {
		private String game_id;               //游戏id
		private String game_name;             //游戏名称
		private String game_type;             //游戏类型
		private String game_size;             //游戏大小
		private String game_descript;         //游戏描述      
		private String game_icon;             //游戏图标
		private String game_url;              //下载地址
		/**
		 * Comma-separated image URLs, each built by parse from a cycle_images path.
		 */
		private String game_images;           //游戏图片
		/**
		 * Static, so it holds the result of the latest parse call for all instances and is left
		 * unchanged when a reply has no res_info.
		 */
		public static String response_code;   //服务器相应码
		public static String response_msg;    //服务器相应信息
		
		
		
		/**
		 * 获取游戏图片
		 * @return the game_images
		 */
		public String getGame_images() {
			return game_images;
		}

		/**
		 * 设置游戏图片
		 * @param game_images the game_images to set
		 */
		public void setGame_images(String game_images) {
			this.game_images = game_images;
		}

		/**
		 * 获取游戏下载地址
		 * @return the game_url
		 */
		public String getGame_url() {
			return game_url;
		}

		/**
		 * 设置游戏下载地址
		 * @param game_url the game_url to set
		 */
		public void setGame_url(String game_url) {
			this.game_url = game_url;
		}

		/**
		 * 获取游戏id
		 * @return the game_id
		 */
		public String getGame_id() {
			return game_id;
		}
		
		/**
		 * 设置游戏id
		 * @param game_id the game_id to set
		 */
		public void setGame_id(String game_id) {
			this.game_id = game_id;
		}
		
		/**
		 * 获取游戏名称
		 * @return the game_name
		 */
		public String getGame_name() {
			return game_name;
		}
		
		/**
		 * 设置游戏名称
		 * @param game_name the game_name to set
		 */
		public void setGame_name(String game_name) {
			this.game_name = game_name;
		}
		
		/**
		 * 获取游戏类型
		 * @return the game_type
		 */
		public String getGame_type() {
			return game_type;
		}
		
		/**
		 * 设置游戏类型
		 * @param game_type the game_type to set
		 */
		public void setGame_type(String game_type) {
			this.game_type = game_type;
		}
		
		/**
		 * 获取游戏大小
		 * @return the game_size
		 */
		public String getGame_size() {
			return game_size;
		}
		
		/**
		 * 设置游戏大小
		 * @param game_size the game_size to set
		 */
		public void setGame_size(String game_size) {
			this.game_size = game_size;
		}
		
		/**
		 * 获取游戏描述
		 * @return the game_descript
		 */
		public String getGame_descript() {
			return game_descript;
		}
		
		/**
		 * 设置游戏描述
		 * @param game_descript the game_descript to set
		 */
		public void setGame_descript(String game_descript) {
			this.game_descript = game_descript;
		}
		
		/**
		 * 获取游戏icon
		 * @return the game_icon
		 */
		public String getGame_icon() {
			return game_icon;
		}
		
		/**
		 * 设置游戏icon
		 * @param game_icon the game_icon to set
		 */
		public void setGame_icon(String game_icon) {
			this.game_icon = game_icon;
		}
		
		/**
		 * Must read fields in the same order writeToParcel writes them; swapping two lines would
		 * assign each string to the wrong field without any error.
		 */
		public GameInfo(Parcel in) {  
            game_id = in.readString();
            game_name = in.readString();
            game_type = in.readString();
            game_size = in.readString();
            game_descript = in.readString();
            game_icon = in.readString();	
            game_url = in.readString();
            game_images = in.readString();
        } 
		
		public GameInfo() {  
        } 
		
		/**
		 * Nothing special such as a file descriptor is written, so the flags are 0.
		 */
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// This write order is the format that the Parcel constructor reads back.
			out.writeString(game_id);
			out.writeString(game_name);
			out.writeString(game_type);
			out.writeString(game_size);
			out.writeString(game_descript);
			out.writeString(game_icon);
			out.writeString(game_url);
			out.writeString(game_images);
		}
		
		public static final Parcelable.Creator<GameInfo> CREATOR = new Parcelable.Creator<GameInfo>() {

			@Override
			public GameInfo createFromParcel(Parcel in) {
				return new GameInfo(in);  
			}
			
			@Override
			public GameInfo[] newArray(int size) {
				throw new UnsupportedOperationException();
			}
			
		};

		/**
		 * 获取游戏信息
		 * @param ret
		 * @return
		 * @throws JSONException
		 */
		public static List<GameInfo> parse(String ret) throws JSONException {
			// Stays null when ret is empty or the body has no gameList, so callers must handle a
			// null result as well as an empty list.
			List<GameInfo> listItems = null;
			
			if(TextUtils.isEmpty(ret)) {
				
			}
			else {
				JSONObject jsonObject = new JSONObject(ret);
				// body and, below, nginx_domi are required: getJSONObject and getString throw
				// JSONException when either is missing.
				JSONObject bodyObject = jsonObject.getJSONObject("body");
				
				//取出返回信息中的额response_code和response_msg
				if(!jsonObject.isNull("res_info")){
					JSONObject retObject = jsonObject.getJSONObject("res_info");
					if(!retObject.isNull("response_code")){
						GameInfo.response_code = retObject.getString("response_code");
					}else{
						GameInfo.response_code = "";
					}
					if(!retObject.isNull("response_msg")){
						GameInfo.response_msg = retObject.getString("response_msg");
					}else{
						GameInfo.response_msg = "";
					}
				}
				
				//file server domin
				String url_pre = bodyObject.getString("nginx_domi");
				// An absent or JSON-null gameList gives a null result rather than an empty list.
				JSONArray gameListArray = bodyObject.isNull("gameList")?null:bodyObject.getJSONArray("gameList");
				if(gameListArray != null) {
					listItems = new ArrayList<GameInfo>();
					for(int i=0;i<gameListArray.length();i++){
						JSONObject obj = gameListArray.getJSONObject(i);
						GameInfo item = new GameInfo();
						// Each field is set only when its key is present and non-null in the
						// entry, leaving the rest null.
						if(!obj.isNull("_id"))
						    item.setGame_id(obj.getString("_id"));
						if(!obj.isNull("cp_game_name"))
						    item.setGame_name(obj.getString("cp_game_name"));
						if(!obj.isNull("cp_game_type_name"))
						    item.setGame_type(obj.getString("cp_game_type_name"));
						if(!obj.isNull("cycle_images")){
							// Each comma-separated path gets the url_pre prefix and the pieces are
							// joined again; with url_pre "P/" and cycle_images "a.jpg,b.jpg",
							// picStr becomes "P/a.jpg,P/b.jpg," and the substring call drops the
							// trailing comma.
							String[] pics=obj.getString("cycle_images").split(",");
							String picStr = "";
							if (pics != null && pics.length > 0) {
								for (int j = 0; j < pics.length; j++) {
									pics[j] = url_pre + pics[j];
									picStr += pics[j]+",";
								}
								picStr = picStr.substring(0, picStr.length() - 1);
							} else {
								picStr = obj.getString("cycle_images");
							}
							item.setGame_images(picStr);
						}
						
						if(!obj.isNull("cp_game_size"))
						    item.setGame_size(obj.getString("cp_game_size"));
						if(!obj.isNull("cp_game_introduction"))
						    item.setGame_descript(obj.getString("cp_game_introduction"));
						// Like the images, the icon path is joined to url_pre; download_url is
						// stored as given.
						if(!obj.isNull("game_icon"))
						    item.setGame_icon(url_pre+obj.getString("game_icon"));
						if(!obj.isNull("download_url"))
						    item.setGame_url(obj.getString("download_url"));
						listItems.add(item);
					}
				}
			}
			return listItems;
		}

		
}
