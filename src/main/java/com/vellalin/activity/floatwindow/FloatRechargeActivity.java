/*
 * Shows the floating-window wallet screen with the signed-in user's account name. onCreate
 * requests an orientation from FxUtil.getLandscape, inflates a layout looked up by name through
 * ResourceUtil, and registers the activity with FloatApplication. It then fills the title and
 * account views and asks BaseActivity to load the notice, body and close parts. receiveBurse
 * starts a background ReceiveBurseTask, which posts the user id and a message code to the server;
 * at most one such task runs at a time.
 */
package com.vellalin.activity.floatwindow;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.vellalin.activity.BaseActivity;
import com.vellalin.data.VellalinControl;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.task.VellalinTask;
import com.vellalin.task.TaskAdapter;
import com.vellalin.task.TaskListener;
import com.vellalin.task.TaskParams;
import com.vellalin.task.TaskResult;
import com.vellalin.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public class FloatRechargeActivity extends BaseActivity {
	private Context context;
	private TextView accountTv;
	private TextView titleTv;
	private TextView burseTv;
	
	private VellalinTask mTask;
	
	/**
	 * The completion callback leaves the screen untouched, so the OK and FAILED results of
	 * ReceiveBurseTask are never shown to the user.
	 */
	private TaskListener tListener = new TaskAdapter() {
		
		@Override
		public String getName() {
			return "ReadMessageTask";
		}
		
		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(FxUtil.getLandscape()?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//动态配置横竖屏
		setContentView(ResourceUtil.getLayoutId(this, "float_recharge_at"));
		FloatApplication.getInstance().addActivity(this);
		context = this;
		
		// initView must follow setContentView, because findViewById can only find views once the
		// layout is inflated.
		initView();
		
		loadingNoticeInfo();
		loadingBodyWindow(FxUtil.getLandscape());
		loadingCloseWindow();
	}
	
	private void initView() {
		accountTv = (TextView) findViewById(ResourceUtil.getId(this, "float_user_account"));
		titleTv = (TextView) findViewById(ResourceUtil.getId(this, "tv_title_back"));
		burseTv = (TextView) findViewById(ResourceUtil.getId(this, "float_burse_tv"));
		
		titleTv.setText(getResources().getString(ResourceUtil.getStringId(this, "float_title_my_burse")));
		// Reads FloatApplication.user directly, so the user must be set before this screen opens.
		accountTv.setText(FloatApplication.user.userName);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 设置接收到游戏编号的消息已读
	 * @param messageCode
	 */
	protected void receiveBurse(final String messageCode) {
		// A call made while the previous task is RUNNING is dropped together with its message
		// code; a new task starts only when there is no task or the last one is pending or
		// finished.
		if (mTask == null
				|| mTask.getStatus() != AsyncTask.Status.RUNNING) {
			TaskParams params = new TaskParams();
			params.put("message_code", messageCode);
			mTask = new ReceiveBurseTask();
			mTask.setListener(tListener);
			mTask.execute(params);
		}
	}

	class ReceiveBurseTask extends VellalinTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result = null;
			try {
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				// The numeric user id is sent as a string under game_user_id.
				bodyMap.put("game_user_id", String.valueOf(FloatApplication.user.mid));
				bodyMap.put("message_code", params[0].get("message_code"));
				VellalinControl mControl = VellalinControl.getInstance(context, FxUtil.getAppId(), 
						FxUtil.getAppKey());
				mControl.requestServer(Constant.FLOAT_READ_MESSAGE_INFO, bodyMap);
				// OK means only that requestServer returned without throwing; the server's reply
				// is not inspected.
				result = TaskResult.OK;
			} catch (Exception e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
				result = TaskResult.FAILED;
			}

			return result;
		}
		
	}
	
}
