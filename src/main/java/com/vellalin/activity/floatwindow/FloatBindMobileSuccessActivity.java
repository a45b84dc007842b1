/*
 * Shows the result of binding a phone: the account name and a masked form of
 * FloatApplication.user.mobile are filled in onResume, so they reflect the latest stored values.
 * The return button closes the activities tracked by FloatApplication, and the link text opens in
 * a browser.
 */
package com.vellalin.activity.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellalin.activity.BaseActivity;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;

public class FloatBindMobileSuccessActivity extends BaseActivity  {

	private Context context;
	private TextView accountTv;
	private TextView phoneTv;
	private TextView urlTv;
	private Button returnGameBtn;
	private TextView titleTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(FxUtil.getLandscape()?
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(ResourceUtil.getLayoutId(this,"float_bind_mobile_success_at"));
		FloatApplication.getInstance().addActivity(this);
		context = getBaseContext();
		accountTv = (TextView) findViewById(ResourceUtil.getId(this,"tv_user_account"));
		phoneTv = (TextView) findViewById(ResourceUtil.getId(this,"tv_mobile_code"));
		urlTv = (TextView) findViewById(ResourceUtil.getId(this,"tv_url"));
		returnGameBtn = (Button) findViewById(ResourceUtil.getId(this,"float_btn_return_comm"));
		titleTv= (TextView) findViewById(ResourceUtil.getId(this,"tv_title_back"));
		titleTv.setText(getResources().getString(ResourceUtil.getStringId(this,"tv_bind_mobile")));
		returnGameBtn.setOnClickListener(new View.OnClickListener() {
			// 关闭所有的activity
			@Override
			public void onClick(View v) {
				// exit(false) is called only when the tracked list exists and is non-empty; this
				// activity finishes either way.
				if (FloatApplication.getInstance().getActivityList() != null
						&& FloatApplication.getInstance().getActivityList()
								.size() > 0) {
					FloatApplication.getInstance().exit(false);
				}
				finish();
			}
		});

		// 设置跳转网页地址
		urlTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 跳转到浏览器
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse("http://"
							+ urlTv.getText().toString());
					intent.setData(content_url);
					context.startActivity(intent);
				} catch (Exception e) {
					Util.showToast(context, "网络异常,请稍后再试.");
				}
			}
		});
		loadingNoticeInfo();
		loadingBodyWindow(FxUtil.getLandscape());
		loadingCloseWindow();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(FloatApplication.user != null){
			String mobileAs = "";
			// Keeps the first 3 characters and everything from index 7 on, so "13800138000"
			// becomes "138****8000". Shorter values are shown unmasked, and mobile must not be
			// null here.
			if (FloatApplication.user.mobile.length() >= 11) {
				mobileAs = FloatApplication.user.mobile.substring(0, 3)
						+ "****"
						+ FloatApplication.user.mobile.substring(7,
								FloatApplication.user.mobile.length());
			} else {
				mobileAs = FloatApplication.user.mobile;
			}
			
			accountTv.setText(FloatApplication.user.userName);
			phoneTv.setText(mobileAs);
		}
	}
}
