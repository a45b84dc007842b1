/*
 * Wraps every SDK server call behind one shared instance. It picks a test or production host once
 * from a string resource. Each method then appends an endpoint path to that host, POSTs the body
 * map through MgHttpClient, and either parses the reply into a transfer object or hands back the
 * raw text. An empty or missing reply becomes null rather than an exception, so callers must
 * null-check every result, while parse errors still propagate as JSONException.
 */
package com.vellalin.data;

import android.content.Context;
import android.text.TextUtils;

import com.vellalin.http.MgHttpClient;
import com.vellalin.to.GameInfo;
import com.vellalin.to.Gift;
import com.vellalin.to.MessageInfo;
import com.vellalin.to.OfficeInfo;
import com.vellalin.to.ResponseTo;
import com.vellalin.to.ServerInfo;
import com.vellalin.to.VerInfoTo;
import com.vellalin.utils.ResourceUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class VellalinControl {
	/**
	 * Lazily created by getInstance and kept for the life of the process.
	 */
	private static VellalinControl vellalinControl;
	private  MgHttpClient httpClient;
	/**
	 * Host prefix for every request, fixed in the constructor; endpoint paths such as those in
	 * Constant must begin with a slash because nothing is inserted between host and path.
	 */
	private  String BASE_URL;
	
	public VellalinControl(Context context,String appId,String appKey){
		
		// The mode comes from the app's string resource named mg_debug_mode: exactly "1" selects
		// the test host, and any other value selects the production host.
		if("1".equals(context.getString(ResourceUtil.getStringId(context, "mg_debug_mode")))){
			BASE_URL = "http://test.gamesdk.example:8080";//测试地址
		}else {
			BASE_URL = "https://app.gamesdk.example:8080";//正式地址
		}
		
		httpClient = new MgHttpClient(context,appId,appKey);
	}
	/**
	 * The first caller's context, appId and appKey win; arguments of later calls are ignored, so
	 * the test/production choice cannot change after the first call.
	 */
	public static VellalinControl getInstance(Context context,String appId,String appKey){
		if(vellalinControl == null){
			vellalinControl = new VellalinControl(context,appId,appKey);
		}
		return vellalinControl;
	}
	
	/***
	 * 用户登录
	 * @return
	 * */
	public  ResponseTo login(String URL,Map<String, Object> bodyMap) throws JSONException, UnsupportedEncodingException{
		
		// For example, in production mode with Constant.MEMBER_LOGIN_URL the request goes to the
		// production host followed directly by /vellalin2/gameUser/login.json.
		String retString = httpClient.doPost(BASE_URL+URL, bodyMap);
		System.out.println("loginJson:"+retString);
		// TextUtils.isEmpty treats both null and a zero-length reply as empty, so either yields
		// null instead of a ResponseTo.
		return !TextUtils.isEmpty(retString)?new ResponseTo(retString):null;
	}
	/***
	 * 获取游戏消息列表
	 * @return
	 * */
	public  List<MessageInfo> message(String URL,Map<String, Object> bodyMap) throws JSONException, UnsupportedEncodingException{
		
		String retString = httpClient.doPost(BASE_URL+URL, bodyMap);
		System.out.println("messageJson:"+retString);
		return  !TextUtils.isEmpty(retString)?MessageInfo.parse(retString):null;
	}
	/***
	 * 发送统计数据
	 * @return
	 * */
	public  List<MessageInfo> total(String URL,Map<String, Object> bodyMap) throws JSONException, UnsupportedEncodingException{
		
		String retString =httpClient.doPost(BASE_URL+URL, bodyMap);
		System.out.println("totalJson:"+retString);
		// The reply is only printed; this method always returns null whatever the server sends.
		return  null;
	}
	/***
	 * 请求服务器，返回解析后的结果
	 * @return
	 * */
	public  ResponseTo requestServer(String URL,Map<String, Object> bodyMap) throws JSONException, UnsupportedEncodingException{
		
		String retString = httpClient.doPost(BASE_URL+URL, bodyMap);
		System.out.println("request:"+retString);
		return  !TextUtils.isEmpty(retString)?new ResponseTo(retString):null;
	}
	/***
	 * 请求服务器，返回原始字符串
	 * @return
	 * */
	public  String requestServerForString(String URL,Map<String, Object> bodyMap) throws JSONException, UnsupportedEncodingException{
		
		String retString = httpClient.doPost(BASE_URL+URL, bodyMap);
		System.out.println("request:"+retString);
		// Unlike requestServer, no parsing happens here, so malformed JSON cannot throw; the
		// caller gets the text or null.
		return   !TextUtils.isEmpty(retString)?retString:null;
	}
	
	
	/***
	 * 获取官方资询
	 * @return
	 * */
	public  OfficeInfo office(String URL,Map<String, Object> bodyMap) throws JSONException, UnsupportedEncodingException{
		// Stays null when the reply is empty, and that null is what the caller receives.
		OfficeInfo officeInfo = null;
		String retString = httpClient.doPost(BASE_URL+URL, bodyMap);
		System.out.println("request:"+retString);
		if(!TextUtils.isEmpty(retString)){
			officeInfo = OfficeInfo.parse(retString);
		}
		
		return  officeInfo;
	}
	/***
	 * 获取服务器数据列表
	 * @return
	 * */
	public  List<ServerInfo> serverList(String URL,Map<String, Object> bodyMap) throws JSONException, UnsupportedEncodingException{
		List<ServerInfo> listItems = null;
		String retString = httpClient.doPost(BASE_URL+URL, bodyMap);
		System.out.println("request:"+retString);
		if(!TextUtils.isEmpty(retString)){
			listItems = ServerInfo.parse(retString);
		}
		return   listItems;
	}
	/***
	 * 获取礼品列表信息
	 * @return
	 * */
	public  List<Gift> giftList(String URL,Map<String, Object> bodyMap) throws JSONException, UnsupportedEncodingException{
		List<Gift> listItems = null;
		String retString = httpClient.doPost(BASE_URL+URL, bodyMap);
		System.out.println("request:"+retString);
		if(!TextUtils.isEmpty(retString)){
			listItems = Gift.parse(retString);
		}
		return   listItems;
	}
	/***
	 * 获取更多游戏
	 * @return
	 * */
	public  List<GameInfo> gameList(String URL,Map<String, Object> bodyMap) throws JSONException, UnsupportedEncodingException{
		List<GameInfo> listItems = null;
		String retString = httpClient.doPost(BASE_URL+URL, bodyMap);
		System.out.println("request:"+retString);
		if(!TextUtils.isEmpty(retString)){
			listItems = GameInfo.parse(retString);
		}
		return   listItems;
	}
	
	
	/***
	 * 用户注册
	 * @return
	 * */
	public  ResponseTo register(String URL,Map<String, Object> bodyMap) throws JSONException, UnsupportedEncodingException{
		
		String retString = httpClient.doPost(BASE_URL+URL, bodyMap);
		return   !TextUtils.isEmpty(retString)?new ResponseTo(retString):null;
	}
	
	/***
	 * 用户登出
	 * @return
	 * */
	public  ResponseTo logout(String URL,Map<String, Object> bodyMap) throws JSONException{
		// Declares only JSONException; the same null-on-empty rule as login applies.
		String retString = httpClient.doPost(BASE_URL+URL, bodyMap);
		return   !TextUtils.isEmpty(retString)?new ResponseTo(retString):null;
	}
	/***
	 * 广告激活检查
	 * @return
	 * */
	public  ResponseTo adCheck(String URL,Map<String, Object> bodyMap) throws JSONException{
		String retString = httpClient.doPost(BASE_URL+URL, bodyMap);
		return   !TextUtils.isEmpty(retString)?new ResponseTo(retString):null;
	}
	
	public void fetchServerId(String URL,Map<String, Object> bodyMap){
		// The reply is discarded, so the caller learns nothing about success or failure.
		httpClient.doPost(BASE_URL+URL, bodyMap);
	}
	
	

	/**
	 *检查SDK是否有版本升级
	 * @param URL	接口地址
	 * @return
	 */
	public VerInfoTo checkVersionUpdate(String URL) throws JSONException {
		// Sends an empty body map, so no parameters accompany the version check.
		String retString = httpClient.doPost(BASE_URL+URL,new HashMap<String, Object>());
		System.out.println("version:"+retString);
		return  !TextUtils.isEmpty(retString)?VerInfoTo.parse(retString):null;
	}


	
}
