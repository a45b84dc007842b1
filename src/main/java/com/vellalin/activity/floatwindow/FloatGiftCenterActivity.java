/*
 * Gift hub screen of the floating window with three entries: the game gift list, the share page
 * and the user's own gifts. onCreate sets the orientation, registers with FloatApplication, builds
 * the views in initView and then adds the base-activity chrome. Taps are routed through onClick;
 * each records a statistic through MGUtil.totalFloat before opening FloatGiftActivity,
 * FloatMyGiftActivity or a web dialog. The share button also has a touch listener that shows a
 * hint popup while Constant.IS_SHARE_DISABLE is set.
 */
package com.vellalin.activity.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vellalin.activity.BaseActivity;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.mgutil.MGUtil;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.view.FLWebDialog;
import com.vellalin.view.MGPopWindowView;

/**
 * 悬浮球礼包界面页
 */
public class FloatGiftCenterActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView giftCenterTv, shareTv, titleTv, myGiftTv;
	
	private Context context;
	
	private MGPopWindowView mgpop;
	private View shareTvLay;
	
	/**
	 * Size of the share hint popup in pixels, derived from dp in initView.
	 */
	private int imageWidth, imageHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(FxUtil.getLandscape() ? 
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(ResourceUtil.getLayoutId(this, "float_gift_at"));
		FloatApplication.getInstance().addActivity(this);
		context = this;
		initView();

		loadingNoticeInfo();
		loadingBodyWindow(FxUtil.getLandscape());
		loadingCloseWindow();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
	    float scale = getResources().getDisplayMetrics().density;
	    // Converts dp to pixels. At density 2.0 the popup is 260 by 140 pixels; at 1.5 it is 195
	    // by 105.
	    imageWidth = (int)(130 * scale);
	    imageHeight = (int)(70 * scale);
	    
		giftCenterTv = (TextView) findViewById(ResourceUtil.getId
				(this, "tv_game_gift"));
		shareTv = (TextView) findViewById(ResourceUtil.getId
				(this, "tv_share_gift"));
		myGiftTv = (TextView) findViewById(ResourceUtil.getId
				(this, "tv_my_gift"));
		shareTvLay = findViewById(ResourceUtil.getId
				(this, "tv_share_gift_lay"));
		titleTv = (TextView) findViewById(ResourceUtil.getId
				(this, "tv_title_back"));
		mgpop = new MGPopWindowView(context, imageWidth, imageHeight);
		
		// Shows the share entry in its disabled style when sharing is switched off; the button
		// still receives touches, so the hint popup can appear.
		if (Constant.IS_SHARE_DISABLE) {
		    shareTvLay.setBackgroundResource(ResourceUtil.getDrawableId
		            (context, "float_btn_dis_green_bg"));
		}
		
		titleTv.setText("礼包");
		
		giftCenterTv.setOnClickListener(this);
		shareTv.setOnClickListener(this);
		myGiftTv.setOnClickListener(this);

		// 分享按钮：按下时显示提示，抬起时打开分享页
		shareTv.setOnTouchListener(new View.OnTouchListener() {
		    
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        // On press, the hint popup is shown only when IS_SHARE_DISABLE is set.
		        if (event.getAction() == MotionEvent.ACTION_DOWN) {
		            if (Constant.IS_SHARE_DISABLE) {
		                mgpop.showPop(shareTv);
		            }
		        }
		        
		        // On release, the type_10 statistic is always recorded. The popup is then hidden,
		        // or the share page opens when sharing is enabled.
		        if (event.getAction() == MotionEvent.ACTION_UP) {
		            MGUtil.totalFloat(Constant.FLOAT_TOTAL_TYPE_SHARE);
		            
		            if (Constant.IS_SHARE_DISABLE) {
		                mgpop.hidePop();
		            } else {
		                // The landscape flag comes from the orientation requested in onCreate.
		                FLWebDialog fwebDialog = new FLWebDialog(v.getContext(), "分享有礼", 
		                        (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE), 
		                        Constant.FLOAT_SHARE_URL);
		                fwebDialog.show();
		            }
		        }
		        // A cancelled gesture gets no ACTION_UP, so the popup is hidden here.
		        if (event.getAction() == MotionEvent.ACTION_CANCEL && Constant.IS_SHARE_DISABLE) {
		            mgpop.hidePop();
		        }
		        
                // Consuming every event means the view's normal click handling never runs for
                // touches. The share page therefore opens from ACTION_UP here, not from onClick.
                return true;
            }
        });
	}
	
	/**
	 * 进入下一页面
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		
		// Each branch records its statistic type before it navigates.
		if (v.getId() == ResourceUtil.getId(this, "tv_game_gift")) {
		    MGUtil.totalFloat(Constant.FLOAT_TOTAL_TYPE_GAME_GIFT);
			intent.setClass(context, FloatGiftActivity.class);
			this.startActivity(intent);
		} 
	    else if (v.getId() == ResourceUtil.getId(this, "tv_share_gift")) {
	        MGUtil.totalFloat(Constant.FLOAT_TOTAL_TYPE_SHARE);
	         
			// On this path the share URL is read from the view's tag. The touch path uses
			// Constant.FLOAT_SHARE_URL instead.
			FLWebDialog fwebDialog = new FLWebDialog(v.getContext(), v.getContext().getResources()
					.getString(ResourceUtil.getStringId(this, "tv_share_gift")), 
					(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE), 
					(String)v.getTag());
			fwebDialog.show();
		} 
	    else if (v.getId() == ResourceUtil.getId(this, "tv_my_gift")) {
	        MGUtil.totalFloat(Constant.FLOAT_TOTAL_TYPE_MY_GIFT);
			intent.setClass(context, FloatMyGiftActivity.class);
			this.startActivity(intent);
		}
	}
}
