/*
 * Builds a dialog from the float_ui_custom_bg_dialog layout, whose ok button dismisses it.
 * Subclasses add their views to the area returned by getLL and may hide the button row.
 */
package com.vellalin.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.vellalin.utils.ResourceUtil;

/**
 * 自定义背景对话框, 子类把内容加入getLL()
 */
public class CustomBGDialogView extends Dialog {

	// 内容区, 其父布局为RelativeLayout
	private LinearLayout contentLay;
	// 按钮区
	private View btnLay;

	public CustomBGDialogView(Context context, int theme) {
		super(context, theme);
		// setContentView has to run first because the lookups below search its views; a layout
		// lacking float_custom_bg_ok_btn makes this constructor throw.
		setContentView(ResourceUtil.getLayoutId(context, "float_ui_custom_bg_dialog"));
		contentLay = (LinearLayout) findViewById(ResourceUtil.getId(context, "float_custom_bg_content_lay"));
		btnLay = findViewById(ResourceUtil.getId(context, "float_custom_bg_btn_lay"));
		findViewById(ResourceUtil.getId(context, "float_custom_bg_ok_btn")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomBGDialogView.this.dismiss();
			}
		});
	}

	public LinearLayout getLL() {
		return contentLay;
	}

	/**
	 * 显示或隐藏对话框按钮
	 */
	public void setBtnVisibility(boolean visible) {
		btnLay.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

}
