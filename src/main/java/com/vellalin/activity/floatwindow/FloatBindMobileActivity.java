/*
 * Binds a phone number to the signed-in user in two server steps. First, tapping the send link
 * checks the number is exactly 11 characters and runs CheckCodeTask, which posts it and, on
 * success, starts a Timer-driven countdown shown through countdownHandler. Second, tapping the
 * button runs CheckTask, which posts the number and the typed code; on success it stores the
 * number on FloatApplication.user, opens the success screen, and the listener marks the float view
 * bound and finishes. Both tasks share the single mTask slot, so only one request runs at a time,
 * and they report through tListener using error_msg.
 */
package com.vellalin.activity.floatwindow;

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

import com.vellalin.activity.BaseActivity;
import com.vellalin.data.VellalinControl;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.task.CountdownThread;
import com.vellalin.task.VellalinTask;
import com.vellalin.task.TaskAdapter;
import com.vellalin.task.TaskListener;
import com.vellalin.task.TaskParams;
import com.vellalin.task.TaskResult;
import com.vellalin.to.ResponseTo;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;
import com.vellalin.view.MGFloatView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class FloatBindMobileActivity extends BaseActivity implements View.OnClickListener{

	private Context context;
	private EditText mobileTv;
	private TextView checkCodeTv;
	private Button codeBtn;
	private TextView accountTv;
	private TextView titleTv;
	
	private String appId;
	private String appKey;
	private String mgMobile;
	
	private TextView timeDownTv;
	private EditText checkCodeEt;
	private Timer timer;
	/**
	 * Countdown length in milliseconds: 1000*120 = 120000, so the first value handed to
	 * CountdownThread is 120 seconds.
	 */
	private long recLen=1000*120;
	private CountdownThread mCountdownThread;
	private VellalinTask mTask;
	private TextView backTv;
	/**
	 * Written on the background thread from the server reply and read later in onPostExecute, so
	 * it holds the message of the most recent request.
	 */
	private String error_msg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		appId = FxUtil.getAppId();
		appKey = FxUtil.getAppKey();
		
		setRequestedOrientation(FxUtil.getLandscape()?
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(ResourceUtil.getLayoutId(this,"float_bind_mobile_at"));
		FloatApplication.getInstance().addActivity(this);
		context = getBaseContext();
		initView();
		loadingNoticeInfo();
		loadingBodyWindow(FxUtil.getLandscape());
		loadingCloseWindow();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (FloatApplication.user != null) {
			accountTv.setText(FloatApplication.user.userName);
		}
	}

	private void initView() {
		mobileTv = (EditText) findViewById(ResourceUtil.getId(this, "float_mobile_input_edit"));
		checkCodeTv = (TextView) findViewById(ResourceUtil.getId(this, "float_code_tv"));
		timeDownTv =  (TextView) findViewById(ResourceUtil.getId(this, "float_time_tv"));
		checkCodeEt =  (EditText) findViewById(ResourceUtil.getId(this, "float_code_input_edit"));
		codeBtn = (Button) findViewById(ResourceUtil.getId(this, "float_btn_check_code_comm"));
		accountTv = (TextView) findViewById(ResourceUtil.getId(this,"tv_user_account"));
		titleTv= (TextView) findViewById(ResourceUtil.getId(this,"tv_title_back"));
		titleTv.setText(getResources().getString(ResourceUtil.getStringId(this,"tv_bind_mobile")));
		
		checkCodeTv.setOnClickListener(this);
		codeBtn.setOnClickListener(this);
	}

	
	protected void goCheckCode() {
		// The number is captured here, and CheckTask sends this stored value, not whatever the
		// field holds when the bind button is tapped.
		mgMobile = mobileTv.getText().toString();
		boolean check = checkMobile(mgMobile);
		if(check){
			// The same mTask slot serves both tasks, so a running bind check also blocks a new
			// send, and the reverse.
			if(mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING){
				// The send link stays disabled until a refused send, an already-bound number or a
				// failed request re-enables it, or the countdown runs out.
				checkCodeTv.setEnabled(false);
				mTask = new CheckCodeTask();
				mTask.setListener(tListener);
				mTask.execute();
			}
		}
	}

	protected void goCheck() {
		String mg_code = checkCodeEt.getText().toString();
		boolean check = checkCode(mg_code);
		if(check){
			if(mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING){
				mTask = new CheckTask();
				mTask.setListener(tListener);
				mTask.execute();
			}
		}
	}

	/**
	 * Maps each TaskResult to UI. SEND_FALSE and MOBILE_BINDED show the server's error_msg. FAILED
	 * shows a fixed text. CHECK_FALSE leaves the send link as it is. GAME_IS_DISABLE, like any
	 * other unlisted result, falls to the final branch and finishes the activity. hideLoading
	 * pairs with showLoading in each task's onPreExecute.
	 */
	private TaskListener tListener = new TaskAdapter(){

		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			hideLoading();
			if(result == TaskResult.SEND_SUCCESS){
				checkCodeTv.setVisibility(View.GONE);
				timeDownTv.setVisibility(View.VISIBLE);
				Util.alert(context, getResources().getString(ResourceUtil.getStringId(context, "float_check_code_send_success_msg")));
				
			}else if(result == TaskResult.SEND_FALSE){
				checkCodeTv.setEnabled(true);
				Util.alert(context,error_msg);
			}else if(result == TaskResult.MOBILE_BINDED){
				checkCodeTv.setEnabled(true);
				Util.alert(context,error_msg);
			}else if(result == TaskResult.CHECK_SUCCESS){
				if (FloatApplication.user != null) {
					// The background task has already set this on success; it is repeated here on
					// the main thread before the float view is refreshed.
					FloatApplication.user.mobile = mgMobile;
				}
				MGFloatView.getInstance(null).isBindMobile(true);
				MGFloatView.getInstance(null).update();
				Util.alert(context, "手机绑定成功");
				finish();
			}else if(result == TaskResult.CHECK_FALSE){
				Util.alert(context, getResources().getString(ResourceUtil.getStringId(context, "float_bind_mobile_false_msg")));
			}else if(result == TaskResult.FAILED){
				checkCodeTv.setEnabled(true);
				Util.alert(context, "系统错误，请稍后再试");
			}else
			{
				finish();
			}
		}

		@Override
		public String getName() {
			return "CheckTask";
		}
		
	};
	/**
	 * 手机格式效验
	 */
	public boolean checkMobile(String mg_mobile){
		boolean success = false;
		if(TextUtils.isEmpty(mg_mobile)){
			Util.alert(context,"请输入手机号");
		}else if(mg_mobile.length()>=11 && mg_mobile.length()<=11){
			success = true;
		}else{
			Util.alert(context,"手机号输入错误,请检查您手机号位数");
		}
		return success;
	}
	
	/**
	 * 验证码格式效验
	 */
	public boolean checkCode(String mg_code){
		boolean success = false;
		// Only an empty (or null) code is refused; blanks or a code of the wrong length go to the
		// server.
		if(TextUtils.isEmpty(mg_code)){
			Util.alert(context,"请输入验证码");
		}else{
			success = true;
		}
		return success;
	}
	
	class CheckCodeTask extends VellalinTask{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading("请稍后...");
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult resp = null;
			try {
				Map<String ,Object> bodyMap = new HashMap<String ,Object>();
				bodyMap.put("mobile", mgMobile);
				VellalinControl mControl = VellalinControl.getInstance(context,appId,appKey);
				// Runs on the AsyncTask worker thread. Reply codes: "000" is sent (unless under
				// maintenance), "312" is already bound, "306" means the game is stopped, "407" is
				// send refused, and anything else, or any exception, is FAILED.
				ResponseTo to = mControl.requestServer(Constant.FLOAT_BIND_MOBILE_URL, bodyMap);
				error_msg = to.response_msg;
				if("000".equals(to.response_code)){//绑定手机验证码
					// On a "000" reply with maintail set, the countdown is not started; instead
					// closeurl is opened in a new task and the listener then finishes this screen.
					if(!to.maintail){
						
						timer = new Timer();
						// The timer's first tick comes after 1 s and then every 1 s; the countdown
						// writes into timeDownTv and reports through countdownHandler.
						mCountdownThread=new CountdownThread(timeDownTv, recLen, countdownHandler, timer);
						timer.schedule(mCountdownThread, 1000, 1000);
						
						resp = TaskResult.SEND_SUCCESS;
					}else{
						//跳转到维护页面
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(to.closeurl));
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
						resp = TaskResult.GAME_IS_DISABLE;
					}
				}else if("312".equals(to.response_code)){//该手机号已被绑定
					resp = TaskResult.MOBILE_BINDED;
				}else if("306".equals(to.response_code)){//游戏已经被停用
					//跳转到维护页面
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(to.closeurl));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
					resp = TaskResult.GAME_IS_DISABLE;
				}else if("407".equals(to.response_code)){
					resp = TaskResult.SEND_FALSE;
				}else{
					resp = TaskResult.FAILED;
				}
			} catch (Exception e) {
				e.printStackTrace();
				resp = TaskResult.FAILED;
			}
			return resp;
		}
	}
	
	/**
	 * Created as a field, so it belongs to the main thread and can touch views. It expects message
	 * what == 1, with obj being a HashMap that holds "countdownText" and "timer", and arg1 holding
	 * the remaining milliseconds.
	 */
	Handler countdownHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				HashMap<String ,Object> hm = (HashMap<String, Object>) msg.obj;
				TextView currentText = (TextView) hm.get("countdownText");
				Timer timer = (Timer) hm.get("timer");
				// Example: arg1 = 45000 shows "45秒后重新获取". Once the value goes below zero, the
				// timer stops and the send link comes back in place of the countdown.
				long data = Long.parseLong(msg.arg1+"");
				currentText.setText((data / 1000)+"秒后重新获取");
				if (data < 0) {
					timer.cancel();
					checkCodeTv.setEnabled(true);
					checkCodeTv.setVisibility(View.VISIBLE);
					timeDownTv.setVisibility(View.GONE);
				}
				break;
			}
		}
		
	};
	
	class CheckTask extends VellalinTask{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading("正在绑定手机...");
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult resp = null;
			try {
				Map<String ,Object> bodyMap = new HashMap<String ,Object>();
				bodyMap.put("mobile", mgMobile);
				// The code is read from the field on the worker thread at request time.
				bodyMap.put("mobile_code", checkCodeEt.getText().toString());
				VellalinControl mControl = VellalinControl.getInstance(context,appId,appKey);
				ResponseTo to = mControl.requestServer(Constant.FLOAT_CHECK_BIND_CODE_URL, bodyMap);
				error_msg = to.response_msg;
				if("000".equals(to.response_code)){//绑定手机验证码
					if(!to.maintail){
						//修改账户管理中的是否绑定手机
						//改动FloatApplication类中的静态变量中的mobile值
						if (FloatApplication.user != null) {
							FloatApplication.user.mobile = mgMobile;
						}
						//跳转到绑定成功页面
						Intent intent = new Intent(FloatBindMobileActivity.this, FloatBindMobileSuccessActivity.class);
						startActivity(intent);
						resp = TaskResult.CHECK_SUCCESS;
					}else{
						//跳转到维护页面
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(to.closeurl));
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
						resp = TaskResult.GAME_IS_DISABLE;
					}
				}else if("306".equals(to.response_code)){//游戏已经被停用
					//跳转到维护页面
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(to.closeurl));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
					resp = TaskResult.GAME_IS_DISABLE;
				}else{
					// Any other reply code counts as CHECK_FALSE, and the listener shows a local
					// string rather than error_msg.
					resp = TaskResult.CHECK_FALSE;
				}
			} catch (Exception e) {
				e.printStackTrace();
				resp = TaskResult.FAILED;
			}
			return resp;
		}
	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning result, whatever its code, closes this screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer stays null until a send succeeds, so an activity closed earlier has nothing to
		// cancel.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	@Override
	public void onClick(View v) {
		// View ids are looked up by resource name at runtime; both actions proceed only when
		// Util.checkNet returns true.
		if(v.getId() == ResourceUtil.getId(this, "float_code_tv")){
			if(Util.checkNet(context)){
				goCheckCode();
			}
		}else if(v.getId() == ResourceUtil.getId(this, "float_btn_check_code_comm")){
			if(Util.checkNet(context)){
				goCheck();
			}
		}
	}
	
}
