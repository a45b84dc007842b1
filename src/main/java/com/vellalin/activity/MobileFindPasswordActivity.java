/*
 * Handles the phone step of password recovery. The screen asks the server to send a verification
 * code to the account's mobile number, counts down before another request is allowed, then checks
 * the code the user types. When the code is accepted, it opens MGUpdatePassword with is_bind set
 * to true. CheckCodeTask and CheckTask share the mTask slot and the single tListener, so only one
 * request runs at a time and the listener tells them apart by their TaskResult values. A
 * successful send schedules a Timer with CountdownThread, which is handed countdownHandler. That
 * handler rewrites the seconds label and, when the count goes negative, restores the request link.
 * onDestroy cancels the timer.
 */
package com.vellalin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vellalin.data.VellalinControl;
import com.vellalin.mg.Constant;
import com.vellalin.task.CountdownThread;
import com.vellalin.task.VellalinTask;
import com.vellalin.task.TaskAdapter;
import com.vellalin.task.TaskListener;
import com.vellalin.task.TaskParams;
import com.vellalin.task.TaskResult;
import com.vellalin.to.ResponseTo;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * 手机找回密码
 * 
 */
public class MobileFindPasswordActivity extends BaseActivity {

	private Context context = null;
	private TextView mobileTv;//获取文本显示（加*手机后四位）
	private TextView checkCodeTv;//点击获取验证码
	private TextView timeDownTv;//验证码发送成功后计时文本，就理论上讲和获取验证码文本不能同时显示，
	private EditText checkCodeEt;//输入验证码
	private Button codeBtn;//验证码提交，点击跳转到输入新密码页面MGUpdatePassword
	private TextView mg_titlebar_text;
	private String mobile; //手机号
	private String mg_account; //用户帐号
	private VellalinTask mTask;
	private boolean mIsLandscape; // 是否切换横竖屏
	/**
	 * Stays null until a code has been sent successfully, which is why onDestroy checks it before
	 * cancelling.
	 */
	private Timer timer;
	private CountdownThread mCountdownThread;
	/**
	 * 120,000 ms, so the countdown handed to CountdownThread lasts two minutes.
	 */
	private long recLen = 1000 * 120;//获取验证码后，提示显示
	private String appId; // 平台APPID
	private String appKey; // 平台 APPKEY
	private String error_msg;//返回信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取Intent中的参数
		Intent intent = getIntent();
		if (intent != null) {
			mIsLandscape = intent.getBooleanExtra("orientation_landscape",
					true);
			mobile = intent.getStringExtra("mobile"); // 手机号
			appId = intent.getStringExtra("app_id");
			appKey = intent.getStringExtra("app_key");
			mg_account = intent.getStringExtra("account"); // 用户帐号
		}
		setRequestedOrientation(mIsLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(ResourceUtil.getLayoutId(this,"mg_find_password_for_mobile"));
		context = this;
		mobileTv = (TextView) findViewById(ResourceUtil.getId(this,"mg_mobile_tv"));
		checkCodeTv = (TextView) findViewById(ResourceUtil.getId(this,"mg_check_code_passord"));
		timeDownTv = (TextView) findViewById(ResourceUtil.getId(this,"mg_time_task_tv"));
		checkCodeEt = (EditText) findViewById(ResourceUtil.getId(this,"mg_check_code_edit"));
		codeBtn = (Button) findViewById(ResourceUtil.getId(this,"mg_btn_check_code_comm"));
		mg_titlebar_text = (TextView) findViewById(ResourceUtil.getId(this,"tv_title_back"));
		mg_titlebar_text.setText("手机找回密码");
		mg_titlebar_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Masks the middle digits. For example, "13812345678" becomes "138****5678": characters 0
		// to 2, four stars, then characters 7 to 10. A null or shorter value leaves the label as
		// the layout set it.
		if (mobile != null && mobile.length() >= 11) {
			mobileTv.setText(mobile.substring(0, 3)
					+ "****" + mobile.substring(7, 11));
		}

		checkCodeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Util.checkNet(context)) {
					goCheckCode();
				}
			}
		});
		codeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (Util.checkNet(context)) {
					goCheck();
				}
			}
		});
		loadingNoticeInfo();
		loadingBodyWindow(mIsLandscape);
		loadingCloseWindow();
	}

	/**
	 * 点击获取验证码
	 */
	protected void goCheckCode() {
		// Validates the masked label rather than the mobile field. A masked number is always 3 + 4
		// + 4 = 11 characters, so it passes checkMobile, while the task itself sends the unmasked
		// mobile.
		String mg_mobile = mobileTv.getText().toString();
		if (checkMobile(mg_mobile)) {
			// mTask is shared with CheckTask, so asking for a code while a code check is running
			// is ignored as well.
			if (mTask == null
					|| mTask.getStatus() != AsyncTask.Status.RUNNING) {
				// The link is disabled before the task starts, so repeated taps cannot queue
				// sends. It is enabled again on SEND_FALSE, on FAILED, or when the countdown ends.
				checkCodeTv.setEnabled(false);
				mTask = new CheckCodeTask();
				mTask.setListener(tListener);
				mTask.execute();
			}
		}
	}

	/**
	 * 验证码提交
	 */
	protected void goCheck() {

		String mg_code = checkCodeEt.getText().toString();


		if (checkCode(mg_code)) {

			if (mTask == null
					|| mTask.getStatus() != AsyncTask.Status.RUNNING) {
				mTask = new CheckTask();
				mTask.setListener(tListener);
				mTask.execute();
			}
		}
	}


	/**
	 * 检测手机号是否有效
	 * 
	 * 
	 * @param mg_mobile
	 * @return true 表示手机号有效
	 */
	public boolean checkMobile(String mg_mobile) {
		boolean pass = false;
		if (TextUtils.isEmpty(mg_mobile)) {
			Util.alert(context, "请输入蘑菇帐号");
		} else if (!(mg_mobile.length() >= 11 && mg_mobile.length() <= 11)) {
			Util.alert(context, "手机号长度为11位");
		} else {
			pass = true;
		}
		return pass;
	}


	/**
	 * 验证码
	 * 
	 * @return true 表示验证码有效
	 */
	public boolean checkCode(String mg_code) {
		// Only emptiness is checked here; whether the code is correct is decided by the server in
		// CheckTask.
		boolean pass = true;
		if (TextUtils.isEmpty(mg_code)) {
			Util.alert(context, "请输入验证码");
			pass = false;
		}
		return pass;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the started activity closes this screen, whatever the request or result
		// code, including a back press.
		finish();// 修改密码页面返回后关闭这个页面
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	private TaskListener tListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "LoginTask";
		}

		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			hideLoading();
			// After a successful send, the request link is hidden and the countdown label takes
			// its place until countdownHandler swaps them back.
			if (result == TaskResult.SEND_SUCCESS) {
				checkCodeTv.setVisibility(View.GONE);
				timeDownTv.setVisibility(View.VISIBLE);
				Util.alert(context, "验证码已发送");
			} else if (result == TaskResult.SEND_FALSE) {
				checkCodeTv.setEnabled(true);
				Util.alert(context, error_msg);
			} else if (result == TaskResult.CHECK_SUCCESS) {
				finish();
			} else if (result == TaskResult.CHECK_FALSE) {
				// After a wrong code the request link is left as it was, so a new code can only be
				// asked for once the countdown has restored it.
				Util.alert(context, "验证码错误,请重新获取");
			} else if (result == TaskResult.FAILED) {
				checkCodeTv.setEnabled(true);
				Util.alert(context, "系统错误，请稍后再试");
			}else {
				finish();
			}
		}
	};

	class CheckCodeTask extends VellalinTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showLoading("正在发送...");
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result = null;
			try {
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				bodyMap.put("mobile", mobile);
				ResponseTo httpResult = VellalinControl.getInstance(context,appId, appKey).requestServer(Constant.MEMBER_CHECKCODE_URL,bodyMap);
				error_msg = httpResult.response_msg;
				if ("000".equals(httpResult.response_code)) {// 执行成功
					if (!httpResult.maintail) {
						// A new Timer is created on each successful send. The first tick comes
						// after 1 s and the following ones every 1 s.
						timer = new Timer();
						mCountdownThread = new CountdownThread(timeDownTv,recLen,countdownHandler,timer);
						timer.schedule(mCountdownThread, 1000, 1000);
						result = TaskResult.SEND_SUCCESS;
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(httpResult.closeurl));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						result = TaskResult.GAME_IS_DISABLE;
					}
				} else if ("306".equals(httpResult.response_code)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(httpResult.closeurl));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					result = TaskResult.GAME_IS_DISABLE;
				}else {// 执行失败
					// Reply codes other than "000" and "306" give FAILED, so the listener enables
					// the link again and shows the generic error.
					result = TaskResult.FAILED;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = TaskResult.FAILED;
			}
			return result;
		}

	}

	class CheckTask extends VellalinTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showLoading("正在核对验证码...");
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result = null;
			try {
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				bodyMap.put("mobile_code", checkCodeEt.getText().toString());
				ResponseTo httpResult = VellalinControl.getInstance(context,appId, appKey).requestServer(Constant.MEMBER_CHECK_CHECKCODE_URL,bodyMap);
				error_msg = httpResult.response_msg;
				if ("000".equals(httpResult.response_code)) {// 执行成功
					if (!httpResult.maintail) {
						// Forwards orientation, app credentials and account. is_bind true makes
						// MGUpdatePassword show the phone layout and title.
						Intent intent = new Intent(MobileFindPasswordActivity.this, MGUpdatePassword.class);
						intent.putExtra("orientation_landscape",mIsLandscape);
						intent.putExtra("app_id",appId);
						intent.putExtra("app_key",appKey);
						intent.putExtra("account", mg_account); // 用户帐号
						intent.putExtra("is_bind", true); // 已绑定手机
						// Request code 130 is not checked by onActivityResult, which closes this
						// screen on any return.
						startActivityForResult(intent,130);
						result = TaskResult.CHECK_SUCCESS;
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(httpResult.closeurl));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						result = TaskResult.GAME_IS_DISABLE;
					}
				} else if ("306".equals(httpResult.response_code)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(httpResult.closeurl));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					result = TaskResult.GAME_IS_DISABLE;
				} else {
					// Any other reply code means the server rejected the code, which the listener
					// reports as a wrong verification code.
					result = TaskResult.CHECK_FALSE;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = TaskResult.FAILED;
			}
			return result;
		}

	}

	/**
	 * 计时Handler
	 */
	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// msg.obj must be a HashMap holding the label under "countdownText" and the Timer
				// under "timer", and arg1 carries the remaining time in milliseconds.
				HashMap<String, Object> hm = (HashMap<String, Object>) msg.obj;
				TextView currentText = (TextView) hm.get("countdownText");
				Timer timer = (Timer) hm.get("timer");
				long current = Long.parseLong(msg.arg1 + "");

				// Integer division drops the fraction: an arg1 of 59,500 shows "59秒后重新获取", and
				// anything from 999 down to -999 shows 0.
				currentText.setText(current / 1000 + "秒后重新获取");

				// The label is written before this check, but once the value is negative it is
				// hidden straight away, and the request link comes back enabled.
				if (current < 0) {
					timer.cancel();// 停止计时器
					checkCodeTv.setEnabled(true);
					checkCodeTv.setVisibility(View.VISIBLE);
					timeDownTv.setVisibility(View.GONE);

				}
				break;
			default:
				break;
			}
		}
	};
}
