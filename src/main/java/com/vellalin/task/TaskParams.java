/*
 * String-keyed argument map for tasks; get returns null for an absent key, and getKeys returns a
 * new array of the keys in no fixed order.
 */
package com.vellalin.task;

import java.util.HashMap;

/**
 * 异步任务参数
 */
public class TaskParams {

	private HashMap<String, Object> params = new HashMap<String, Object>();

	public void put(String key, Object value) {
		params.put(key, value);
	}

	public Object get(String key) {
		return params.get(key);
	}

	public String[] getKeys() {
		return params.keySet().toArray(new String[0]);
	}
}
