package com.vellalin.mg;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * 蘑菇Application<br>
 * 提供 mgCreate(), mgAttachBaseContext() 两个方法.<br>
 *
 */
public class VellalinApplication extends Application {

	/** TAG名称 */
	private final String TAG = "VellaLin_Demo";

	/**
	 * 对应Application的onCreate.
	 */
	public void mgCreate() {
		// Meant to be called from the matching Application onCreate; it only logs.
		Log.v(TAG, "蘑菇应用创建函数");
	}

	/**
	 * 对应Application的attachBaseContext.
	 * @param base
	 *            :Context对象
	 */
	public void mgAttachBaseContext(Context base) {
		// Meant to be called from attachBaseContext; it only logs.
		Log.v(TAG, "蘑菇应用附加函数");
	}
}
