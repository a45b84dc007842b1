/*
 * Holds one user message and parses the server's message-list reply. parse fills static state
 * shared across the app, namely response_code, response_msg and unread_count, and returns a list
 * of MessageInfo items. The unread count ends up recomputed from the returned entries rather than
 * taken from the server's no_read figure. Parcel support writes and reads the eight string fields
 * in one fixed order.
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
 * 用户消息信息类
 */
public class MessageInfo implements Parcelable {

	/**
	 * Static and written by every parse call; readers elsewhere see the value from the latest
	 * reply.
	 */
	public static int unread_count = 0;          //未读消息数量
	private String message_id;                    //消息id
	private String title_name;                    //标题名称
	private String message_content;               //消息内容
	/**
	 * Kept as text; parse stores "false" when the server omits it or sends an empty string.
	 */
	private String is_read;						               //是否已读
	private String send_date;                     //发送时间
	/**
	 * Parcelled like the other fields, but parse never sets it.
	 */
	private String accept_date;
	private String read_date;                     //已读时间
	private String message_type;                  //消息类型
	/**
	 * Assigned by MessageThread from each message fetch.
	 */
	public static List<MessageInfo> messageList;  //消息列表
	public static String response_code;           //服务器相应码
	public static String response_msg;            //服务器相应信息
	
	
	/**
	 * 获取消息id
	 * @return the message_id
	 */
	public String getMessage_id() {
		return message_id;
	}
	
