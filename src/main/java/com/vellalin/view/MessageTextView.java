/*
 * TextView subclass with only the constructor used for XML inflation, so it can be declared in
 * layouts but not created from a Context alone.
 */
package com.vellalin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 公告栏文本(mg_message_tv), 由BaseActivity轮换显示公告
 */
public class MessageTextView extends TextView {

	public MessageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
