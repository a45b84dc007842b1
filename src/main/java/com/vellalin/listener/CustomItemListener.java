/*
 * Callback receiving item selection results as a map, or an error message.
 */
package com.vellalin.listener;

import java.util.Map;

/**
 * 
 * 描述：处理item点击事件或者item子控件点击事件
 */
public interface CustomItemListener {
	
	public void OnComplement(Map<String, Object> resultMap);
	
	public void OnError(String errorMsg);
}
