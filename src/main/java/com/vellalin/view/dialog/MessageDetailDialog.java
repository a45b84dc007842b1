/*
 * Shows the title and body of one MessageInfo in a centred dialog that back presses and outside
 * touches cannot cancel. onCreate inflates the given layout into the container from getLL and
 * sizes that container's parent to the given dimensions. It also makes the layout's close button
 * dismiss the dialog.
 */
package com.vellalin.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellalin.task.VellalinTask;
import com.vellalin.to.MessageInfo;
import com.vellalin.utils.ResourceUtil;

public class MessageDetailDialog extends CustomBGDialogView {

	// 上下文
	private Context context;
	private TextView contentTv;
	private TextView titleTv;
	private int screenW;
	private int screenH;

	private int layout;
	private View closeView;
	private MessageInfo message;

	private VellalinTask mTask;

	public MessageDetailDialog(Context context, int theme, int layout,
			MessageInfo message, int screenH, int screenW) {
		super(context, theme);
		this.context = context;
		this.layout = layout;
		this.screenH = screenH;
		this.screenW = screenW;
		this.message = message;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		View view = View.inflate(context, layout, null);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		((RelativeLayout) getLL().getParent()).setLayoutParams(new LinearLayout.LayoutParams(screenW, screenH));
		getLL().addView(view);
		setBtnVisibility(false);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		// The layout must contain the ids float_title_message, float_message_content_tv and
		// close_btn, or the calls below throw NullPointerException.
		titleTv = (TextView)view.findViewById(ResourceUtil.getId(context, "float_title_message"));
		contentTv = (TextView) view.findViewById(ResourceUtil.getId(context, "float_message_content_tv"));
		closeView = view.findViewById(ResourceUtil.getId(context, "close_btn"));
		titleTv.setText(message.getTitle_name());
		contentTv.setText(message.getMessage_content());
		
		closeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessageDetailDialog.this.dismiss();
			}
		});
	}



}
