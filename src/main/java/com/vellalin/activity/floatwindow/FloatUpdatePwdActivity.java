/*
 * Runs the change-password form for the current account. A submit click runs checkPwd; if the
 * fields pass, goUpdate starts UpdateTask unless one is already running. The task hashes both
 * passwords with MD5 and posts them with the mid and user name from shared preferences. It maps
 * the server's response code to a TaskResult and stores the response message in error_msg. The
 * listener then alerts on the UI thread and closes the screen on success or on unexpected failure.
 */
package com.vellalin.activity.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vellalin.activity.BaseActivity;
import com.vellalin.data.VellalinControl;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.task.VellalinTask;
import com.vellalin.task.TaskAdapter;
import com.vellalin.task.TaskListener;
import com.vellalin.task.TaskParams;
import com.vellalin.task.TaskResult;
import com.vellalin.to.ResponseTo;
import com.vellalin.utils.MD5;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class FloatUpdatePwdActivity extends BaseActivity implements View.OnClickListener {
	
	private Context context;
	private EditText oldEt;
	private EditText newEt;
	private EditText checkEt;
	private Button subBtn;
	private TextView titleTv;
	
	private Resources res;
	
	private VellalinTask mTask;
	
	
	/**
	 * 错误信息提示内容，服务器端返回
	 */
	private String error_msg;
	
	private TaskListener tListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "UpdateTask";
		}

		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			hideLoading();
			// Success and unexpected failures finish the activity; a rejected old password
			// (UPDATE_PASSWORD_FALSE) or GAME_IS_DISABLE keeps the form open so the user can read
			// the server message and retry.
			if (result == TaskResult.UPDATE_PASSWORD_SUCCESS) {
				Util.alert(context, res.getString(ResourceUtil.getStringId(context, "float_update_pwd_success_msg")));
				finish();
			} else if(result == TaskResult.UPDATE_PASSWORD_FALSE){
				Util.alert(context, error_msg);
			} else if(result == TaskResult.GAME_IS_DISABLE){
				Util.alert(context, error_msg);
			} else {
				Util.alert(context, res.getString(ResourceUtil.getStringId(context, "float_update_pwd_false_msg")));
				finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(FxUtil.getLandscape()?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//动态配置横竖屏
		setContentView(ResourceUtil.getLayoutId(this, "float_update_password_at"));
		FloatApplication.getInstance().addActivity(this);
		context = this;
		// Cached so the listener can look up strings without calling getResources again.
		res = getResources();
		
		initView();
		loadingNoticeInfo();
		loadingBodyWindow(FxUtil.getLandscape());
		loadingCloseWindow();
	}
	
	private void initView() {
		oldEt = (EditText) findViewById(ResourceUtil.getId(this, "float_old_input_edit_update_pwd"));
		newEt = (EditText) findViewById(ResourceUtil.getId(this, "float_new_input_edit_update_pwd"));
		checkEt = (EditText) findViewById(ResourceUtil.getId(this, "float_check_input_edit_update_pwd"));
		subBtn = (Button) findViewById(ResourceUtil.getId(this, "float_btn_submit"));
		titleTv = (TextView) findViewById(ResourceUtil.getId(this, "tv_title_back"));
		titleTv.setText(getResources().getString(ResourceUtil.getStringId(this, "tv_update_password")));
		subBtn.setOnClickListener(this);
	}
	
	/**
	 * 提交修改密码
	 */
	protected void goUpdate() {
		// A second submit while an update is RUNNING is ignored, which prevents duplicate
		// requests.
		if (mTask == null
				|| mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask = new UpdateTask();
			mTask.setListener(tListener);
			mTask.execute();
		}
	}

	class UpdateTask extends VellalinTask {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showLoading("请稍后...");
		}
	
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result = null;
			try {
				// Reads the text fields on the background thread; their contents were already
				// checked by checkPwd before the task started.
				String new_pwd = newEt.getText().toString();
				String old_pwd = oldEt.getText().toString();
				
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				// Identity comes from shared preferences under the keys mg_prefix_mid and
				// mg_prefix_username, not from FloatApplication.user.
				bodyMap.put("mid", Util.getValueFromSharedPreferencesSave("mg_prefix_mid", context));
				bodyMap.put("game_user_name", Util.getValueFromSharedPreferencesSave("mg_prefix_username", context));
				// Only the MD5 hashes of the old and new passwords are put in the request body.
				bodyMap.put("game_user_old_password", MD5.toMD5(old_pwd));
				bodyMap.put("game_user_password", MD5.toMD5(new_pwd));
				VellalinControl mControl = VellalinControl.getInstance(context, FxUtil.getAppId(), 
						FxUtil.getAppKey());
				ResponseTo responseTo = mControl.requestServer(Constant.FLOAT_UPDATE_PASSWORD_URL, bodyMap);
				error_msg = responseTo.response_msg;
				// "000" counts as success only when maintail is false; when it is true, closeurl
				// is opened in a viewer and GAME_IS_DISABLE is returned.
				if ("000".equals(responseTo.response_code)) {
					if(!responseTo.maintail){
						result = TaskResult.UPDATE_PASSWORD_SUCCESS;
					}else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(responseTo.closeurl));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						result = TaskResult.GAME_IS_DISABLE;
					}
				} else if("306".equals(responseTo.response_code)){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(responseTo.closeurl));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					result = TaskResult.GAME_IS_DISABLE;
				}else if("311".equals(responseTo.response_code)){
					result = TaskResult.UPDATE_PASSWORD_FALSE;
				}else {
					result = TaskResult.FAILED;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				result = TaskResult.FAILED;
			}

			return result;
		}
	}
	@Override
	public void onClick(View view) {
		if(view.getId() == ResourceUtil.getId(this, "float_btn_submit")){
			if(checkPwd()){
				goUpdate();
			}
		}
	}
	
	/**
	 * The checks run in order, and the first one that fails shows a toast and returns false. For
	 * example, old "abc" with new and confirm both "12345" passes the empty and match checks but
	 * fails the length check, since 5 < 6. The new password must be 6 to 20 characters long,
	 * inclusive.
	 */
	private boolean checkPwd(){
		boolean result = false;
		if(oldEt.getText().toString().equals("")){
			oldEt.setFocusable(true);
			Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
		}else if("".equals(newEt.getText().toString())){
			newEt.setFocusable(true);
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
		}else if("".equals(checkEt.getText().toString())){
			checkEt.setFocusable(true);
			Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
		}else if(!newEt.getText().toString().equals(checkEt.getText().toString())){
			newEt.setFocusable(true);
			Toast.makeText(this, "新密码要与确认密码一致", Toast.LENGTH_SHORT).show();
		}else if(newEt.getText().toString().length()<6||newEt.getText().toString().length()>20){
			newEt.setFocusable(true);
			Toast.makeText(this, "新密码为6-20位字母、数字、下划线", Toast.LENGTH_SHORT).show();
		}else{
			result = true;
		}
		return result;
	}

}
