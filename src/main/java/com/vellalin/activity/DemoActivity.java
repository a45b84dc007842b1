/*
 * Every SDK action goes through the object returned by MGBaseAbstract.getInstance, fetched afresh
 * in each handler. onCreate calls mgInit and registers the login and logout listeners. It then
 * builds the buttons in code and sets them as the content view. onStart, onResume, onPause and
 * onStop forward to the SDK after calling super, while onDestroy calls mgDestroy before super. The
 * orientation and recharge toggles change fields that later SDK calls read.
 */
package com.vellalin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.appserver.MGCallbackListener;
import com.vellalin.bean.UserInfo;
import com.vellalin.common.PaymentTO;
import com.vellalin.error.DialogError;
import com.vellalin.error.VellalinError;
import com.vellalin.listener.DialogListener;
import com.vellalin.listener.ExitGameListener;
import com.vellalin.listener.PaymentListener;
import com.vellalin.listener.ServiceListener;
import com.vellalin.mg.Vellalin;
import com.vellalin.utils.Util;

/** 
 * @ClassName: DemoActivity  
 */
public class DemoActivity extends Activity {
	/**
	 * Sample screen that drives the Vellalin SDK from a column of buttons. isLandscape is passed to
	 * mgInit and later flipped by the orientation button, which pushes the new value through
	 * setLandscape without calling mgInit again.
	 */
	boolean isLandscape = true;
	/**
	 * Read when a payment is built; the recharge-mode button flips it.
	 */
	boolean isFixed = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The init callback reports 初始化成功 whatever the code. Listeners are registered
		// after mgInit is called. Every call uses the same class and arguments for getInstance,
		// except the payment call.
		MGBaseAbstract.getInstance(Vellalin.class, this, "110", "TEST0000").mgInit(this, isLandscape, new MGCallbackListener() {
			
			@Override
			public void callback(int code, String msg) {
				Util.showToast(DemoActivity.this, "code:"+code+"------init:初始化成功");
			}
		});
		// Login results arrive here. onComplete reads the mid and token from the bundle keys
		// mg_prefix_mid and mg_prefix_token, and also a state value; a cancelled login does
		// nothing.
		MGBaseAbstract.getInstance(Vellalin.class, this, "110", "TEST0000").setMgLoginListener(new DialogListener() {

			@Override
			public void onVellalinError(VellalinError error) {
				Util.alert(DemoActivity.this, "onVellalinError:" + error.getMErrorMessage());
			}

			@Override
			public void onError(DialogError error) {
				Util.alert(DemoActivity.this, "onError:" + error.getMessage());
			}

			@Override
			public void onComplete(Bundle bundle) {
				Util.alert(DemoActivity.this, "mid:" + bundle.getString("mg_prefix_mid")
						+ "token: " + bundle.getString("mg_prefix_token"));
				Util.showToast(DemoActivity.this, "登录state:"
						+ bundle.getString("state"));
			}

			@Override
			public void onCannel() {
				
			}
		});
		
		// Both error kinds show getMessage, while completion and cancel each show a fixed alert.
		MGBaseAbstract.getInstance(Vellalin.class, this, "110", "TEST0000").setMgLogoutListener(new ServiceListener() {
			
			@Override
			public void onVellalinError(VellalinError error) {
				Util.alert(DemoActivity.this, "onError:" + error.getMessage());
			}
			
			@Override
			public void onError(Error error) {
				Util.alert(DemoActivity.this, "onError:" + error.getMessage());
			}
			
			@Override
			public void onComplete(Bundle bundle) {
				Util.alert(DemoActivity.this, "logout ok");
			}

			@Override
			public void onCannel() {
				Util.alert(DemoActivity.this, "logout cannel");				
			}

		});
		