	/**
	 * 设置消息id
	 * @param message_id the message_id to set
	 */
	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}
	
	/**
	 * 获取标题名称
	 * @return the title_name
	 */
	public String getTitle_name() {
		return title_name;
	}

	/**
	 * 设置标题名称
	 * @param title_name the title_name to set
	 */
	public void setTitle_name(String title_name) {
		this.title_name = title_name;
	}

	/**
	 * 获取消息内容
	 * @return the message_content
	 */
	public String getMessage_content() {
		return message_content;
	}

	/**
	 * 设置消息内容
	 * @param message_content the message_content to set
	 */
	public void setMessage_content(String message_content) {
		this.message_content = message_content;
	}

	/**
	 * 消息是否已读
	 * @return the is_read
	 */
	public String getIs_read() {
		return is_read;
	}
	
	/**
	 * 消息是否已读
	 * @param is_read the is_read to set
	 */
	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	/**
	 * 获取消息类型
	 * @return the message_type
	 */
	public String getMessage_type() {
		return message_type;
	}

	/**
	 * 设置消息类型
	 * @param message_type the message_type to set
	 */
	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	/**
	 * 获取消息发送时间
	 * @return the send_date
	 */
	public String getSend_date() {
		return send_date;
	}
	
	/**
	 * 设置消息发送时间
	 * @param send_date the send_date to set
	 */
	public void setSend_date(String send_date) {
		this.send_date = send_date;
	}
	
	public String getAccept_date() {
		return accept_date;
	}

	public void setAccept_date(String accept_date) {
		this.accept_date = accept_date;
	}

	/**
	 * 获取消息已读时间
	 * @return the read_date
	 */
	public String getRead_date() {
		return read_date;
	}
	
	/**
	 * 设置消息已读时间
	 * @param read_date the read_date to set
	 */
	public void setRead_date(String read_date) {
		this.read_date = read_date;
	}

	/**
	 * Reads in exactly the order writeToParcel writes, which differs from declaration order; both
	 * must change together.
	 */
	public MessageInfo(Parcel in) {  
        message_id = in.readString();
        message_content = in.readString();
        title_name = in.readString();
        is_read = in.readString();	
        read_date = in.readString();
        send_date = in.readString();
        accept_date = in.readString();
        message_type = in.readString();
    } 
	
	public MessageInfo() {  
    } 
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(message_id);
		out.writeString(message_content);
		out.writeString(title_name);
		out.writeString(is_read);
		out.writeString(read_date);
		out.writeString(send_date);
		out.writeString(accept_date);
		out.writeString(message_type); 
	}
	
	public static final Parcelable.Creator<MessageInfo> CREATOR = new Parcelable.Creator<MessageInfo>() {

		@Override
		public MessageInfo createFromParcel(Parcel in) {
			return new MessageInfo(in);  
		}
		
		@Override
		public MessageInfo[] newArray(int size) {
			throw new UnsupportedOperationException();
		}
		
	};

	public static List<MessageInfo> parse(String ret) throws JSONException {

		// Returns null only for an empty or null ret; any non-empty reply that parses yields a
		// list, possibly empty.
		List<MessageInfo> listItems = null;
		
		if(TextUtils.isEmpty(ret)) {
			
		}
		else {
			JSONObject jsonObject = new JSONObject(ret);
		    // A missing body throws JSONException; res_info is optional and, when absent, leaves
		    // the previous static codes in place.
		    JSONObject bodyObject = jsonObject.getJSONObject("body");
		    
		    //取出返回信息中的额response_code和response_msg
		    if(!jsonObject.isNull("res_info")){
				JSONObject retObject = jsonObject.getJSONObject("res_info");
				if(!retObject.isNull("response_code")){
					MessageInfo.response_code = retObject.getString("response_code");
				}else{
					MessageInfo.response_code = "";
				}
				if(!retObject.isNull("response_msg")){
					MessageInfo.response_msg = retObject.getString("response_msg");
				}else{
					MessageInfo.response_msg = "";
				}
			}
		    
		    // This server count is provisional: it is replaced below by the number of unread
		    // entries in messageList.
		    if(!bodyObject.isNull("no_read")){
		    	MessageInfo.unread_count = bodyObject.getInt("no_read");
			}else{
				MessageInfo.unread_count = 0;
			}
		    
		    JSONArray messageListArray = null;
			if(!bodyObject.isNull("messageList")){
				messageListArray = bodyObject.getJSONArray("messageList");
			}else{
				// A missing list is treated as empty, which gives an empty result and sets
				// unread_count to 0.
				messageListArray = new JSONArray();
			}
			
		    if(messageListArray != null) {
		    	int unread_count_user = 0;
			    listItems = new ArrayList<MessageInfo>();
			    
			    for(int i=0;i<messageListArray.length();i++){
				   JSONObject obj = messageListArray.getJSONObject(i);
				   MessageInfo item = new MessageInfo();
				   if(!obj.isNull("message_code"))
					   item.setMessage_id(obj.getString("message_code"));
				   if(!obj.isNull("message"))
					   item.setMessage_content(obj.getString("message"));
				   // message_date is cut to its first 10 characters for display; shorter values
				   // are kept whole.
				   if(!obj.isNull("message_date")){
					   //截取显示时间字段
					   if(obj.getString("message_date").length()>10)
						    item.setSend_date(obj.getString("message_date").substring(0,10));
					   else
						    item.setSend_date(obj.getString("message_date"));
				   }
					   
				   if(!obj.isNull("message_title"))
				       item.setTitle_name(obj.getString("message_title"));
				   
				   // An entry counts as unread unless is_read parses as true, ignoring case; for
				   // example values "true", "FALSE" and a missing field give a count of 2.
				   if(!obj.isNull("is_read") && !"".equals(obj.getString("is_read"))){
					   item.setIs_read(obj.getString("is_read"));
					   if(!Boolean.parseBoolean(obj.getString("is_read")))
						   unread_count_user++;
				   }else{
					   item.setIs_read("false");
					   unread_count_user++;
				   }
				   
				   listItems.add(item);
			    }
			    
			    // Replaces the server's no_read with the counted value whenever they differ, which
			    // has the same effect as assigning it every time.
			    if(unread_count!=unread_count_user){
			    	unread_count = unread_count_user;
			    }
		    }
		 
		}
		return listItems;
	}

	
}
