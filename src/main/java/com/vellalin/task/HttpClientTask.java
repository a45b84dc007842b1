/*
 * Performs one HTTP request in the background for the HttpTask framework: _doInBackground flattens
 * every key of every TaskParams argument into one map, sends it to the url given at construction
 * through VellalinControl, and returns the server's reply as a string.
 */
package com.vellalin.task;

import android.content.Context;
import android.util.Log;

import com.vellalin.data.VellalinControl;

import java.util.HashMap;
import java.util.Map;

/**
 * http相关请求的任务处理类
 */
public class HttpClientTask extends HttpTask {

	private String url;
	private String appId;
	private String appKey;
	private Context context;
	

	/**
	 * 构造方法
	 * @param url
	 * @param taskListener
	 */
	public HttpClientTask(Context context,String appId,String appKey,String url, HttpTaskListener taskListener) {
		super(taskListener);
		this.context = context;
		this.appId = appId;
		this.appKey = appKey;
		this.url = url;
	}


	@Override
	protected String _doInBackground(TaskParams... params) {
		String ret = "";
		try {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			// Null or empty params give an empty map; a key repeated across params keeps the value
			// from the last one.
			if(params!=null && params.length>0){
				for(int i=0;i<params.length;i++){
					String[] keys = params[i].getKeys();
					for(int j=0;j<keys.length;j++){
						paramMap.put(keys[j], params[i].get(keys[j]));
					}
				}
			}
			ret = VellalinControl.getInstance(context,appId,appKey).requestServerForString(url, paramMap);
		
		} catch (Exception e) {
			if (e != null && e.getMessage() != null) {
				System.out.println(e.getMessage());
				Log.e("MG_HTTP_ERROR", "蘑菇连接服务器异常:" + e.getMessage());
			} else {
				Log.e("MG_HTTP_ERROR", "蘑菇连接服务器异常");
			}
		}
       
		return ret;

	}

}
