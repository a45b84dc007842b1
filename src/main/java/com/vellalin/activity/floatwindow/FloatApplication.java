/*
 * Holds the logged-in user in a static field, plus a lazily created singleton that records opened
 * float-window activities so that exit can finish them all and empty the list.
 */
package com.vellalin.activity.floatwindow;

import android.app.Activity;

import com.vellalin.to.UserTO;

import java.util.LinkedList;
import java.util.List;

/**
 * 悬浮窗界面管理, 保存当前登录用户
 */
public class FloatApplication {

	/** 当前登录的用户, 登出后为null */
	public static UserTO user;

	private static FloatApplication instance;

	private List<Activity> activityList = new LinkedList<Activity>();

	private FloatApplication() {
	}

	public static FloatApplication getInstance() {
		// Creates the instance on the first call, without locking.
		if (instance == null) {
			instance = new FloatApplication();
		}
		return instance;
	}

	/**
	 * 记录打开的悬浮窗界面
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public List<Activity> getActivityList() {
		return activityList;
	}

	/**
	 * 关闭所有悬浮窗界面
	 * @param isExit 调用处都传false, 只关闭界面
	 */
	public void exit(boolean isExit) {
		// Finishes every recorded activity, then clears the list so a later exit does not finish
		// them again.
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
