/*
 * Shows and closes the SDK's standard progress dialog.
 */
package com.vellalin.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 进度框
 */
public class ProgressUtil {

	/**
	 * 显示进度框, 取消时回调listener
	 * @param context
	 * @param listener
	 * @return
	 */
	public static ProgressDialog show(Context context, DialogInterface.OnCancelListener listener) {
		// No title is set; the last three arguments make the dialog indeterminate and cancelable,
		// and a back-press cancel calls listener.
		return ProgressDialog.show(context, null, "正在处理,请稍候...", true, true, listener);
	}

	/**
	 * 关闭进度框
	 * @param dialog
	 */
	public static void dismiss(ProgressDialog dialog) {
		// Null or already closed dialogs are ignored, so dismiss can be called more than once.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
