package com.vellalin.activity;

import com.vellalin.appserver.MGCallbackListener;

/**
 * 初始化回调
 */
public class MGInitActivity {

	/** 初始化回调, Vellalin.mgInit中设置 */
	public static MGCallbackListener callbackListener;
}
