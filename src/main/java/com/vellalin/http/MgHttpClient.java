/*
 * Sends a form-encoded POST and returns the response body as a string, or null for any non-200
 * status or any exception. The body always begins with app_id, followed by each bodyMap entry, all
 * URL-encoded in UTF-8. A session id saved under the shared-preferences key mg_prefix_scode, if
 * present, is sent as the JSESSIONID cookie. Each call opens one connection and always disconnects
 * it in finally.
 */
package com.vellalin.http;

import android.content.Context;
import android.text.TextUtils;

import com.vellalin.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 与SDK服务器通信: 表单POST(UTF-8), 附带app_id及会话cookie JSESSIONID
 */
public class MgHttpClient {

	/**
	 * In milliseconds; the connect and read limits are each 20 seconds.
	 */
	private static final int TIMEOUT = 20000;

	private Context context;
	private String appId;

	/**
	 * @param context
	 * @param appId
	 * @param appKey 不参与请求
	 */
	public MgHttpClient(Context context, String appId, String appKey) {
		this.context = context;
		this.appId = appId;
	}

	/**
	 * POST请求
	 * @param url     地址
	 * @param bodyMap 参数
	 * @return 返回内容, 请求失败时为null
	 */
	public String doPost(String url, Map<String, Object> bodyMap) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// A null appId is sent as an empty value. Encoding turns spaces into plus signs, e.g.
			// "a b" is sent as app_id=a+b.
			body.append("app_id=").append(URLEncoder.encode(appId == null ? "" : appId, "UTF-8"));
			if (bodyMap != null) {
				for (Map.Entry<String, Object> entry : bodyMap.entrySet()) {
					body.append('&').append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
					// A null value still sends its key with nothing after '=', e.g. an entry x
					// mapped to null adds &x=.
					if (entry.getValue() != null) {
						body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
					}
				}
			}
			byte[] data = body.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			String scode = Util.getValueFromSharedPreferencesSave("mg_prefix_scode", context);
			if (!TextUtils.isEmpty(scode)) {
				conn.setRequestProperty("Cookie", "JSESSIONID=" + scode);
			}
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();

			// The body of a non-200 reply is never read; only HTTP 200 returns text.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int len;
			while ((len = in.read(b)) != -1) {
				buffer.write(b, 0, len);
			}
			in.close();
			return buffer.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
