/*
 * Gives subclasses shared screen helpers: a loading dialog, a rotating notice banner, close and
 * back buttons, and sizing of a body view to the display. The banner runs on count, noticeHandler
 * and animListener. loadingNoticeInfo shows the first message and posts a collapse animation 5000
 * ms later. Each animation end shows the next message and posts the next collapse. The subclass's
 * layout must hold the looked-up views before loadingNoticeInfo, loadingCloseWindow or
 * loadingBodyWindow is called, and onDestroy stops the banner by clearing the handler.
 */
package com.vellalin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.mg.Constant;
import com.vellalin.to.NoticeInfo;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;
import com.vellalin.view.FLWebDialog;
import com.vellalin.view.MessageTextView;

/** 
 * @ClassName: BaseActivity  
 */
public class BaseActivity extends Activity {

	
	/**
	 * Holds the dialog from the latest showLoading call; hideLoading dismisses it and clears the
	 * field, so a second hideLoading does nothing.
	 */
	private Dialog mDialog;
	/**
	 * Found by loadingNoticeInfo, then written by animListener and the runnables it posts, so it
	 * must be set before the first animation ends.
	 */
	private TextView noticeTv;
	private boolean isAppForeground = true;
	/**
	 * @Description:加载对话框键监听
	 */
	private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning true consumes HOME and SEARCH while the dialog shows; every other key,
			// BACK included, returns false and gets the dialog's default handling.
			switch (keyCode) {
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			default:
				return false;
			}
		}
	};

	/**
	 * @Description:显示加载对话框
	 * @param tips
	 *            提示消息
	 */
	protected void showLoading(String tips) {
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		View view = getLayoutInflater().inflate(
				ResourceUtil.getLayoutId(this, "mg_dialog"), null);
		// With null or empty tips the layout's own text is left as it is.
		if (!TextUtils.isEmpty(tips)) {
			TextView textView = (TextView) view.findViewById(ResourceUtil.getId(
					this,"mg_loading_process_dialog_textView"));
			textView.setText(tips);
		}
		// The content view is set after show(), because AlertDialog installs its own layout when
		// first shown and would replace a view set earlier.
		mDialog.setContentView(view);
	}

	/**
	 * @Description:隐藏加载对话框
	 */
	protected void hideLoading() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	/**
	 * Index of the next message in Constant.MG_MESSAGE, shared by loadingNoticeInfo and
	 * animListener. With 3 messages the first call shows 0 and later ends show 1 and 2; then count
	 * is 3 and wraps to 0.
	 */
	private int count = 0;
	/**
	 * disNotice and disType are never reassigned in this class, so anim always receives true and
	 * false and builds a collapse.
	 */
	private boolean disNotice = true;
	private boolean disType=false;
	/** Posts the notice rotation; its callbacks are removed in onDestroy. */
	private Handler noticeHandler = new Handler();
	private Animation.AnimationListener animListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		// Runs after each collapse: it shows the next message, then schedules the next collapse
		// 5000 ms later, so the messages keep cycling until the activity is destroyed.
		@Override
		public void onAnimationEnd(Animation animation) {
			// The wrap is checked before the read, so count may equal the list size after the
			// increment below without indexing past the end on the next pass.
			if (count >= Constant.MG_MESSAGE.size())
				count = 0;
			NoticeInfo noticeInfo = Constant.MG_MESSAGE.get(count);
			// Padding changes the shared NoticeInfo, so a message is padded again only while it is
			// 20 characters or shorter. An 18-character message becomes 24 and stays so.
			if (noticeInfo.getNoticeContent().length() <= 20)
				noticeInfo.setNoticeContent(noticeInfo.getNoticeContent() + "      ");
			noticeTv.setText(noticeInfo.getNoticeContent());
			// Only type "2" messages get a URL tag, which noticeUrlClick reads; other messages
			// clear the tag and listener a previous link message left.
			if (noticeInfo.getNoticeType().equals("2")) {
				noticeTv.setTag(noticeInfo.getNoticeUrl());
				noticeTv.setOnClickListener(noticeUrlClick);
			} else {
				noticeTv.setTag(null);
				noticeTv.setOnClickListener(null);
			}
			count++;
			// Each pass posts one runnable, so a single chain of collapses runs for as long as the
			// handler keeps its callbacks.
			noticeHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Animation anim = anim(disNotice, disType);
					anim.setAnimationListener(animListener);
					noticeTv.setAnimation(anim);
					noticeTv.startAnimation(anim);

				}
			}, 5000);

		}
	};

	/**
	 * @Description:加载公告信息
	 * @return void
	 */
	protected void loadingNoticeInfo() {
		// The view with id mg_message_tv must be a MessageTextView, or the cast throws.
		noticeTv = (MessageTextView) findViewById(ResourceUtil.getId(this, 
				"mg_message_tv"));
		// When MG_MESSAGE is null, the static default message is shown once and no rotation is
		// scheduled.
		if (Constant.MG_MESSAGE != null) {
			NoticeInfo noticeInfo = Constant.MG_MESSAGE.get(count);
			if (noticeInfo.getNoticeContent().length() <= 20)
				noticeInfo.setNoticeContent(noticeInfo.getNoticeContent() + "      ");
			String content = noticeInfo.getNoticeContent();
			System.out.println("notice:"+noticeTv.getText());
			noticeTv.setText(content);
			if (noticeInfo.getNoticeType().equals("2")) {
				noticeTv.setTag(noticeInfo.getNoticeUrl());
				noticeTv.setOnClickListener(noticeUrlClick);
			}
			count++;
			noticeHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Animation anim = anim(disNotice,disType);
					anim.setAnimationListener(animListener);
					noticeTv.setAnimation(anim);
					noticeTv.startAnimation(anim);

				}
			}, 5000);
		} else {
			// The padded default is stored back into the static field, so later calls find it
			// longer than 20 characters and don't pad it again.
			if (Constant.DEFAULT_MG_MESSAGE.length() <= 20)
				Constant.DEFAULT_MG_MESSAGE = Constant.DEFAULT_MG_MESSAGE + "      ";
			noticeTv.setText(Constant.DEFAULT_MG_MESSAGE);
		}
	}

	private View.OnClickListener noticeUrlClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the URL that the notice code put in the view's tag. The landscape flag is true
			// only when the requested orientation is exactly SCREEN_ORIENTATION_LANDSCAPE, so
			// sensor or unspecified orientations give false.
			FLWebDialog fwebDialog = new FLWebDialog(v.getContext(),
					"公告", getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,(String) v.getTag());
			fwebDialog.show();
		}
	};
	
	/** 
	 * @Description:加载关闭窗口的按钮事件及标题
	 * @return void
	 */
	protected void loadingCloseWindow(){
		
		// Both views are optional; a layout without them gets no handlers.
		TextView tv_title_back = (TextView) findViewById(ResourceUtil.getId(this, "tv_title_back"));
		View closte_view = findViewById(ResourceUtil.getId(this, "close_btn"));
		
		if(closte_view!=null){
			closte_view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The close button calls exit(false) on FloatApplication only when its
					// activity list is non-empty, then finishes this activity; the title view only
					// finishes.
					if(FloatApplication.getInstance().getActivityList()!=null&&
							FloatApplication.getInstance().getActivityList().size()>0)
						FloatApplication.getInstance().exit(false);
					BaseActivity.this.finish();
				}
			});
		}
		
		//设置标题
		if(tv_title_back!=null){
			tv_title_back.getPaint().setFakeBoldText(true);
			tv_title_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BaseActivity.this.finish();
				}
			});
		}
		
	}
	
	/** 
	 * @Description:计算当前的窗体自适应
	 * @param isLandscape 屏幕的横竖屏，true表示为横屏，false表示为竖屏
	 * @return void
	 */
	protected void loadingBodyWindow(boolean isLandscape){
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int screenW = dm.widthPixels;
		int screenH = dm.heightPixels;
		View body_lay = findViewById(ResourceUtil.getId(this, "body_lay"));
		System.out.println("分辨率:"+screenW+"*"+screenH);
		if(body_lay!=null){
			// The cast needs body_lay's parent to be a FrameLayout; other layout params would
			// throw ClassCastException.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) body_lay.getLayoutParams();
			// Landscape on 1280x720: width 1280 is over 480, so height is (int)(720*0.84)=604,
			// width is (int)(1280*0.48)=614, and top and bottom margins are 720/25=28.
			if(isLandscape){
				if(screenW<=480){
					lp.height =(int)(screenH*0.92f);
					lp.width =(int)(screenW*0.52f);
				}else{
					lp.height =(int)(screenH*0.84f);
					lp.width =(int)(screenW*0.48f);
				}
				lp.setMargins(0, screenH/25, 0, screenH/25);
			}else{
				// Portrait at 1080x1920: height (int)(1920*0.48)=921, width (int)(1080*0.90)=972,
				// side margins 1080/20=54. Widths from 481 to 1079 take the 0.48 and 0.84 branch.
				if(screenW>=1080){
					lp.height =(int)(screenH*0.48f);
					lp.width =(int)(screenW*0.90f);
				}else if(screenW<=480){
					lp.height =(int)(screenH*0.54f);
					lp.width =(int)(screenW*0.92f);
				}else{
					lp.height =(int)(screenH*0.48f);
					lp.width =(int)(screenW*0.84f);
				}
				lp.setMargins(screenW/20, 0, screenW/20, 0);
			}
			body_lay.setLayoutParams(lp);
		}else{
			System.out.println("body_lay:null");
		}
	}

	/**
	 * Builds a 200 ms scale on the Y axis only. dis true gives 1 to 0 with an anticipate
	 * interpolator, and dis false gives 0 to 1 with overshoot. type false pivots at the bottom
	 * edge (1.0 of the view's height), and true pivots at the top.
	 */
	private synchronized Animation anim(boolean dis, boolean type) {
		Interpolator interpolator;
		float fStart, fEnd;
		if (!dis) {
			interpolator = new OvershootInterpolator();
			fStart = 0;
			fEnd = 1;
		} else {
			interpolator = new AnticipateInterpolator();
			fStart = 1;
			fEnd = 0;
		}
		float py ;
		if(!type)
			py = 1;
		else
			py = 0;
		
		ScaleAnimation anim = new ScaleAnimation(1, 1, fStart, fEnd,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				py);
		anim.setDuration(200);
		anim.setInterpolator(interpolator);
		return anim;
	}
	
	
	
	
	@Override
	protected void onStop() {
		super.onStop();
		if(!Util.isAppOnForeground(this))
			isAppForeground = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!isAppForeground)
			isAppForeground = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending runnable. Each rotation step is posted by the one
		// before, so this ends the cycle and no callback touches noticeTv afterwards.
		noticeHandler.removeCallbacksAndMessages(null);
	}
}
