/*
 * Static state for the floating window: the last app id, key and orientation passed to
 * showFloatWindow, whether the window is showing, and whether showing is allowed. showFloatWindow
 * shows it through the MGFloatView singleton only when showing is allowed and either isInit is
 * true or it is not already showing. cancelFloatWindow hides it only when it is showing, and
 * always leaves show false.
 */
package com.vellalin.mgutil;

import android.content.Context;

import com.vellalin.view.MGFloatView;

/**
 * 悬浮窗的状态(静态)
 */
public class FxUtil {

	private static String appId;

	private static String appKey;

	/** 游戏是否横屏(最近一次显示时传入) */
	private static boolean landscape;

	/** 悬浮窗是否正在显示 */
	private static boolean show = false;

	/** 是否允许显示悬浮窗 */
	private static boolean isDialpayFloatWindow = true;

	public static String getAppId() {
		return appId;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static boolean getLandscape() {
		return landscape;
	}

	public static boolean getShow() {
		return show;
	}

	/**
	 * 设置显示状态. 显示前设为false、隐藏前设为true, 下一次显示/隐藏就一定执行
	 */
	public static void setShow(boolean isShow) {
		show = isShow;
	}

	public static boolean getIsDialpayFloatWindow() {
		return isDialpayFloatWindow;
	}

	public static void setIsDialpayFloatWindow(boolean isDialpay) {
		isDialpayFloatWindow = isDialpay;
	}

	/**
	 * 显示悬浮窗
	 * @param activity 游戏界面
	 * @param isLandscape 是否横屏
	 * @param isInit 初始化时为true: 不看当前显示状态, 直接显示
	 */
	public static void showFloatWindow(Context activity, String appId, String appKey, boolean isLandscape,
			boolean isInit) {
		// Stored even when nothing ends up shown, so the getters always reflect the latest call.
		FxUtil.appId = appId;
		FxUtil.appKey = appKey;
		FxUtil.landscape = isLandscape;
		// 不允许显示时什么都不做
		if (isDialpayFloatWindow && (isInit || !show)) {
			MGFloatView.getInstance(activity).showToolTip();
			show = true;
		}
	}

	/**
	 * 隐藏悬浮窗
	 */
	public static void cancelFloatWindow(Context context) {
		if (show) {
			MGFloatView.getInstance(context).hideToolTip(context);
		}
		// Reset even when nothing was hidden, so the next showFloatWindow always goes ahead if
		// showing is allowed.
		show = false;
	}
}
