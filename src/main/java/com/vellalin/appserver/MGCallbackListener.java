/*
 * One callback reports an init outcome as a numeric code and a message.
 */
package com.vellalin.appserver;

/**
 * 初始化结果回调
 */
public interface MGCallbackListener {

	public void callback(int code, String msg);
}
