/*
 * Shows the registration agreement in the orientation passed by the caller, defaulting to
 * landscape. Its agree button closes the screen with result code 110, which the register screen
 * takes as acceptance; leaving any other way returns no such code.
 */
package com.vellalin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.vellalin.utils.ResourceUtil;

public class MGRegisterExplainActivity extends BaseActivity{

    private Context context;
	private boolean mIsLandscape;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			mIsLandscape = intent.getBooleanExtra("orientation_landscape", true);
		}
		setRequestedOrientation(mIsLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(ResourceUtil.getLayoutId(this, "mg_register_explain_at"));
		context = this;
		
		findViewById(ResourceUtil.getId(this, "float_btn_agree_comm")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 110 must match the result code checked in MGRegisterActivity.onActivityResult.
				setResult(110);
				finish();
			}
		});
		loadingBodyWindow(mIsLandscape);

		loadingCloseWindow();
	}
	
	
}
