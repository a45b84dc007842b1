/*
 * Lets the user set a new password for the account named in the launching intent. onCreate reads
 * the extras, binds views and click handlers, and lets showLayout pick one of two layouts from
 * is_bind. The finish button calls goUpdatePwd, which checks the two entries with checkPwd and, if
 * no request is running, starts UpdatePasswordTask. That task posts the account name and the
 * hashed new password to the server and turns the reply code into a TaskResult. tListener then
 * shows the matching alert and closes the screen on success or on any result other than a plain
 * failure.
 */
package com.vellalin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalin.data.VellalinControl;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.MGUtil;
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

/**
 * 修改密码
 * 
 */
public class MGUpdatePassword extends BaseActivity {
	/**
	 * Set to this activity in onCreate, then used by the click handlers, tListener and the
	 * background task for alerts, intents and the server client.
	 */
	private Context context = null;
	private LinearLayout update_password_lay;// 手机、手机验证布局
	private LinearLayout update_password_other_lay;// 手机、账号布局
	private TextView phoneTv;// 手机客服电话点击
	private TextView qqTv;// qq客服号码点击
	private EditText newPwdEt;// 输入新密码
	private EditText  checkPwdEt;// 再次输入新密码
	private Button finishedBtn;// 完成
	private String mg_account;// 用户帐号
	private TextView mg_titlebar_text;
	private VellalinTask mTask;
	/**
	 * If the intent is null this keeps its field default of false and the screen goes portrait. If
	 * the intent lacks the extra, it defaults to landscape.
	 */
	private boolean mIsLandscape;// 用于定义方向
	private String appId; // 平台APPID
	private String appKey; // 平台 APPKEY
	/**
	 * Chooses both the title text and which of the two layouts showLayout makes visible.
	 */
	private boolean isBind=false;
	private String error_msg;//返回信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取Intent中的参数
		Intent intent = getIntent();
		// All extras are read before setRequestedOrientation and before any view work, because the
		// orientation and the isBind branches below depend on them.
		if (intent != null) {
			mIsLandscape = intent.getBooleanExtra("orientation_landscape",
					true);
			appId = intent.getStringExtra("app_id");
			appKey = intent.getStringExtra("app_key");
			mg_account = intent.getStringExtra("account"); // 用户名账号
			isBind = intent.getBooleanExtra("is_bind", false); //是否绑定手机
		}

