/*
 * Shows a "logging in" screen for the saved user and, when the network is available, signs in
 * again in the background after two seconds using the username and encrypted credential kept in
 * shared preferences. LoginTask decrypts that credential with the app key, posts its MD5 to the
 * member login URL and maps the response code to a TaskResult. On success it fills the shared
 * FloatApplication.user, saves the returned info to preferences and the database, and leaves a
 * Bundle in a field. tListener then reports on the UI thread through the static listener or the
 * local loginListener and usually closes the screen. Tapping change user cancels the pending post
 * and task and opens MGLoginActivity instead.
 */
package com.vellalin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.activity.floatwindow.FloatGiftCenterActivity;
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

/**
 *  正在登录界面
 *
 */
public class MGLoginingActivity extends Activity{
	private TextView mg_logining_tv;
	private Context context;
	private String appId;
	private String appKey;
	/**
	 * Assigned only on a successful login inside the background task, then handed to onComplete by
	 * tListener.
	 */
	private Bundle bundle;
	private Runnable runnable;
	private Handler handler;
	/**
	 * Written by the background task and read afterwards by tListener to fill alerts and errors.
	 */
	private String error_msg;
	/**
	 * Set by callers before launch; when null, results go to loginListener, and it is copied to
	 * MGLoginActivity.listener when switching users.
	 */
	public static DialogListener listener;
	private VellalinTask mTask;	//登陆任务
	private boolean mIsLandscape; //横竖屏显示
	private String forward;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra defaults to landscape; if there is no intent at all the field stays
			// false and the screen is portrait.
			mIsLandscape = intent.getBooleanExtra("orientation_landscape", true);
		}
		setRequestedOrientation(mIsLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		setContentView(ResourceUtil.getLayoutId(this, "mg_logining"));
		context = this.getBaseContext();
		appId = this.getIntent().getStringExtra("app_id");
		appKey = this.getIntent().getStringExtra("app_key");
		//用户中心，礼包中心进入的intent标识
		forward = this.getIntent().getStringExtra("forward");
		findViewById(ResourceUtil.getId(this, "mg_changeuser")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeUser();
			}
		});
		
		// Without network no login is scheduled, so the screen stays until the user taps change
		// user.
		if(Util.checkNet(context)){
			handler =new Handler();
			runnable =new Runnable() {
				
				@Override
				public void run() {
					goLogin();
				}
			};
			// The delay lets the user tap change user, which removes this callback before the
			// login starts.
			handler.postDelayed(runnable, 2000);
		}
		mg_logining_tv = (TextView) findViewById(ResourceUtil.getId(this, "mg_logining_tv"));
		mg_logining_tv.setText(Util.getValueFromSharedPreferencesSave("mg_prefix_username", context));
	}

	private void goLogin() {
		// Guards against a second concurrent login; a finished or cancelled task is simply
		// replaced.
		if(mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING){
			mTask = new LoginTask();
			mTask.setListener(tListener);
			mTask.execute();
		}
		
	}

	
	/**
	 *  切换用户
	 */
	private void changeUser() {
		// Both are null when there was no network in onCreate, hence the check.
		if(handler != null && runnable != null){
			handler.removeCallbacks(runnable);
		}
		if(mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING){
			// Clearing the field lets a later goLogin build a fresh task instead of reusing the
			// cancelled one.
			mTask.cancel(true);
			mTask = null;
		}
		MGLoginActivity.listener = listener;
		Intent intent = new Intent(context,MGLoginActivity.class);
		// The new-task flag is needed because context is the base context, not this Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("orientation_landscape", mIsLandscape);
		intent.putExtra("app_id", appId);
		intent.putExtra("app_key", appKey);
		context.startActivity(intent);
		finish();
	}

	/**
	 *  保存用户信息
	 * @param responseTo 登录返回的实体
	 * @param sigStr 转化后的用户密码
	 */
	private void saveUser(ResponseTo responseTo,String sigStr) {
		System.out.println("进到saveUser");
		if(FloatApplication.user == null){
			FloatApplication.user = new UserTO();
		}
		// A missing or non-numeric mid throws here; inside the task that is caught and becomes
		// FAILED.
		FloatApplication.user.mid = Long.parseLong(responseTo.mid);
		FloatApplication.user.userName = responseTo.username;
		// Holds the re-encrypted credential, not the plain password.
		FloatApplication.user.password = sigStr;
		FloatApplication.user.nickName = responseTo.nickname;
		FloatApplication.user.lastLoginTime = System.currentTimeMillis();
		FloatApplication.user.mobile = responseTo.mobile;
	}
	
	
	private TaskListener tListener = new TaskAdapter() {

        @Override
        public String getName() {
            return "LoginTask";
        }

        @Override
        public void onPostExecute(VellalinTask task, TaskResult result) {
        	//静态listener为空时，使用本界面的loginListener
        	DialogListener listener = MGLoginingActivity.listener;
        	if (listener == null) {
				listener = loginListener;
			}
            if(result == TaskResult.LOGIN_SUCCESS){
            	try {
            		// The float view is refreshed only when both flags are set; any exception is
            		// logged and the success callback still runs.
            		if(FxUtil.getIsDialpayFloatWindow() && FxUtil.getShow()){
            			/*判断小浮窗口是否开启*/
            			MessageThread messageThread = MessageThread.getInstance(context,appId,appKey);
            			messageThread.notifyThrad();
            			
            			System.out.println("mobile:"+FloatApplication.user.mobile);
            			// A non-empty mobile marks the account as bound, for example "138..."
            			// gives isBindMobile(true), while null or "" gives false.
            			if(FloatApplication.user.mobile != null && !"".equals(FloatApplication.user.mobile)){
            				/*已绑定手机号*/
            				MGFloatView.getInstance(null).isBindMobile(true);
            				MGFloatView.getInstance(null).update();
            			}else{
            				/*未绑定手机号*/
            				MGFloatView.getInstance(null).isBindMobile(false);
            				MGFloatView.getInstance(null).update();
            			}
            		}
				} catch (Exception e) {
					e.printStackTrace();
					if (e != null && e.getMessage() != null) {
						Log.e("蘑菇登录", e.getMessage() );
					}
					
				}
            	
            	// bundle is non-null here because the task fills it before returning
            	// LOGIN_SUCCESS.
            	listener.onComplete(bundle);
            	finish();
        	} 
        	else if (result == TaskResult.LOGIN_ERRORLOGINNAME || result == TaskResult.LOGIN_ERRORLOGINPWD){
        		Util.alert(context,"用户名或密码错误。");
        		finish();
        	}
        	else if(result == TaskResult.LOGIN_DISABLE){
        		// Disabled-account and disabled-game results keep this screen open and only show
        		// the server message.
        		Util.alert(context, error_msg);
        	} 
        	else if(result == TaskResult.GAME_IS_DISABLE){
        		Util.alert(context, error_msg);
        	}
        	else{
        		// Covers FAILED, including exceptions, where error_msg holds the exception's
        		// message.
        		listener.onVellalinError(new VellalinError(error_msg));
        		finish();
        	}
        }

    };
    
    /**
     * 登陆任务
     *
     */
	class LoginTask extends VellalinTask{
		
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result;
			try {
				String usn = Util.getValueFromSharedPreferencesSave("mg_prefix_username", context);
				String sig = Util.getValueFromSharedPreferencesSave("mg_prefix_sig", context);
				// The stored sig is decrypted with appKey, and only the MD5 of the result is sent
				// to the server.
				String mg_pwd =   new ThreeDES().desedeDecoder(sig, appKey); 
				Map<String,Object> bodyMap = new HashMap<String,Object>();
				bodyMap.put("game_user_name",usn);
				bodyMap.put("game_user_password",MD5.toMD5(mg_pwd));
				VellalinControl vellalinControl = VellalinControl.getInstance(context, appId,appKey);
				ResponseTo responseTo = vellalinControl.login(Constant.MEMBER_LOGIN_URL, bodyMap);
				// Recorded before branching so every non-success result has a message for
				// tListener.
				error_msg = responseTo.response_msg;
				if("000".equals(responseTo.response_code)){
					// A success code with maintail set opens closeurl in a browser and reports
					// GAME_IS_DISABLE instead of logging in.
					if (!responseTo.maintail) {
						String sigStr = new ThreeDES().desedeEncoder(mg_pwd, appKey);
						//保存用户信息到内存
						saveUser(responseTo, sigStr);
						//保存登陆信息到闪存中
						bundle = MGUtil.saveInfoToBundle(responseTo, appId, sigStr);
						Util.sharedPreferencesSave(bundle, context);
						// The token is added after the save and is read from the mg_prefix_scode
						// preference.
						bundle.putString("mg_prefix_token", Util.getValueFromSharedPreferencesSave("mg_prefix_scode",context));
						//用服务器返回的用户信息更新数据库
						MGUtil.updateInfoToDB(context,responseTo);
						result = TaskResult.LOGIN_SUCCESS;
					}else {
						String url = responseTo.closeurl; 
      					Intent intent = new Intent(Intent.ACTION_VIEW);
      					intent.setData(Uri.parse(url));
      					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      					startActivity(intent);
      					result = TaskResult.GAME_IS_DISABLE;
					}
					
				}else{
					// Codes 303 and 301 both forward the listener and open the login screen with
					// the same extras; only the returned result differs.
					if("303".equals(responseTo.response_code)){
						if (MGLoginingActivity.listener != null) {
							MGLoginActivity.listener = MGLoginingActivity.listener;
						}
						Intent intent = new Intent(MGLoginingActivity.this,MGLoginActivity.class);
						
						intent.putExtra("orientation_landscape", mIsLandscape);
						intent.putExtra("app_id", appId);
						intent.putExtra("app_key", appKey);
						startActivity(intent);
						result = TaskResult.LOGIN_ERRORLOGINNAME;
					}else if("301".equals(responseTo.response_code)){
						if (MGLoginingActivity.listener != null) {
							MGLoginActivity.listener = MGLoginingActivity.listener;
						}
						Intent intent = new Intent(MGLoginingActivity.this,MGLoginActivity.class);
						intent.putExtra("orientation_landscape", mIsLandscape);
						intent.putExtra("app_id", appId);
						intent.putExtra("app_key", appKey);
						startActivity(intent);
						result = TaskResult.LOGIN_ERRORLOGINPWD;
					}
					else if ("302".equals(responseTo.response_code)) {
						// 302 only sets the result; tListener shows error_msg and keeps the screen
						// open.
						result = TaskResult.LOGIN_DISABLE;
					}
					else if("306".equals(responseTo.response_code)) {
						String url = responseTo.closeurl; 
      					Intent intent = new Intent(Intent.ACTION_VIEW);
      					intent.setData(Uri.parse(url));
      					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      					startActivity(intent);
						result  = TaskResult.GAME_IS_DISABLE;
					}
					else {
						// Any other code, e.g. "500", becomes FAILED with the server's message.
						result = TaskResult.FAILED;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				error_msg = e.getMessage();
				if (e.getMessage() != null) {
					Log.e("loginError:", e.getMessage());
				}
				result = TaskResult.FAILED;
			}
			return result;
		}
		
	}
	
	/**
	 * Default receiver used when no static listener was set.
	 */
	private DialogListener loginListener = new DialogListener() {
		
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
			// After success, forward "userActivity" opens the user center and "giftActivity" the
			// gift center; any other value just shows the toast.
			if (forward != null && !forward.equals("")) {
				/*进入用户中心*/
				if (forward.equals("userActivity")) {
					Intent intent = new Intent(MGLoginingActivity.this,FloatUserActivity.class);
					startActivity(intent);
				}else if (forward.equals("giftActivity")) {
					/*进入礼包中心*/
					Intent intent = new Intent(MGLoginingActivity.this,FloatGiftCenterActivity.class);
					startActivity(intent);
				}
			}
			
			Util.showToast(context, "登录成功.");
		}
		
		@Override
		public void onCannel() {
		}
	};
}