		final Button test = new Button(this);
		test.setText("登录");
		test.setVisibility(Button.VISIBLE);
		// Full width and wrapped height let the vertical frame stack each button as a row; every
		// button below uses the same params.
		test.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		test.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
            	Context mContext = view.getContext();
		        // The view's context is the one the button was built with, which is this activity.
		        MGBaseAbstract.getInstance(Vellalin.class, mContext, "110", "TEST0000").mgLogin(mContext);
            }
        });

		final Button readButton = new Button(this);
		readButton.setText("个人信息");
		readButton.setVisibility(Button.VISIBLE);
		readButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		readButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Context context = v.getContext();
				// Reads three saved values straight from shared preferences without calling the
				// SDK; the value shown as token is stored under mg_prefix_scode, not the key the
				// login bundle uses.
				String mid = Util.getValueFromSharedPreferencesSave(
						"mg_prefix_mid", context);
				String username = Util.getValueFromSharedPreferencesSave(
						"mg_prefix_username", context);
				String token = Util.getValueFromSharedPreferencesSave(
						"mg_prefix_scode", context);
				Util.alert(context, "get from share preference info: mid="
						+ mid + "  username:" + username + " token:" + token);
			}
		});

		final Button sendButton = new Button(this);
		sendButton.setText("蘑菇游戏扩展接口");
		sendButton.setVisibility(Button.VISIBLE);
		sendButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Context context = v.getContext();
				// Every UserInfo field is a string, here filled with fixed sample role data before
				// being handed to mgSendGameInfo.
				UserInfo userInfo = new UserInfo();
				userInfo.setGame_user_roleid("1001");
				userInfo.setGame_user_role_name("蘑菇游戏");
				userInfo.setGame_user_game_vip("vip6");
				userInfo.setGame_user_lv("11");
				userInfo.setGame_user_party_name("蘑菇");
				userInfo.setGame_user_balance("1000");
				userInfo.setGame_user_server_id("1");
				MGBaseAbstract.getInstance(Vellalin.class, context, "110", "TEST0000").mgSendGameInfo(
						context, userInfo);
			}
		});

		final Button logoutButton = new Button(this);
		logoutButton.setText("注销");
		logoutButton.setVisibility(Button.VISIBLE);
		logoutButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		logoutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    Context mContext = v.getContext();
			    MGBaseAbstract.getInstance(Vellalin.class, mContext, "110", "TEST0000").mgLogout(mContext);
			}
		});

		final Button paymentButton = new Button(this);
		paymentButton.setText("商品支付");
		paymentButton.setVisibility(Button.VISIBLE);
		paymentButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		paymentButton.setOnClickListener(new View.OnClickListener() {
			
                public void onClick(View v) {
				    final Context context = v.getContext();
					PaymentTO payment = new PaymentTO();
					// uid, usn and gid come from the same preference keys the info button reads,
					// so a payment carries whatever is stored there at click time.
					payment.uid = Util.getValueFromSharedPreferencesSave("mg_prefix_mid", context);
					payment.usn = Util.getValueFromSharedPreferencesSave("mg_prefix_username", context);
					payment.gid = Util.getValueFromSharedPreferencesSave("mg_prefix_gameid", context);
					payment.sid = "1";
					payment.eif = "eif";
					payment.nickname = "nickname";
					payment.produceId = "1001";
					payment.produceName = "破天斧";
					// fixedmoney is the string "0" when isFixed is true and "1" otherwise, so with
					// the default false the first payment sends "1".
					payment.fixedmoney = isFixed?"0":"1";
					payment.paymoney = "50";
					payment.count = "1"; 
					
				    // context is final because every listener outcome shows its alert on it.
				    MGBaseAbstract.getInstance(Vellalin.class, context, "YOUR_PAY_APP_ID", "YOUR_PAY_KEY").mgPayment(context, payment, new PaymentListener() {
				        public void onVellalinError(VellalinError error) {
				            Util.alert(context, "onVellaLinError:" + error.getMessage());
				        }

				        public void onError(Error error) {
                            Util.alert(context, "error:" + error.getMessage());
				        }
				     
						@Override
						public void onComplete(Bundle values) {
							//支付成功
							Util.alert(context, "MgPayDialog onComplete");
						}

						@Override
						public void onCannel() {
							Util.alert(context, "取消支付");
						}
				    });
			    }
		});
		final Button exitButton = new Button(this);
		exitButton.setText("退出游戏");
		exitButton.setVisibility(Button.VISIBLE);
		exitButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		exitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    Context mContext = v.getContext();
	            // All three exit outcomes are empty, so this screen takes no action of its own
	            // whatever the SDK reports.
	            MGBaseAbstract.getInstance(Vellalin.class, mContext, "110", "TEST0000").mgExitGame(mContext,
						new ExitGameListener() {

							@Override
							public void onThdExitFail(String error) {

							}

							@Override
							public void onThdExit() {

							}

							@Override
							public void onNoThdExit() {

							}
						});
			}
		});
		//显示悬浮窗
		final Button showToolButton = new Button(this);
		showToolButton.setText("显示悬浮窗");
		showToolButton.setVisibility(Button.VISIBLE);
		showToolButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		showToolButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Context mContext = v.getContext();
			    // The toolbar calls pass DemoActivity.this rather than the view's context;
			    // mContext is used only to fetch the instance.
			    MGBaseAbstract.getInstance(Vellalin.class, mContext, "110", "TEST0000").mgShowToolbar(DemoActivity.this);
			}
		});
		
		//隐藏悬浮窗
		final Button hideToolButton = new Button(this);
		hideToolButton.setText("隐藏悬浮窗");
		hideToolButton.setVisibility(Button.VISIBLE);
		hideToolButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		hideToolButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Context mContext = v.getContext();
				MGBaseAbstract.getInstance(Vellalin.class, mContext, "110", "TEST0000").mgHideToolbar(DemoActivity.this);
			}
		});
		
		//横竖屏切换功能
		final Button windowButton = new Button(this);
		windowButton.setText("横竖屏切换");
		windowButton.setVisibility(Button.VISIBLE);
		windowButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		windowButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The field is flipped first so that setLandscape and the alert both see the new
				// value.
				isLandscape = !isLandscape;
				// The cast assumes getInstance returns a Vellalin for Vellalin.class, since
				// setLandscape is reached only through that type.
				Vellalin mMgoo = (Vellalin) MGBaseAbstract.getInstance(Vellalin.class, v.getContext(), "110", "TEST0000");
				mMgoo.setLandscape(isLandscape);
				Util.alert(v.getContext(), isLandscape?"已切换为横屏":"已切换为竖屏");
			}
		});
		
		//充值方式切换
		final Button fixedButton = new Button(this);
		fixedButton.setText("充值方式切换");
		fixedButton.setVisibility(Button.VISIBLE);
		fixedButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		fixedButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the field changes here; the next payment click turns it into fixedmoney.
				isFixed = !isFixed;
				Util.alert(v.getContext(), isFixed?"已切换为不固定充值":"已切换为固定充值");
			}
		});

		// Children appear top to bottom in the order they are added, so the two toggles sit above
		// the SDK action buttons.
		LinearLayout frame = new LinearLayout(this);
		frame.setOrientation(LinearLayout.VERTICAL);
		frame.addView(windowButton);
		frame.addView(fixedButton);
		frame.addView(test);
		frame.addView(readButton);
		frame.addView(sendButton);
		frame.addView(logoutButton);
		frame.addView(paymentButton);
		frame.addView(exitButton);
		frame.addView(showToolButton);
		frame.addView(hideToolButton);
		setContentView(frame);
	}
	
	@Override
	public void onBackPressed() {
		// The log runs after super, whose default behavior finishes the activity.
		super.onBackPressed();
		System.out.println("点击返回按钮了");
	}


	@Override
	protected void onDestroy() {
		// mgDestroy runs before super.onDestroy, the reverse of the order the other lifecycle
		// hooks use.
		MGBaseAbstract.getInstance(Vellalin.class, this, "110", "TEST0000").mgDestroy(this);
        super.onDestroy();
	}
	
	
	
	private BroadcastReceiver startReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("进入广播:"+intent.getAction());
			if(intent.getAction().equals(Intent.ACTION_MAIN)){
				String appName = context.getPackageName();
				System.out.println("启动应用:"+appName);
			}
		}
	}; 


	@Override
	protected void onStop() {
		System.out.println("Demo-stop");
		super.onStop();
		// mgStop runs after super.onStop, as mgResume, mgPause and mgStart do in their hooks
		// below, so in each of these four the platform's state change happens first.
		MGBaseAbstract.getInstance(Vellalin.class, this, "110", "TEST0000").mgStop(this);
	}
	
	@Override
	protected void onResume() {
		System.out.println("Demo-onResume");
		super.onResume();
		// onResume also runs on first launch, so mgResume is called then as well as on each return
		// to the foreground.
		MGBaseAbstract.getInstance(Vellalin.class, this, "110", "TEST0000").mgResume(this);
	}
	
	@Override
	protected void onPause() {
		System.out.println("Demo-onPause");
		super.onPause();
		// mgPause is called each time the activity leaves the foreground, ahead of mgStop in
		// onStop.
		MGBaseAbstract.getInstance(Vellalin.class, this, "110", "TEST0000").mgPause(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// mgStart pairs with mgStop in onStop.
		MGBaseAbstract.getInstance(Vellalin.class, this, "110", "TEST0000").mgStart(this);
	}
}