		setRequestedOrientation(mIsLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(ResourceUtil.getLayoutId(this, "mg_update_password"));
		context = this;
		update_password_lay = (LinearLayout) findViewById(ResourceUtil.getId(this, "update_password_lay"));
		update_password_other_lay = (LinearLayout) findViewById(ResourceUtil.getId(this,"update_password_other_lay"));
		phoneTv = (TextView) findViewById(ResourceUtil.getId(this,"mg_btn_mobile_comm"));
		qqTv = (TextView) findViewById(ResourceUtil.getId(this,"mg_btn_qq_comm"));
		newPwdEt = (EditText) findViewById(ResourceUtil.getId(this,"mg_new_pwd_input_edit"));
		checkPwdEt = (EditText) findViewById(ResourceUtil.getId(this,"mg_check_pwd_input_edit"));
		finishedBtn = (Button) findViewById(ResourceUtil.getId(this,"mg_btn_update_pwd_comm"));
		mg_titlebar_text = (TextView) findViewById(ResourceUtil.getId(this,"tv_title_back"));

		if (isBind) {
			mg_titlebar_text.setText("手机找回密码");
		} else {
			mg_titlebar_text.setText("找回密码");
		}
		mg_titlebar_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		phoneTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The call is placed only when MGUtil reports a SIM; otherwise the user gets an
				// alert and no intent is started.
				if (MGUtil.checkSimExsist(context)) {
					Intent phoneIntent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:0000-00000000"));
					startActivity(phoneIntent);

				} else {
					Util.alert(context, "您还没有插入SIM卡。请插入后在拨打客服热线");

				}
			}
		});
		qqTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The support number is copied to the clipboard and the alert is shown even when
				// the QQ package is not installed; the app is only brought forward or opened when
				// it exists.
				if (MGUtil.checkAppExsist(context, Constant.FLOAT_QQ_PACKAGE_NAME)) {
					if (MGUtil.checkAppRunning(context, Constant.FLOAT_QQ_PACKAGE_NAME)) {
						MGUtil.diaplayAppFront(context, Constant.FLOAT_QQ_PACKAGE_NAME);
					} else {
						MGUtil.openApp(context,	Constant.FLOAT_QQ_PACKAGE_NAME);
					}
				}
				MGUtil.copyClip(context, "100000001");
				Util.alert(context, "已经复制客服qq号码，谢谢");
			}
		});
		finishedBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Submission goes ahead only when Util.checkNet passes, so nothing is validated or
				// sent while offline.
				if (Util.checkNet(context)) {
					goUpdatePwd();
				}
			}
		});
		// Must run after the layouts are bound by findViewById above, since it changes their
		// visibility.
		showLayout();
		loadingNoticeInfo();
		loadingBodyWindow(mIsLandscape);
		loadingCloseWindow();
	}

	/**
	 * is_bind true显示手机账号布局
	 * 
	 */
	private void showLayout() {
		if (isBind) {
			update_password_lay.setVisibility(View.VISIBLE);
			update_password_other_lay.setVisibility(View.GONE);
		} else {
			update_password_lay.setVisibility(View.GONE);
			update_password_other_lay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 提交修改密码
	 */
	protected void goUpdatePwd() {

		// 新密码
		String mg_new_pwd = newPwdEt.getText().toString();
		// 验证密码
		String mg_check_pwd = checkPwdEt.getText().toString();


		// On a failed check, checkPwd has already shown its own alert, so nothing more happens
		// here.
		if (checkPwd(mg_new_pwd, mg_check_pwd)) {

			// Only one UpdatePasswordTask runs at a time; a tap while one is RUNNING is silently
			// ignored, and a finished task is replaced by a new one.
			if (mTask == null
					|| mTask.getStatus() != AsyncTask.Status.RUNNING) {
				mTask = new UpdatePasswordTask();
				mTask.setListener(tListener);
				mTask.execute();
			}
		}
	}


	/**
	 * 检查密码输入是否有效
	 * 
	 * @return true 表示输入有效；false表示输入无效。
	 */
	public boolean checkPwd(String mg_new_pwd,String mg_check_pwd) {
		boolean pass = false;
		// The empty and mismatch test comes first, so the length test only ever sees two equal
		// non-empty strings. For example, "abc12" entered twice passes the first test but fails
		// here, because its length is 5, below 6. Only the length is checked, not which characters
		// are used.
		if (TextUtils.isEmpty(mg_new_pwd) || TextUtils.isEmpty(mg_check_pwd)
				|| !(mg_new_pwd.equals(mg_check_pwd))) {
			Util.alert(context, "新密码和确认密码不一致，请重新输入");
		} else if (mg_new_pwd.length() < 6 || mg_new_pwd.length() > 20) {
			Util.alert(context, "新密码为6-20位字母、数字、下划线");
		} else {
			pass = true;
		}
		return pass;
	}


	/**
	 * One listener handles every result of UpdatePasswordTask. The loading dialog is hidden before
	 * the result is handled.
	 */
	private TaskListener tListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "LoginTask";
		}


		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			hideLoading();
			// GAME_IS_DISABLE, and any other value, falls through to the last branch and closes
			// the screen without an alert.
			if (result == TaskResult.CHECK_SUCCESS) {
				Util.alert(context, "修改密码成功");
				finish();
			} else if (result == TaskResult.CHECK_FALSE || result == TaskResult.FAILED) {
				Util.alert(context, "系统错误,请稍后再试...");
			} else {
				finish();
			}
		}
	};

	class UpdatePasswordTask extends VellalinTask {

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
				bodyMap.put("game_user_name", mg_account);
				// The field is read again on the background thread instead of reusing the checked
				// string. Only the Util.md5 result is sent, under game_user_password.
				bodyMap.put("game_user_password", Util.md5(newPwdEt.getText().toString()));
				ResponseTo httpResult = VellalinControl.getInstance(context,appId, appKey).requestServer(Constant.MEMBER_UPDATE_PWD_URL,bodyMap);
				error_msg = httpResult.response_msg;
				// Reply "000" means success unless maintail is set. In that case, as with reply
				// "306", closeurl is opened in a viewer and GAME_IS_DISABLE is returned. Any other
				// code gives CHECK_FALSE, and any exception gives FAILED.
				if ("000".equals(httpResult.response_code)) {// 执行成功
					if (!httpResult.maintail) {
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
					result = TaskResult.CHECK_FALSE;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = TaskResult.FAILED;
			}
			return result;
		}

	}

}
