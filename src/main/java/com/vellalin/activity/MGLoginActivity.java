/*
 * Drives an account login screen: it restores the last saved user name and locally encrypted
 * password, offers earlier accounts from the database in a drop-down, and sends the credentials to
 * the server on a background task. LoginTask or UnRemainTask run off the UI thread, put the
 * server's message in error_msg and the session data in bundle, and hand a TaskResult to
 * tListener. tListener reports to the static listener or, when none is set, to loginListener. The
 * receiver for account deletion is registered in onCreate and unregistered in onDestroy, so the
 * two calls must stay paired.
 */
package com.vellalin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.activity.floatwindow.FloatGiftCenterActivity;
import com.vellalin.activity.floatwindow.FloatUserActivity;
import com.vellalin.data.VellalinControl;
import com.vellalin.db.DatabaseUtil;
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
import com.vellalin.view.MessageTextView;

import java.util.HashMap;
import java.util.Map;

public class MGLoginActivity extends BaseActivity {

	/**
	 * Static, so it outlives this instance; the register button copies it into
	 * MGRegisterActivity.listener, and tListener falls back to loginListener when it is null.
	 */
	public static DialogListener listener;
	private boolean mIsLandscape;

	private Context context;
	private PopupWindow pWindow;
	
	private EditText mg_pwd_input_edit;
	private EditText mg_account_input_edit;
	private ImageView mg_account_pop_fold_unfold;
	private ListView listView;
	private TextView mg_unremain_account;
	private MessageTextView mg_message;
	
	/**
	 * Records whether the account drop-down was last opened by the fold/unfold button; the popup's
	 * dismiss listener resets it to false.
	 */
	private boolean flag = false;
	
	private String appId;
	private String appKey;
	/**
	 * Target screen after a successful login; loginListener only acts on "userActivity" and
	 * "giftActivity", and the register screen receives it only when non-null.
	 */
	private String forward;
	/**
	 * Filled by LoginTask with the session data and read by remainAccount and the listener's
	 * onComplete, so it is null until a login succeeds unless onBackPressed created it.
	 */
	private Bundle bundle;
	
	/**
	 * Holds the last started task so goLogin and goUnRemain can refuse to start a second one while
	 * it is RUNNING.
	 */
	private VellalinTask mTask;
	/**
	 * Taps on the logo; every tenth tap triggers the info request.
	 */
	private int count;
	/**
	 * Written on the background thread by either task (server message or exception text) and read
	 * in tListener.onPostExecute, which swaps in a timeout message when it is still null.
	 */
	private String error_msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// If the intent carries no orientation extra the default is landscape, but with no intent
		// at all mIsLandscape stays false and the screen is forced to portrait.
		if (intent != null) {
			mIsLandscape = intent.getBooleanExtra("orientation_landscape", true);
		}
		setRequestedOrientation(mIsLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(ResourceUtil.getLayoutId(this, "mg_login"));
		context = this;
		
		appId = getIntent().getStringExtra("app_id");
		appKey = getIntent().getStringExtra("app_key");
		forward = getIntent().getStringExtra("forward");
		
		// Listens for account deletions from elsewhere so the form can be cleared; unregistered in
		// onDestroy.
		registerReceiver(bReceiver, new IntentFilter("com.vellalin.delaccount"));
		
		mg_account_input_edit = (EditText) findViewById(ResourceUtil
				.getId(this, "mg_account_input_edit"));
		mg_pwd_input_edit = (EditText) findViewById(ResourceUtil.getId(this,
				"mg_pwd_input_edit"));
		mg_account_pop_fold_unfold = (ImageView) findViewById(ResourceUtil
				.getId(this, "mg_account_pop_fold_unfold"));
		mg_unremain_account = (TextView) findViewById(ResourceUtil
				.getId(this, "mg_account_unremain"));

		mg_message = (MessageTextView) findViewById(ResourceUtil.getId(this, "mg_message_tv"));

		findViewById(ResourceUtil.getId(this, "mg_btn_login"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Util.checkNet gates the login; when it returns false the tap does
						// nothing further here.
						if (Util.checkNet(context)) {
							goLogin();
						}
					}
				});
		
