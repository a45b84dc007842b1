/*
 * Lets a user who forgot the password enter an account, asks the server whether that account is
 * bound to a mobile number, and opens the matching reset page. onCreate reads the orientation flag
 * and app id/key from the launching intent and wires the button to goCheckMobile, which starts one
 * CheckMobileTask at a time. The task posts the account and then either launches
 * MobileFindPasswordActivity or MGUpdatePassword for result, or opens the server's close URL. The
 * task and tListener share error_msg: the background step clears it and stores the server message,
 * and onPostExecute shows it unless a reset page was opened. When that page returns,
 * onActivityResult finishes this screen too.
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
import android.widget.EditText;
import android.widget.TextView;

import com.vellalin.data.VellalinControl;
import com.vellalin.mg.Constant;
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
 * 找回密码: 检查帐号是否绑定手机
 */
public class MGCheckMobileActivity extends BaseActivity {

	private Context context;
	private EditText mg_account_input_edit;
	private TextView mg_titlebar_text;
	private boolean mIsLandscape; // 是否切换横竖屏
	private String appId; // 平台APPID
	private String appKey; // 平台 APPKEY
	private VellalinTask mTask;
	private String error_msg;//返回信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra defaults to landscape. If there is no intent at all, the field keeps
			// false and the screen is set to portrait.
			mIsLandscape = intent.getBooleanExtra("orientation_landscape", true);
			appId = intent.getStringExtra("app_id");
			appKey = intent.getStringExtra("app_key");
		}
		setRequestedOrientation(mIsLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(ResourceUtil.getLayoutId(this, "mg_check_mobile"));
		context = this;
		mg_account_input_edit = (EditText) findViewById(ResourceUtil.getId(this, "mg_account_input_edit_check"));
		// Prefills the account passed by the caller; without that extra the field starts empty.
		mg_account_input_edit.setText(getIntent().getStringExtra("account"));
		mg_titlebar_text = (TextView) findViewById(ResourceUtil.getId(this, "tv_title_back"));
		mg_titlebar_text.setText("找回密码");

		findViewById(ResourceUtil.getId(this, "mg_btn_check_mobile_comm"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The check only starts when Util.checkNet returns true for this context.
						if (Util.checkNet(context)) {
							goCheckMobile();
						}
					}
				});
		loadingNoticeInfo();
		loadingBodyWindow(mIsLandscape);
		loadingCloseWindow();
	}

	protected void goCheckMobile() {
		String mg_account = mg_account_input_edit.getText().toString();
		if (TextUtils.isEmpty(mg_account)) {
			Util.alert(context, "请输入蘑菇帐号");
			return;
		}
		// A second tap while a check is still RUNNING is ignored. A finished or never-created task
		// is replaced by a new one, because an AsyncTask instance can execute only once.
		if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask = new CheckMobileTask();
			mTask.setListener(tListener);
			mTask.execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever result comes back from the launched page, this screen closes as well.
		super.onActivityResult(requestCode, resultCode, data);
		finish();// 找回密码页面返回后关闭这个页面
	}

	private TaskListener tListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "CheckMobileTask";
		}

		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			hideLoading();
			// error_msg is still null when the request threw before a response was read, or when
			// the server sent no message, so a timeout text is shown instead.
			if (error_msg == null) {
				error_msg = "服务器连接超时";
			}
			// Only the two results that opened a reset page skip the alert; FAILED and
			// GAME_IS_DISABLE both show error_msg.
			if (result == TaskResult.MOBILE_BIND || result == TaskResult.MOBILE_UNBIND) {
				// 找回密码页面已打开
			} else {
				Util.alert(context, error_msg);
			}
		}
	};

	class CheckMobileTask extends VellalinTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading("加载中...");
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result = null;
			// Cleared first so that a message left from an earlier run cannot appear as this run's
			// result.
			error_msg = null;
			try {
				String mg_account = mg_account_input_edit.getText().toString();
				Map<String,Object> bodyMap = new HashMap<String,Object>();
				bodyMap.put("game_user_name", mg_account);

				ResponseTo responseTo = VellalinControl.getInstance(context,appId,appKey).
						requestServer(Constant.MEMBER_UNREMAIN_URL, bodyMap);
				error_msg = responseTo.response_msg;
				// "000" is the success code. Inside it, maintail true means the game is closed and
				// closeurl is opened; otherwise isBind chooses which reset page to open.
				if("000".equals(responseTo.response_code)){
					if(!responseTo.maintail){
						if(responseTo.isBind){
							Intent intent = new Intent(MGCheckMobileActivity.this, MobileFindPasswordActivity.class);
							intent.putExtra("orientation_landscape", mIsLandscape);
							intent.putExtra("app_id", appId);
							intent.putExtra("app_key", appKey);
							intent.putExtra("mobile", responseTo.mobile);
							intent.putExtra("account", mg_account);
							// Started for result so that its return reaches onActivityResult,
							// which then closes this screen.
							startActivityForResult(intent, 120);
							return result = TaskResult.MOBILE_BIND;
						}else{
							Intent intent = new Intent(MGCheckMobileActivity.this, MGUpdatePassword.class);
							intent.putExtra("orientation_landscape", mIsLandscape);
							intent.putExtra("app_id", appId);
							intent.putExtra("app_key", appKey);
							intent.putExtra("is_bind", responseTo.isBind);
							intent.putExtra("account", mg_account);
							startActivityForResult(intent, 120);
							return result = TaskResult.MOBILE_UNBIND;
						}
					}else{
						Intent i= new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(responseTo.closeurl));
						// Opens closeurl in an external viewer in a new task. The result
						// GAME_IS_DISABLE still makes the listener show the server message.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
						return result = TaskResult.GAME_IS_DISABLE;
					}
				}else if("306".equals(responseTo.response_code)){
					Intent i= new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(responseTo.closeurl));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
					return result = TaskResult.GAME_IS_DISABLE;
				}else{
					result = TaskResult.FAILED;
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = TaskResult.FAILED;
			}
			return result;
		}

	}

}
