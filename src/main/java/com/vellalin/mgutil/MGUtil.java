/*
 * Static helpers the SDK uses around the user session and the host device. They count clicks into
 * the shared Constant.TotalFloatClick map, check and launch packages through PackageManager and
 * ActivityManager, and handle clipboard, SIM, keyboard and file chores. They also hand off a
 * successful login or registration. A server ResponseTo becomes either a Bundle of mg_prefix_*
 * strings or, through toUserTO, a UserTO row written by DatabaseUtil. The three DB methods differ
 * only in whether they insert, update, or update with insert as the fallback.
 */
package com.vellalin.mgutil;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.vellalin.db.DatabaseUtil;
import com.vellalin.mg.Constant;
import com.vellalin.to.ResponseTo;
import com.vellalin.to.UserTO;

import java.io.File;
import java.util.List;

/**
 * 蘑菇SDK工具类
 */
public class MGUtil {

	/**
	 * 统计悬浮窗点击, 每种类型记一次
	 * @param type 点击类型(type_1 ... type_21)
	 */
	public static void totalFloat(String type) {
		Object count = Constant.TotalFloatClick.get(type);
		// The first click of a type stores 1 and later ones add 1, so three calls with "type_3"
		// leave 3; the cast expects the map to hold only Integer values under these keys.
		Constant.TotalFloatClick.put(type, count == null ? 1 : (Integer) count + 1);
	}

	/**
	 * 应用是否已安装
	 */
	public static boolean checkAppExsist(Context context, String packageName) {
		try {
			// Only the lookup matters: a missing package throws NameNotFoundException, which
			// becomes false; flags 0 asks for no extra package details.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 应用是否正在运行
	 */
	public static boolean checkAppRunning(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 100 tasks and matches the package of each task's root activity, so a
		// package whose task falls past that count reads as not running.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 把正在运行的应用切到前台
	 */
	public static void diaplayAppFront(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// RESET_TASK_IF_NEEDED together with NEW_TASK brings an existing task of the package
		// forward; openApp below uses NEW_TASK alone.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(intent);
	}

	/**
	 * 打开应用
	 */
	public static void openApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// NEW_TASK is required when the context is not an Activity, because starting an activity
		// from another kind of context without it throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 复制到剪贴板
	 */
	public static void copyClip(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/**
	 * 是否插入了可用的SIM卡
	 */
	public static boolean checkSimExsist(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Any state other than SIM_STATE_READY, such as absent or PIN-locked, counts as no usable
		// card.
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideKeyboard(Activity activity, EditText edit) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	/**
	 * 登录/注册成功后的用户信息
	 * @param sig 加密后的密码
	 */
	public static Bundle saveInfoToBundle(ResponseTo responseTo, String appId, String sig) {
		Bundle bundle = new Bundle();
		bundle.putString("mg_prefix_mid", responseTo.mid);
		bundle.putString("mg_prefix_username", responseTo.username);
		bundle.putString("mg_prefix_nickname", responseTo.nickname);
		bundle.putString("mg_prefix_sig", sig);
		// 会话令牌
		bundle.putString("mg_prefix_scode", responseTo.verification_code);
		bundle.putString("mg_prefix_gameid", appId);
		// If this bundle is given to Util.sharedPreferencesSave, every String entry, "state"
		// included, is stored under its own key.
		bundle.putString("state", "success");
		return bundle;
	}

	/**
	 * 注册成功: 保存账号到数据库
	 */
	public static void saveInfoToDB(Context context, ResponseTo responseTo, String sig) {
		DatabaseUtil.getInstance(context).insertUser(toUserTO(responseTo, sig));
	}

	/**
	 * 登录成功: 更新账号, 没有时新增
	 */
	public static void updateOrInsertDB(Context context, ResponseTo responseTo, String sig) {
		UserTO user = toUserTO(responseTo, sig);
		DatabaseUtil db = DatabaseUtil.getInstance(context);
		// A return of zero from updateUser means no row matched this mid, so the user is inserted
		// instead; after a successful update the password is written by a separate call.
		if (db.updateUser(user) > 0) {
			db.updateUserPassword(user.mid, sig);
		} else {
			db.insertUser(user);
		}
	}

	/**
	 * 自动登录成功: 用服务器返回的信息更新账号
	 */
	public static void updateInfoToDB(Context context, ResponseTo responseTo) {
		// sig is null here, so the UserTO carries no password; what updateUser does with that null
		// field is decided inside DatabaseUtil.
		DatabaseUtil.getInstance(context).updateUser(toUserTO(responseTo, null));
	}

	private static UserTO toUserTO(ResponseTo responseTo, String sig) {
		UserTO user = new UserTO();
		// mid arrives as text and is parsed to long; a null or non-numeric mid throws
		// NumberFormatException before anything reaches the database.
		user.mid = Long.parseLong(responseTo.mid);
		user.userName = responseTo.username;
		user.password = sig;
		user.nickName = responseTo.nickname;
		user.mobile = responseTo.mobile;
		// Every conversion stamps the current time, so each save also records a login time.
		user.lastLoginTime = System.currentTimeMillis();
		return user;
	}

	/**
	 * 创建下载目录 <SD卡>/mogu/cache/
	 * @return 目录是否存在
	 */
	public static boolean isCreateDir() {
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/mogu/cache/");
		if (!dir.exists()) {
			// mkdirs also creates missing parents and returns false if the directory could not be
			// made; an existing directory returns true without touching the disk.
			return dir.mkdirs();
		}
		return true;
	}

	/**
	 * 删除文件
	 */
	public static void deleteFile(File file) {
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 视图是否已经加到窗口上
	 */
	public static boolean checkIsExsistFloatWindow(Context context, View view) {
		// A view that has been added to a window has a parent, so a non-null parent is the whole
		// test; context is not used.
		return view.getParent() != null;
	}
}
