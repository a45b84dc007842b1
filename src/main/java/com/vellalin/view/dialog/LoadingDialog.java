/*
 * Wraps one AlertDialog used as a blocking loading indicator with an optional message. showLoading
 * creates the dialog on first use. hideLoading dismisses it and drops it, so the next show builds
 * a new one.
 */
package com.vellalin.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vellalin.utils.ResourceUtil;

public class LoadingDialog {
	private Context context;

	private AlertDialog mDialog;

	private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Home and search presses are consumed here; back is blocked by setCancelable(false)
			// instead.
			if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
			return false;
		}
	};

	public LoadingDialog(Context context) {
		this.context = context;
	}

	public void showLoading(String tips) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mDialog == null) {
			mDialog = new AlertDialog.Builder(context).create();
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnKeyListener(keyListener);
		}
		mDialog.show();

		// The custom layout is set after show because AlertDialog installs its own content when
		// first shown. With empty or null tips, the layout's default text stays.
		View view = inflater.inflate(ResourceUtil.getLayoutId(context, "mg_dialog"), null);
		if (!TextUtils.isEmpty(tips)) {
			TextView textView = (TextView) view.findViewById(ResourceUtil.getId(context, "mg_loading_process_dialog_textView"));
			textView.setText(tips);
		}
		mDialog.setContentView(view);
	}

	public void hideLoading() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	public boolean isShow() {
		if (mDialog != null) {
			return mDialog.isShowing();
		}
		return false;
	}

}