		findViewById(ResourceUtil.getId(this, "mg_btn_register"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						MGRegisterActivity.listener = listener;
						Intent intent = new Intent(MGLoginActivity.this,
								MGRegisterActivity.class);
						intent.putExtra("orientation_landscape", mIsLandscape);
						intent.putExtra("app_id", appId);
						intent.putExtra("app_key", appKey);
						System.out.println("forward:"+forward);
						if (forward != null) {
							intent.putExtra("forward", forward);
						}
						// The child is started with request code 110, but onActivityResult checks
						// the result code, so this screen closes only if the child returns 110 as
						// its result.
						startActivityForResult(intent, 110);
					}
				});

		mg_account_pop_fold_unfold.setBackgroundResource(ResourceUtil
				.getDrawableId(this, "mg_image_btn_unfold"));

		mg_account_pop_fold_unfold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three outcomes: an open popup is closed; a closed popup with flag still true
				// only resets the state to closed; otherwise the popup opens and the icon switches
				// to the fold image.
				if (pWindow.isShowing()) {
					showPopupWindow(false);
					flag = false;
					mg_account_pop_fold_unfold
							.setBackgroundResource(ResourceUtil.getDrawableId(
									MGLoginActivity.this,
									"mg_image_btn_unfold"));
				} else {
					if (flag) {
						showPopupWindow(false);
						flag = false;
						mg_account_pop_fold_unfold
								.setBackgroundResource(ResourceUtil
										.getDrawableId(MGLoginActivity.this,
												"mg_image_btn_unfold"));
					} else {
						if (!pWindow.isShowing()) {
							showPopupWindow(true);
							flag = true;
							mg_account_pop_fold_unfold
									.setBackgroundResource(ResourceUtil
											.getDrawableId(MGLoginActivity.this,
													"mg_image_btn_fold"));
						}
					}
				}
			}
		});

		mg_unremain_account.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(Util.checkNet(context)){
					// Passes the typed account, which may be empty, to the check-mobile screen; no
					// empty check happens on this path.
					Intent intent = new Intent(MGLoginActivity.this, MGCheckMobileActivity.class);
					intent.putExtra("orientation_landscape", mIsLandscape);
					intent.putExtra("app_id", appId);
					intent.putExtra("app_key", appKey);
					intent.putExtra("account", mg_account_input_edit.getText().toString());
					startActivityForResult(intent, 120);
				}
				
			}
		});
		
		mg_account_input_edit.setText(Util.getValueFromSharedPreferencesSave("mg_prefix_username", context));
		// The saved password is stored 3DES-encrypted with appKey; if decoding throws, for example
		// because nothing was saved, the exception is swallowed and the password field keeps its
		// empty text.
		String sig = Util.getValueFromSharedPreferencesSave("mg_prefix_sig", context);
		try {
			mg_pwd_input_edit.setText(new ThreeDES().desedeDecoder(sig, appKey));
		} catch (Exception e) {
		}
	
		View view = LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(this, "mg_window"), null, false);
		listView = (ListView) view.findViewById(ResourceUtil.getId(this, "mg_listview"));

		// 获取所有的用户(Cursor)
		Cursor cursor = DatabaseUtil.getInstance(context).getAllUserCursor();
		
		// Caps the list height at 110dp once there are three or more accounts and otherwise gives
		// 36dp per row; at density 2.0, two rows give (int)(2*36*2+0.5)=144 px and three rows give
		// (int)(110*2+0.5)=220 px. A null cursor leaves the layout's own height.
		if(cursor != null && cursor.getCount() >= 3){
			float density = context.getResources().getDisplayMetrics().density;
			listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (110 * density + 0.5f)));
		}else if(cursor != null && cursor.getCount() < 3){
			float density = context.getResources().getDisplayMetrics().density;
			listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (cursor.getCount() * 36 *density + 0.5f)));
		}
		
		final UserAdapter uAdapter = new UserAdapter(context, cursor);
		listView.setAdapter(uAdapter);
		// Hands the cursor to the activity so it follows the activity lifecycle instead of being
		// closed by hand.
		startManagingCursor(cursor);

		pWindow = new PopupWindow(context);
		pWindow.setContentView(view);
		pWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		pWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background drawable is set along with outside-touchable so that touching outside the
		// popup dismisses it, which then runs the dismiss listener.
		pWindow.setBackgroundDrawable(new BitmapDrawable());
		pWindow.setOutsideTouchable(true);
		pWindow.setFocusable(true);
		// Keeps flag and the arrow icon in step with any dismissal, including outside touches that
		// bypass the button handler.
		pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				flag = false;
				mg_account_pop_fold_unfold
						.setBackgroundResource(ResourceUtil.getDrawableId(
								MGLoginActivity.this, "mg_image_btn_unfold"));
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter returns its cursor moved to the clicked row, and parseUserTO reads
				// that row into a UserTO.
				Cursor cursor = (Cursor) uAdapter.getItem(position);
				if (cursor != null) {
					UserTO user = DatabaseUtil.getInstance(context).parseUserTO(cursor);
					// Makes the chosen account the saved one, so the next launch pre-fills it and
					// remainAccount later updates that mid's row.
					Util.setValueFromSharedPreferences("mg_prefix_mid", String.valueOf(user.mid), context);
					Util.setValueFromSharedPreferences("mg_prefix_username", user.userName, context);
					Util.setValueFromSharedPreferences("mg_prefix_sig", user.password, context);
					Util.setValueFromSharedPreferences("mg_prefix_nickname", user.nickName, context);
					mg_account_input_edit.setText(user.userName);
					try {
						mg_pwd_input_edit.setText(new ThreeDES().desedeDecoder(user.password, appKey));
					} catch (Exception e) {
					}
				}
				// Runs even when no row could be read, so the drop-down always closes on a click.
				showPopupWindow(false);
			}
		});
		
		// every tenth tap on the logo shows the ad / version info
		findViewById(ResourceUtil.getId(this, "mg_logo")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				count++;
				// The count is never 0 after the increment, so this fires on taps 10, 20, 30 and
				// so on, where count % 10 is 0.
				if(count != 0 && count % 10 <= 0){
					try {
						ResponseTo responseTo = VellalinControl.getInstance(context,appId,appKey).
								adCheck(Constant.MEMVER_AD_URL, new HashMap<String, Object>());
						StringBuffer message = new StringBuffer();
						// Response code "000" builds the ad and version details; any other code
						// shows the server's response_msg, and any exception shows the generic
						// error alert.
						if("000".equals(responseTo.response_code)){
							message.append("广告商名称：");
							message.append(responseTo.adTo.ad_name);
							message.append("\r\n游戏名称： ");
							message.append(responseTo.adTo.game_name);
							message.append("\r\n渠道名称： ");
							message.append(responseTo.adTo.channel_name);
							message.append("\r\n广告类型： ");
							message.append(responseTo.adTo.ad_type_name);
							message.append("\r\n当前游戏版本： ");
							message.append(Util.getAPkVersion(MGLoginActivity.this));
							message.append("\r\n当前SDK版本： ");
							message.append(Util.getVellalinSDKVersion(MGLoginActivity.this));
						}else{
							message.append(responseTo.response_msg);
						}
						Util.alert(context, message.toString());
					} catch (Exception e) {
						Util.alert(context, "获取信息错误");
					}
				}
			}
		});
		
		TextView tv_title_back = (TextView) findViewById(ResourceUtil.getId(this, "tv_title_back"));
		
		View closte_view = findViewById(ResourceUtil.getId(this, "close_btn"));
		if(null != closte_view){
			closte_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Notifies the caller of the cancel before closing; when FloatApplication
					// still tracks activities it calls exit(false) on them as well.
					if (listener != null){
				        listener.onCannel();
				    }
					if(FloatApplication.getInstance().getActivityList() != null 
							&& FloatApplication.getInstance().getActivityList().size() > 0){
						FloatApplication.getInstance().exit(false);
					}
					finish();
				}
			});
		}
		
		if(null != tv_title_back){
			tv_title_back.getPaint().setFakeBoldText(true);
			tv_title_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the close button, the title back action only reports the cancel and
					// finishes this screen.
					if (listener != null){
				        listener.onCannel();
				    }
					finish();
				}
			});
		}
		
		loadingNoticeInfo();
		loadingBodyWindow(mIsLandscape);
		
	}
	/**
	 * Runs on the UI thread after either task finishes and turns the TaskResult into alerts,
	 * listener callbacks or finishing the screen.
	 */
	private TaskListener tListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "LoginTask";
		}

		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			hideLoading();
			
			if (error_msg == null) {
				error_msg = "服务器连接超时";
			}

			DialogListener listener = MGLoginActivity.listener;
			if (listener == null) {
				listener = loginListener;
			}
			// On success the account is saved first, then the floating window is refreshed inside
			// its own try block, so a failure there is logged and onComplete and finish still run.
			if (result == TaskResult.LOGIN_SUCCESS) {
				remainAccount();
				
				try {
					if(FxUtil.getIsDialpayFloatWindow() && FxUtil.getShow()){
						MessageThread.getInstance(context, appId, appKey).notifyThrad();
						System.out.println("mobile:"+FloatApplication.user.mobile);
						// A null or empty mobile on the stored user marks the floating view as not
						// bound to a phone; anything else marks it bound.
						if (FloatApplication.user.mobile == null || "".equals(FloatApplication.user.mobile)) {
							MGFloatView.getInstance(null).isBindMobile(false);
							MGFloatView.getInstance(null).update();
						} else {
							MGFloatView.getInstance(null).isBindMobile(true);
							MGFloatView.getInstance(null).update();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(e != null && e.getMessage() != null){
						Log.e("蘑菇登录", e.getMessage());
					}
				}
				
				listener.onComplete(bundle);
				finish();
				return;
			}
			// Both the login-name and the password results show the same alert, so the user is not
			// told which of the two was wrong.
			if (result == TaskResult.LOGIN_ERRORLOGINNAME) {
				Util.alert(context, "用户名或密码错误。");
			}else if(result == TaskResult.LOGIN_ERRORLOGINPWD){
				Util.alert(context, "用户名或密码错误。");
			}else if(result == TaskResult.LOGIN_DISABLE){
				Util.alert(context, error_msg);
			}else if(result == TaskResult.GAME_IS_DISABLE){
				Util.alert(context, error_msg);
			}else if(result == TaskResult.MOBILE_BIND || result == TaskResult.MOBILE_UNBIND){
				// the password recovery screen has already been opened
			}else{
				// Every other result, including FAILED, goes to onVellalinError with error_msg and
				// closes the screen.
				listener.onVellalinError(new VellalinError(error_msg));
				finish();
			}
		}
	};

	/**
	 * 广播接收器 用户名删除时的广播
	 */
	private BroadcastReceiver bReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears the form and saved preferences only when the deleted name equals the one
			// currently typed; other deletions are ignored.
			if (intent.getAction().equals("com.vellalin.delaccount")) {
				String userName = intent.getStringExtra("USERNAME");
				if (mg_account_input_edit.getText().toString().equals(userName)) {
					mg_account_input_edit.setText("");
					mg_pwd_input_edit.setText("");
					Util.clearFormSharedPreferences(context);
				}
			}
		}
	};
	
	/**
	 * Default callbacks used when no static listener is set: errors become toasts, and completion
	 * may open the screen named by forward before a success toast.
	 */
	private DialogListener loginListener = new DialogListener() {

        @Override
        public void onVellalinError(VellalinError error) {
        	Util.showToast(context, error.getMessage());
        }

        @Override
        public void onError(DialogError error) {
        	Util.showToast(context, error.getMessage());
        }

        @Override
        public void onComplete(Bundle values) {
              
        	// An empty or unknown forward value skips navigation and only the toast is shown.
        	if(forward != null && !forward.equals("")){
	        	if(forward.equals("userActivity")){
	        		Intent intent = new Intent(MGLoginActivity.this,FloatUserActivity.class);
					startActivity(intent);
	    		}else if(forward.equals("giftActivity")){
	    			Intent intent = new Intent(MGLoginActivity.this,FloatGiftCenterActivity.class);
					startActivity(intent);
	    		}
        	}
        	Util.showToast(context, "登录成功.");
        }

        @Override
        public void onCannel() {
        }
    };

	@Override
	protected void onResume() {
		super.onResume();
		// Only one field can hold focus, so the keyboard is hidden for whichever of the two fields
		// is focused.
		if (mg_account_input_edit != null && mg_account_input_edit.isFocused()) {
			MGUtil.hideKeyboard(this, mg_account_input_edit);
		}else if (mg_pwd_input_edit != null && mg_pwd_input_edit.isFocused()) {
			MGUtil.hideKeyboard(this, mg_pwd_input_edit);
		}
	}

	protected void goLogin() {

		String mg_account = mg_account_input_edit.getText().toString();
		String mg_pwd = mg_pwd_input_edit.getText().toString();
		if (checkUserId(mg_account) && checkPassword(mg_pwd)) {
			// Both checks must pass, and a new LoginTask starts only when no task is currently
			// RUNNING, so repeated taps during a login are ignored.
			if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
				mTask = new LoginTask();
				mTask.setListener(tListener);
				mTask.execute();
			}
		}
	}

	/**
	 * Starts the password recovery lookup for the typed account, reusing mTask and tListener, so
	 * its result flows through the same onPostExecute as a login.
	 */
	protected void goUnRemain() {
		String mg_account = mg_account_input_edit.getText().toString();
		if (checkUserId(mg_account)) {
			if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
				mTask = new UnRemainTask();
				mTask.setListener(tListener);
				mTask.execute();
			}
		}
	}

	public boolean checkUserId(String mg_account) {
		// TextUtils.isEmpty also returns true for null, so a null or "" account shows the prompt
		// and returns false.
		if (TextUtils.isEmpty(mg_account)) {
			Util.alert(context, "请输入蘑菇帐号");
			return false;
		}
		return true;
	}
	/**
	 * 保存账号信息
	 */
	private void remainAccount() {
		// Works only after a successful LoginTask has filled bundle; a missing or empty mid skips
		// the update, and a non-numeric mid makes Long.parseLong throw.
		String mid = Util.getValueFromSharedPreferencesSave("mg_prefix_mid", context);
		if (mid != null && !"".equals(mid)) {
			// Writes the new encrypted password to the database row of the saved mid and then to
			// preferences, so both stores agree for the next pre-fill.
			DatabaseUtil.getInstance(context).updateUserPassword(Long.parseLong(mid), bundle.getString("mg_prefix_sig"));
			Util.setValueFromSharedPreferences("mg_prefix_sig", bundle.getString("mg_prefix_sig"), context);
		}
	}

	public boolean checkPassword(String mg_pwd) {
		if (TextUtils.isEmpty(mg_pwd)) {
			Util.alert(context, "请输入密码");
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Tests resultCode, not requestCode, so any child that returns 110 as its result closes
		// this screen too.
		if (resultCode == 110) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Creates bundle if no login has filled it yet and stores "state" "308" before reporting
		// the cancel to the listener.
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString("state", "308");
		if (listener != null){
	        listener.onCannel();
	    }
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (MGLoginActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (MGLoginActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}

	}

	public void showPopupWindow(boolean isShow) {
		if (isShow) {
			// Sets the popup width to the account field's current width each time it opens, so the
			// drop-down lines up under the field.
			pWindow.setWidth(mg_account_input_edit.getWidth());
			pWindow.showAsDropDown(mg_account_input_edit);
			pWindow.update();
		} else {
			pWindow.dismiss();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the loading indicator and the database helper, then unregisters the receiver
		// that onCreate registered; registration and unregistration must stay paired.
		hideLoading();
		DatabaseUtil.destory();
		unregisterReceiver(bReceiver);
	}
	
	/**
	 * Sends the login request in the background and maps the response code to a TaskResult for
	 * tListener.
	 */
	class LoginTask extends VellalinTask{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading("登录中...");
		}
		
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result = null;
			try {
				String mg_pwd = mg_pwd_input_edit.getText().toString();
				Map<String,Object> bodyMap = new HashMap<String,Object>();
				bodyMap.put("game_user_name", mg_account_input_edit.getText().toString());
				// The server receives an MD5 hash of the password, while the copy stored on the
				// device is the 3DES encoding made with appKey.
				bodyMap.put("game_user_password", MD5.toMD5(mg_pwd));
				
				ResponseTo responseTo = VellalinControl.getInstance(context,appId,appKey).
						login(Constant.MEMBER_LOGIN_URL, bodyMap);
				// Stored before the code is checked, so every branch, including the alerts for
				// "302", has the server's message available.
				error_msg = responseTo.response_msg;
				if("000".equals(responseTo.response_code)){
					// When maintail is set, a "000" response is not a login: closeurl is opened in
					// an external viewer and GAME_IS_DISABLE is returned, just as for code "306".
					if(!responseTo.maintail){
						String sig = new ThreeDES().desedeEncoder(mg_pwd,appKey);
						// Order matters here: the user object is filled first, then bundle is
						// built and saved to preferences, and the token is read back after that
						// save.
						saveUser(responseTo, sig);
						bundle = MGUtil.saveInfoToBundle(responseTo, appId, sig);
						Util.sharedPreferencesSave(bundle, context);
						// Read after the save, so any mg_prefix_scode that the save wrote is the
						// value placed in the bundle as mg_prefix_token.
						bundle.putString("mg_prefix_token", Util.getValueFromSharedPreferencesSave("mg_prefix_scode", context));
						MGUtil.updateOrInsertDB(context, responseTo, sig);
						return result = TaskResult.LOGIN_SUCCESS;
					}else{
						Intent i= new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(responseTo.closeurl));
	    				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    				context.startActivity(i);
						return result = TaskResult.GAME_IS_DISABLE;
					}
				}else if("303".equals(responseTo.response_code)){
					return result = TaskResult.LOGIN_ERRORLOGINNAME;
				}else if("301".equals(responseTo.response_code)){
					return result = TaskResult.LOGIN_ERRORLOGINPWD;
				}else if("302".equals(responseTo.response_code)){
					return result = TaskResult.LOGIN_DISABLE;
				}else if("306".equals(responseTo.response_code)){
					Intent i= new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(responseTo.closeurl));
    				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				context.startActivity(i);
					return result = TaskResult.GAME_IS_DISABLE;
				}else{
					// Any code other than "000", "301", "302", "303" and "306" becomes FAILED,
					// which reaches onVellalinError with the server message.
					result = TaskResult.FAILED;
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including a non-numeric mid in saveUser, ends as FAILED with the
				// exception text as error_msg, which may be null and then becomes the timeout
				// message.
				error_msg = e.getMessage();
				if (e.getMessage() != null) {
					Log.e("loginError:",e.getMessage());
				}
				result = TaskResult.FAILED;
			}
			return result;
		}
		
	}
	
	/**
	 * Looks up the typed account for password recovery and opens the phone-based or the plain
	 * update screen, depending on whether the server reports a bound mobile.
	 */
	class UnRemainTask extends VellalinTask{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading("加载中...");
		}
		
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result = null;
			try {
				Map<String,Object> bodyMap = new HashMap<String,Object>();
				bodyMap.put("game_user_name", mg_account_input_edit.getText().toString());
				
				ResponseTo responseTo = VellalinControl.getInstance(context,appId,appKey).
						requestServer(Constant.MEMBER_UNREMAIN_URL, bodyMap);
				error_msg = responseTo.response_msg;
				if("000".equals(responseTo.response_code)){
					if(!responseTo.maintail){
						// A bound account goes to MobileFindPasswordActivity with the mobile
						// number; an unbound one goes to MGUpdatePassword with is_bind set to
						// false.
						if(responseTo.isBind){
							Intent intent = new Intent(MGLoginActivity.this, MobileFindPasswordActivity.class);
							intent.putExtra("orientation_landscape", mIsLandscape);
							intent.putExtra("app_id", appId);
							intent.putExtra("app_key", appKey);
							intent.putExtra("mobile", responseTo.mobile);
							intent.putExtra("account", mg_account_input_edit.getText().toString());
							startActivityForResult(intent, 120);
							return result = TaskResult.MOBILE_BIND;
						}else{
							Intent intent = new Intent(MGLoginActivity.this, MGUpdatePassword.class);
							intent.putExtra("orientation_landscape", mIsLandscape);
							intent.putExtra("app_id", appId);
							intent.putExtra("app_key", appKey);
							intent.putExtra("is_bind", responseTo.isBind);
							intent.putExtra("account", mg_account_input_edit.getText().toString());
							startActivityForResult(intent, 120);
							return result = TaskResult.MOBILE_UNBIND;
						}
					}else{
						Intent i= new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(responseTo.closeurl));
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
				error_msg = e.getMessage();
				if (e.getMessage() != null) {
					Log.e("unRemainError:",e.getMessage());
				}
				result = TaskResult.FAILED;
			}
			return result;
		}
		
	}
	
	/**
	 * Creates the shared user object if needed and fills it from the response with the encrypted
	 * sig as password and the current time as lastLoginTime.
	 */
	private void saveUser(ResponseTo responseTo, String sig) {
		System.out.println("进到saveUser");
		if(FloatApplication.user == null){
			FloatApplication.user = new UserTO();
		}
		// Long.parseLong throws on a null or non-numeric mid, which LoginTask's catch turns into
		// FAILED.
		FloatApplication.user.mid = Long.parseLong(responseTo.mid);
		FloatApplication.user.userName = responseTo.username;
		FloatApplication.user.password = sig;
		FloatApplication.user.nickName = responseTo.nickname;
		FloatApplication.user.lastLoginTime = System.currentTimeMillis();
		FloatApplication.user.mobile = responseTo.mobile;
	}

}
