/*
 * Hosts the account sign-up screen. It reads the app id, app key, an optional forward target and a
 * landscape flag from the launching intent, checks the typed name and password locally, then runs
 * RegisterTask in the background to submit them. The task leaves the server reply in retBundle and
 * error_msg, and tListener reads those fields on the UI thread to decide whether to close with
 * result code 110, show an alert or report an error. The agreement box must be ticked first, and
 * it is ticked only when the agreement screen returns 110. When no static listener is set,
 * registerListener is used and may open a follow-up screen.
 */
package com.vellalin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.activity.floatwindow.FloatGiftActivity;
import com.vellalin.activity.floatwindow.FloatUserActivity;
import com.vellalin.data.VellalinControl;
import com.vellalin.error.DialogError;
import com.vellalin.error.VellalinError;
import com.vellalin.listener.DialogListener;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.mgutil.MGUtil;
import com.vellalin.task.MessageThread;
import com.vellalin.task.VellalinTask;
import com.vellalin.task.TaskAdapter;
import com.vellalin.task.TaskListener;
import com.vellalin.task.TaskParams;
import com.vellalin.task.TaskResult;
import com.vellalin.to.ResponseTo;
import com.vellalin.to.UserTO;
import com.vellalin.utils.MD5;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.ThreeDES;
import com.vellalin.utils.Util;
import com.vellalin.view.MGFloatView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MGRegisterActivity extends BaseActivity {
	private String appId, appKey,forward;
	private EditText mg_account_input_edit_register,mg_pwd_input_edit_register;
	private Context context;
	private TextView mg_titlebar_text;
	private CheckBox mg_user_checkbox_register, mg_user_show_passord;
	private VellalinTask mTask;
	private Bundle retBundle;
	private String error_msg;

	/**
	 * Shared by all instances; if it is still null when a task finishes, it is set to
	 * registerListener and stays set afterwards.
	 */
	public static DialogListener listener;

	private boolean mIsLandscape;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to landscape when the extra is absent; the same flag is passed on to the
			// agreement screen and to the window helpers at the end of onCreate.
			mIsLandscape = intent.getBooleanExtra("orientation_landscape", true);
		}
		setRequestedOrientation(mIsLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(ResourceUtil.getLayoutId(this, "mg_register"));
		context = this;
		appId = getIntent().getStringExtra("app_id");
		appKey = getIntent().getStringExtra("app_key");
		forward = getIntent().getStringExtra("forward");
		mg_account_input_edit_register = (EditText) findViewById(ResourceUtil
				.getId(this, "mg_account_input_edit_register"));
		mg_pwd_input_edit_register = (EditText) findViewById(ResourceUtil
				.getId(this, "mg_pwd_input_edit_register"));
		mg_user_show_passord = (CheckBox) findViewById(ResourceUtil.getId(this, "mg_user_show_passord"));
		mg_user_checkbox_register = (CheckBox) findViewById(ResourceUtil.getId(this, "mg_user_checkbox_register"));
		mg_titlebar_text = (TextView)findViewById(ResourceUtil.getId(this, "tv_title_back"));
		mg_titlebar_text.setText("注册");
		
		mg_titlebar_text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(ResourceUtil.getId(this, "mg_btn_register_comm")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens when Util.checkNet reports no network; otherwise registration
				// also needs the agreement box ticked.
				if (Util.checkNet(context)) {
					if(mg_user_checkbox_register.isChecked()){
						goRegister();
					}else {
						Util.alert(context, getResources().getString(ResourceUtil.getStringId(context, "mg_message_register_check_false")));
							
					}
					
				}

			}
		});
		// 跳转到注册协议界面按钮
	
		findViewById(ResourceUtil.getId(this, "mg_btn_agreement_licence")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Util.checkNet(context)) {
					// 跳入同意注册协议界面
					Intent intent = new Intent();
					intent.putExtra("orientation_landscape", mIsLandscape);
					intent.setClass(MGRegisterActivity.this, MGRegisterExplainActivity.class);
					// Request code 110 is matched in onActivityResult, together with result code
					// 110, to tick the agreement box.
					startActivityForResult(intent, 110);
				}
			}
		});
		mg_user_show_passord.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Visible mode sets only the variation flag, while hidden mode combines it
					// with TYPE_CLASS_TEXT; the typeface is set again after each change so both
					// modes use sans-serif.
					mg_pwd_input_edit_register.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); 
					mg_pwd_input_edit_register.setTypeface(Typeface.SANS_SERIF);
				}else{
					mg_pwd_input_edit_register.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT); 
					mg_pwd_input_edit_register.setTypeface(Typeface.SANS_SERIF);
					}
			}
		});
		
		loadingNoticeInfo();
		loadingBodyWindow(mIsLandscape);
		loadingCloseWindow();

	}
	
 
	@Override
	protected void onResume() {
		super.onResume();
		mg_pwd_input_edit_register.setTypeface(Typeface.SANS_SERIF);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other return, including backing out of the agreement screen, clears the box, so the
		// agreement has to be accepted again.
		if (resultCode == 110 && requestCode == 110) {
			mg_user_checkbox_register.setChecked(true);
		}else {
			mg_user_checkbox_register.setChecked(false);
		}
	}

	protected void goRegister() {
		String mg_account = mg_account_input_edit_register.getText().toString();
		String mg_pwd = mg_pwd_input_edit_register.getText().toString();
		
		// Each check shows its own alert; because of the short-circuit, the password is not
		// checked when the name fails.
		if (!checkUserId(mg_account)||!checkPassword(mg_pwd)) {
			return;
		}

		// Only one registration runs at a time: a new RegisterTask starts only when none exists or
		// the last one is no longer running, so taps made while one is running are ignored.
		if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask = new RegisterTask();
			mTask.setListener(tListener);
			mTask.execute();
		}
	}
	
	
	public boolean checkUserId(String mg_account){
		if (TextUtils.isEmpty(mg_account)) {
			Util.alert(context, "请输入用户名");
			return false;
		}else if (mg_account.length()<6 || mg_account.length()>20) {
			Util.alert(context, "用户名为手机号/6-20位字母、数字");
			return false;
		}else if (!isRegisterUserName(mg_account)) {
			Util.alert(context, "用户名为手机号/6-20位字母、数字");
			return false;
		}
		return true;
		
	}
	private boolean isRegisterUserName(String mg_account){
		
		// Anchored at both ends, so the whole name must be ASCII letters and digits: one character
		// from the first group and up to 19 more from the second.
		Pattern pattern = Pattern.compile("^([a-zA-Z0-9]){1}([a-zA-Z0-9]){0,19}$");
		 Matcher matcher = pattern.matcher(mg_account);
		return matcher.find();
	}
	public boolean checkPassword(String mg_pwd){
		if (TextUtils.isEmpty(mg_pwd)) {
			Util.alert(context, "请输入密码");
			return false;
		} else if (mg_pwd.length() < 6 || mg_pwd.length() > 20
				) {
			Util.alert(context, "密码为6-20位字母、数字、下划线");
			return false;
			}
		return true;
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
		}
	}

	private TaskListener tListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "RegisterTask";
		}

		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			hideLoading();
			// Falls back to registerListener when no caller set one; because the field is static,
			// the fallback also serves later instances.
			if (listener == null) {
				listener = registerListener;
			}
			if (result == TaskResult.REGISTER_SUCCESS) {
				try {
					// The float window is refreshed only when both flags are set; any exception
					// here is logged and does not stop the success steps below.
					if (FxUtil.getIsDialpayFloatWindow() && FxUtil.getShow()) {
						MessageThread.getInstance(context, appId, appKey).notifyThrad();
						System.out.println("mobile:" + FloatApplication.user.mobile);

						// A non-empty mobile from the reply selects the bound layout, otherwise
						// the unbound one.
						if (FloatApplication.user.mobile != null && !"".equals(FloatApplication.user.mobile)) {

							MGFloatView.getInstance(null).isBindMobile(true);
							MGFloatView.getInstance(null).update();
						} else {// 用户信息里面没有手机号码,绘制未绑定的界面
							MGFloatView.getInstance(null).isBindMobile(false);
							MGFloatView.getInstance(null).update();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (e != null && e.getMessage() != null) {
						Log.e("蘑菇登录", e.getMessage());
					}
				}
				// Result code 110 is returned on success and on generic failure; for an existing
				// name or a disabled game the screen stays open so the user can try again.
				setResult(110, getIntent());
				// retBundle was filled by the task in the background before it returned
				// REGISTER_SUCCESS.
				listener.onComplete(retBundle);
				finish();
			} else if(result == TaskResult.REGISTER_NAME_IS_EXIST) {
				Util.alert(context, error_msg);
			}else if(result == TaskResult.GAME_IS_DISABLE){
				Util.alert(context, error_msg);
			}else {
				listener.onVellalinError(new VellalinError(error_msg));
				setResult(110, getIntent());
				finish();

			}
		}
	};

	private DialogListener registerListener = new DialogListener() {

		@Override
		public void onVellalinError(VellalinError e) {
			Util.showToast(context, e.getMessage());
		}

		@Override
		public void onError(DialogError e) {
			Util.showToast(context, e.getMessage());
		}

		@Override
		public void onComplete(Bundle values) {
			// forward comes from the launching intent; only the two known values open another
			// screen, and any other value just shows the toast.
			if (forward != null && !forward.equals("")) {
				if (forward.equals("userActivity")) {
					Intent intent = new Intent(MGRegisterActivity.this, FloatUserActivity.class);
					startActivity(intent);
				} else if (forward.equals("giftActivity")) {
					Intent intent = new Intent(MGRegisterActivity.this, FloatGiftActivity.class);
					startActivity(intent);
				}
			}
			Util.showToast(context, "注册成功.");

		}

		@Override
		public void onCannel() {

		}

	};

	class RegisterTask extends VellalinTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading("注册中...");
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... arg0) {
			TaskResult reuslt = null;
			try {
				// The fields are read again here rather than passed from goRegister, so the task
				// uses whatever they hold when it runs.
				String mg_account = mg_account_input_edit_register.getText().toString();
				String mg_pwd = mg_pwd_input_edit_register.getText().toString();
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				bodyMap.put("game_user_name", mg_account);
				// Only the MD5 digest of the password goes in the request; the plain text is kept
				// for the 3DES signature below.
				bodyMap.put("game_user_password", MD5.toMD5(mg_pwd));
				VellalinControl vellalinControl = VellalinControl.getInstance(context, appId, appKey);
				ResponseTo responseTo = vellalinControl.register(Constant.MEMBER_REGISTER_URL, bodyMap);
				// Stored before branching so that tListener can show the server message whatever
				// the outcome.
				error_msg = responseTo.response_msg;
				// Code 000 leads to success unless maintail is set; then closeurl is opened and
				// the result is GAME_IS_DISABLE, the same as code 306. Code 305 maps to
				// REGISTER_NAME_IS_EXIST and any other code to FAILED.
				if ("000".equals(responseTo.response_code)) {
					if (!responseTo.maintail) {
						// The password is encrypted with appKey as the key, and this sig is what
						// gets stored as the password in FloatApplication.user, the bundle and the
						// database.
						String sig = new ThreeDES().desedeEncoder(mg_pwd, appKey);
						saveUser(responseTo, sig);
						retBundle = MGUtil.saveInfoToBundle(responseTo, appId, sig);
						Util.sharedPreferencesSave(retBundle, context);
						// mg_prefix_token is added after the preferences save, using the stored
						// mg_prefix_scode value.
						retBundle.putString("mg_prefix_token", Util.getValueFromSharedPreferencesSave("mg_prefix_scode", context));
						MGUtil.saveInfoToDB(context, responseTo, sig);
						reuslt = TaskResult.REGISTER_SUCCESS;
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Opens closeurl in a viewer, started in a new task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse(responseTo.closeurl));
						context.startActivity(intent);
						reuslt = TaskResult.GAME_IS_DISABLE;
					}
				} else if("305".equals(responseTo.response_code)) {
					reuslt = TaskResult.REGISTER_NAME_IS_EXIST;
				}else if("306".equals(responseTo.response_code)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri.parse(responseTo.closeurl));
					context.startActivity(intent);
					reuslt = TaskResult.GAME_IS_DISABLE;
				} else {
					reuslt = TaskResult.FAILED;
				}
			} catch (Exception e) {
				e.printStackTrace();
				error_msg = e.getMessage();
				reuslt = TaskResult.FAILED;
			}
			return reuslt;
		}

	}

	/**
	 * Creates FloatApplication.user on first use, then overwrites its fields from the reply and
	 * stamps lastLoginTime with the current time; mid must parse as a long, or
	 * NumberFormatException reaches the task's catch.
	 */
	private void saveUser(ResponseTo responseTo, String sig) {
		System.out.println("进到saveUser");
		if (FloatApplication.user == null) {
			FloatApplication.user = new UserTO();
		}
		FloatApplication.user.mid = Long.parseLong(responseTo.mid);
		FloatApplication.user.userName = responseTo.username;
		FloatApplication.user.password = sig;
		FloatApplication.user.nickName = responseTo.nickname;
		FloatApplication.user.lastLoginTime = System.currentTimeMillis();
		FloatApplication.user.mobile = responseTo.mobile;
	}
}
