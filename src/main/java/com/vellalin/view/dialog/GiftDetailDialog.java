/*
 * Shows one Gift inside the base dialog and lets the user claim it. onCreate inflates the given
 * layout into the content area, sizes it, and shows either the stored code or the claim button. A
 * click checks the network and starts GetGiftTask. Its background step posts mid and gift_id and
 * stores the returned code and message in fields. The listener then reads those fields on the main
 * thread to show the code or an alert.
 */
package com.vellalin.view.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.data.VellalinControl;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.task.TaskAdapter;
import com.vellalin.task.TaskListener;
import com.vellalin.task.TaskParams;
import com.vellalin.task.TaskResult;
import com.vellalin.task.VellalinTask;
import com.vellalin.to.Gift;
import com.vellalin.to.ResponseTo;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 礼包详情对话框, 未领取的礼包可在此领取
 */
public class GiftDetailDialog extends CustomBGDialogView {

	// 上下文
	private Context context;
	private TextView nameTv;
	private TextView descriptTv;
	private TextView countTv;
	private TextView codeTv;
	private View getView;
	private View closeView;
	private int screenW;
	private int screenH;

	private int layout;
	private Gift gift;

	private VellalinTask mTask;
	private String giftCode;
	private String error_msg;

	/**
	 * 参数顺序: 高在宽前
	 */
	public GiftDetailDialog(Context context, int theme, int layout,
			Gift gift, int screenH, int screenW) {
		super(context, theme);
		this.context = context;
		this.layout = layout;
		this.screenH = screenH;
		this.screenW = screenW;
		this.gift = gift;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		View view = View.inflate(context, layout, null);
		// Centers the window; the following line sizes the content's RelativeLayout parent to
		// screenW by screenH in pixels, using LinearLayout params, which must match that layout's
		// own parent type.
		getWindow().getAttributes().gravity = Gravity.CENTER;
		((RelativeLayout) getLL().getParent()).setLayoutParams(new LinearLayout.LayoutParams(screenW, screenH));
		getLL().addView(view);
		// The base ok button is hidden and back presses and outside touches do nothing, so only
		// close_btn dismisses this dialog.
		setBtnVisibility(false);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		nameTv = (TextView) view.findViewById(ResourceUtil.getId(context, "float_gift_name_tv"));
		descriptTv = (TextView) view.findViewById(ResourceUtil.getId(context, "float_gift_descript_tv"));
		countTv = (TextView) view.findViewById(ResourceUtil.getId(context, "float_gift_count_tv"));
		codeTv = (TextView) view.findViewById(ResourceUtil.getId(context, "float_gift_code_tv"));
		getView = view.findViewById(ResourceUtil.getId(context, "float_gift_get_btn"));
		closeView = view.findViewById(ResourceUtil.getId(context, "close_btn"));
		nameTv.setText(gift.getGift_name());
		descriptTv.setText(gift.getGift_descript());
		countTv.setText("剩余" + gift.getGift_count() + "个");
		// Only is_get equal to "true" counts as claimed; anything else, including null, shows the
		// claim button.
		if (isGet()) {
			showCode(gift.getGift_code());
		} else {
			codeTv.setVisibility(View.GONE);
			getView.setVisibility(View.VISIBLE);
		}

		getView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Util.checkNet(context)) {
					goGetGift();
				}
			}
		});
		closeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GiftDetailDialog.this.dismiss();
			}
		});
	}

	/**
	 * 用户是否已领取该礼包
	 */
	private boolean isGet() {
		return "true".equals(gift.getIs_get());
	}

	/**
	 * 显示礼包兑换码, 隐藏领取按钮
	 */
	private void showCode(String code) {
		codeTv.setText(code);
		codeTv.setVisibility(View.VISIBLE);
		getView.setVisibility(View.GONE);
	}

	protected void goGetGift() {
		// A tap while a claim is still running is ignored; a finished or never-started task is
		// replaced because an AsyncTask can execute only once.
		if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask = new GetGiftTask();
			mTask.setListener(tListener);
			mTask.execute();
		}
	}

	private TaskListener tListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "GetGiftTask";
		}

		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				// giftCode was set in the background step before OK was returned, and
				// onPostExecute runs after that step, so the new code is available here.
				showCode(giftCode);
				Util.alert(context, context.getResources().getString(
						ResourceUtil.getStringId(context, "float_gift_change_success_msg")));
			} else {
				// error_msg is null when the request threw or the reply had no message, and then
				// the timeout text is shown instead.
				Util.alert(context, error_msg != null ? error_msg : "服务器连接超时");
			}
		}
	};

	/**
	 * 后台领取礼包
	 */
	class GetGiftTask extends VellalinTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Cleared first so that a message from an earlier attempt is not shown for this one.
			error_msg = null;
			try {
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				// Reads the logged-in user from FloatApplication.user; if no user is set, the
				// resulting exception is caught below and the task returns FAILED.
				bodyMap.put("mid", String.valueOf(FloatApplication.user.mid));
				bodyMap.put("gift_id", gift.getGift_id());
				ResponseTo responseTo = VellalinControl.getInstance(context, FxUtil.getAppId(), FxUtil.getAppKey())
						.requestServer(Constant.FLOAT_MY_GIFT_URL, bodyMap);
				error_msg = responseTo.response_msg;
				// Only response code "000" is treated as success; any other code returns FAILED,
				// with the server's message kept in error_msg.
				if ("000".equals(responseTo.response_code)) {
					giftCode = responseTo.giftCode;
					return TaskResult.OK;
				} else {
					return TaskResult.FAILED;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
		}
	}

}
