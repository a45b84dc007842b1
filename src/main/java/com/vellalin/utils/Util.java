/*
 * Shared SDK helpers for messages, network checks, saved login values, foreground and version
 * queries, and md5. alert looks through ContextWrapper layers for a live Activity to show a dialog
 * and falls back to a Toast. All preference methods go through getPreferences, so they read and
 * write the same private file.
 */
package com.vellalin.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import java.util.List;

/**
 * SDK通用工具
 */
public class Util {

	/** 保存登录信息(mg_prefix_*)的SharedPreferences文件 */
	private static final String PREFERENCES_NAME = "mg_prefix_save";

	/**
	 * 提示框(确定按钮). 找不到Activity时(如getBaseContext()), 以Toast显示
	 * @param context
	 * @param msg
	 */
	public static void alert(Context context, String msg) {
		Context ctx = context;
		// Unwraps layer by layer, e.g. a ContextThemeWrapper around an Activity, until it reaches
		// an Activity or a context that is not a wrapper; an Application ends the loop without
		// finding an Activity.
		while (!(ctx instanceof Activity) && ctx instanceof ContextWrapper) {
			ctx = ((ContextWrapper) ctx).getBaseContext();
		}
		// Showing a dialog on a finishing Activity can fail for lack of a valid window, so that
		// case also takes the Toast path, which uses the original context.
		if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
			new AlertDialog.Builder(ctx)
					.setTitle("提示")
					.setMessage(msg)
					.setPositiveButton("确定", null)
					.show();
		} else {
			showToast(context, msg);
		}
	}

	/**
	 * Toast提示
	 */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 检查网络是否连接, 未连接时提示用户
	 * @param context
	 * @return
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated as no network instead of throwing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		showToast(context, "网络异常,请检查网络设置.");
		return false;
	}

	/**
	 * 读取保存的值, 没有时返回""
	 */
	public static String getValueFromSharedPreferencesSave(String key, Context context) {
		return getPreferences(context).getString(key, "");
	}

	/**
	 * 保存一个值
	 */
	public static void setValueFromSharedPreferences(String key, String value, Context context) {
		// commit writes synchronously; its success result is not used.
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * 把bundle中的字符串按各自的key保存
	 */
	public static void sharedPreferencesSave(Bundle bundle, Context context) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			// Values that are not Strings are skipped, so numbers or booleans in the bundle are
			// not saved.
			if (value instanceof String) {
				editor.putString(key, (String) value);
			}
		}
		editor.commit();
	}

	/**
	 * 清除保存的登录信息
	 */
	public static void clearFormSharedPreferences(Context context) {
		// clear empties the whole mg_prefix_save file, whatever keys it holds.
		getPreferences(context).edit().clear().commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 应用是否在前台
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Matches only the process named after the package, so other processes of the same app
			// are not considered.
			if (packageName.equals(process.processName)
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * SDK版本号
	 */
	public static String getVellalinSDKVersion(Context context) {
		// If mg_sdk_version does not exist, the id is 0 and getString throws
		// Resources.NotFoundException.
		return context.getString(ResourceUtil.getStringId(context, "mg_sdk_version"));
	}

	/**
	 * 渠道号与广告号, 格式 "渠道|广告"
	 */
	public static String getChannel(Context context) {
		return context.getString(ResourceUtil.getStringId(context, "channel_code"));
	}

	/**
	 * 应用的版本名称
	 */
	public static String getAPkVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * MD5, 与MD5.toMD5相同
	 */
	public static String md5(String str) {
		return MD5.toMD5(str);
	}
}
