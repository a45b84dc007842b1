/*
 * Shows game news and strategy ("raider") headlines in a floating window and opens their pages in
 * an FLWebDialog. onCreate fixes the orientation, registers with FloatApplication and calls
 * goOfficeInfo, which runs an OfficeInfoTask to fetch both lists and their "more" URLs into
 * fields. On success tListener starts one rotation per non-empty list: loadingNewsInfo or
 * loadingRaiderInfo shows the first title, and each later title is swapped in by an animation
 * listener whose end schedules the next animation, so each list keeps cycling. Each title view's
 * tag holds the URL of the item shown, which onClick opens.
 */
package com.vellalin.activity.floatwindow;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.vellalin.activity.BaseActivity;
import com.vellalin.data.VellalinControl;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.mgutil.MGUtil;
import com.vellalin.task.VellalinTask;
import com.vellalin.task.TaskAdapter;
import com.vellalin.task.TaskListener;
import com.vellalin.task.TaskParams;
import com.vellalin.task.TaskResult;
import com.vellalin.to.GameMothedInfo;
import com.vellalin.to.NewsInfo;
import com.vellalin.to.OfficeInfo;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;
import com.vellalin.view.FLWebDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatOfficeActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView newsTv;
	private TextView gameMethodTv;
	private TextView newsMoreTv;
	private TextView gameMethodMoreTv;
	private Button bbsBtn;
	private TextView titleTv;

	/**
	 * Index of the next news or raider item to show; each is incremented after a title is shown
	 * and wrapped to 0 in its animation listener.
	 */
	private int newsCount = 0;
	private int gameCount = 0;
	/**
	 * Passed to animOffice on every call; nothing here changes them, so every animation squashes
	 * the title vertically about its middle.
	 */
	private boolean disNotice = true;
	private boolean disType = false;
	/**
	 * Duration of each scale animation, in milliseconds.
	 */
	private long animationDelay = 2000;

	private OfficeInfo officeData;
	private List<NewsInfo> newsData;
	private List<GameMothedInfo> gameData;
	/**
	 * Targets of the two "more" links, copied from the response; while null or empty, clicking the
	 * link does nothing.
	 */
	private String moreNewsUrl;
	private String moreGameUrl;
    private String error_msg;
	
	private Context context;
	private VellalinTask mTask;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setRequestedOrientation(FxUtil.getLandscape()?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(ResourceUtil.getLayoutId(this, "float_office_web_at"));
		
		FloatApplication.getInstance().addActivity(this);
		this.context = this;
		
		this.initView();
		this.loadingNoticeInfo();
		this.loadingBodyWindow(FxUtil.getLandscape());
		this.loadingCloseWindow();
		this.goOfficeInfo();
		
	}
	
	int screenW,screenH;
	private void initView(){
		
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		
		this.newsTv = (TextView) this.findViewById(ResourceUtil.getId(this, "tv_news_title"));
		this.gameMethodTv = (TextView) this.findViewById(ResourceUtil.getId(this, "tv_game_title"));
		this.newsMoreTv = (TextView) this.findViewById(ResourceUtil.getId(this, "tv_more_news"));
		this.gameMethodMoreTv = (TextView) this.findViewById(ResourceUtil.getId(this, "tv_more_game"));
		this.bbsBtn = (Button) this.findViewById(ResourceUtil.getId(this, "float_btn_bbs_comm"));
		this.titleTv = (TextView) this.findViewById(ResourceUtil.getId(this, "tv_title_back"));
		this.titleTv.setText(this.getResources().getString(ResourceUtil.getStringId(this,"float_title_office_tv")));
		
		// All five views share onClick, which tells them apart by resource id.
		this.newsTv.setOnClickListener(this);
		this.gameMethodTv.setOnClickListener(this);
		this.newsMoreTv.setOnClickListener(this);
		this.gameMethodMoreTv.setOnClickListener(this);
		this.bbsBtn.setOnClickListener(this);
	}
	
	protected void goOfficeInfo() {
		// A running task is left alone; a finished one is replaced, since an AsyncTask instance
		// can run only once.
		if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask = new OfficeInfoTask();
			mTask.setListener(tListener);
			mTask.execute();
		}
	}

	//set listener
	private TaskListener tListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "OfficeTask";
		}
		
		public void onPostExecute(VellalinTask task, TaskResult result) {
			// Each list is handled on its own, so news can rotate while the raider view shows its
			// empty text.
			if (result == TaskResult.OK) {
				if (newsData != null && newsData.size() > 0) {
					loadingNewsInfo();
				}else{
					// The int passed here is a string resource id resolved by name, so the view
					// shows the "no news" text from resources.
					newsTv.setText(ResourceUtil.getStringId(context, "float_not_news"));
				}
				if (gameData != null && gameData.size() > 0) {
					loadingRaiderInfo();
				}else{
					gameMethodTv.setText(ResourceUtil.getStringId(context, "float_not_game"));
				}

			} else if(result == TaskResult.GAME_IS_DISABLE){
				// Both failure branches put the empty texts in place of the loading text set in
				// onPreExecute; only their alerts differ.
				Util.alert(context, error_msg);
				newsTv.setText(ResourceUtil.getStringId(context, "float_not_news"));
				gameMethodTv.setText(ResourceUtil.getStringId(context, "float_not_game"));
			}else {
				newsTv.setText(ResourceUtil.getStringId(context, "float_not_news"));
				gameMethodTv.setText(ResourceUtil.getStringId(context, "float_not_game"));
				Util.alert(context,"加载数据失败。");
			}
		}
	};
	
	class OfficeInfoTask extends VellalinTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Placeholder until onPostExecute replaces it with a title or the empty text.
			newsTv.setText("加载中...");
			gameMethodTv.setText("加载中...");
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result = null;
			try {
				// No parameters are sent with this request.
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				officeData = VellalinControl.getInstance(context,FxUtil.getAppId(),FxUtil.getAppKey()).office(Constant.FLOAT_OFFICE_INFO, bodyMap);

				// Success is read from the static OfficeInfo.response_code, not from officeData;
				// only "000" copies the lists and the "more" URLs, so on failure these fields keep
				// their earlier values.
				if ("000".equals(OfficeInfo.response_code)) {
					newsData = officeData.getNewsInfoList();
					gameData = officeData.getRaiderList();
					moreNewsUrl = officeData.getNews_more();
					moreGameUrl = officeData.getRaider_more();
					
					result = TaskResult.OK;
				} else {
					result = TaskResult.FAILED;
				}
			} catch (Exception e) {
				if(e != null && e.getMessage() != null){
					System.out.println(e.getMessage());
				}
				e.printStackTrace();
				result = TaskResult.FAILED;
			}
			return result;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Ids are resolved by name on each click. For the two title views the URL comes from the
		// tag set by the rotation; before any title is shown the tag is null, so only
		// MGUtil.totalFloat runs and no dialog opens.
		if(v.getId() == ResourceUtil.getId(this, "tv_news_title")){
			MGUtil.totalFloat(Constant.FLOAT_TOTAL_TYPE_NEWS_DETAIL);
			if(v.getTag() != null && !"".equals(String.valueOf(v.getTag()))){
				// The landscape flag follows the orientation requested in onCreate.
				FLWebDialog fwebDialog = new FLWebDialog(v.getContext(),this.getResources().getString(ResourceUtil.getStringId(this,"float_web_title_news")),(this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ? true : false,(String)v.getTag());
				fwebDialog.show();
			}
		}else if(v.getId() == ResourceUtil.getId(this, "tv_more_news")){
			MGUtil.totalFloat(Constant.FLOAT_TOTAL_TYPE_NEWS);
			if(this.moreNewsUrl != null && !"".equals(this.moreNewsUrl)){
				FLWebDialog fwebDialog = new FLWebDialog(v.getContext(),this.getResources().getString(ResourceUtil.getStringId(this,"float_web_title_more_news")),(this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ? true : false,this.moreNewsUrl);
				fwebDialog.show();		
			}
		}else if(v.getId() == ResourceUtil.getId(this, "tv_game_title")){
			MGUtil.totalFloat(Constant.FLOAT_TOTAL_TYPE_GAME_MOTHED_DETAIL);
			if(v.getTag() != null && !"".equals(String.valueOf(v.getTag()))){
				FLWebDialog fwebDialog = new FLWebDialog(v.getContext(),this.getResources().getString(ResourceUtil.getStringId(this,"float_web_title_game")),(this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ? true : false,(String)v.getTag());
				fwebDialog.show();
			}
		}else if(v.getId() == ResourceUtil.getId(this, "tv_more_game")){
			MGUtil.totalFloat(Constant.FLOAT_TOTAL_TYPE_GAME_MOTHED);
			if(this.moreGameUrl != null && !"".equals(this.moreGameUrl)){
				FLWebDialog fwebDialog = new FLWebDialog(v.getContext(),this.getResources().getString(ResourceUtil.getStringId(this,"float_web_title_more_game")),(this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ? true : false,this.moreGameUrl);
				fwebDialog.show();
			}
		}else if(v.getId() == ResourceUtil.getId(this, "float_btn_bbs_comm")){
			MGUtil.totalFloat(Constant.FLOAT_TOTAL_TYPE_BBS);
			// The forum button has no URL check and always opens Constant.MG_BBS_URL.
			FLWebDialog fwebDialog = new FLWebDialog(v.getContext(),this.getResources().getString(ResourceUtil.getStringId(this,"float_web_title_bbs")),(this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ? true : false,Constant.MG_BBS_URL);
			fwebDialog.show();
		}
		
	}
	
    /**
     * Shows the first item, cutting titles over 36 characters to their first 34 plus "..." (a
     * 40-character title becomes 37). After Constant.NEWS_AUTO_DELAY it starts the first
     * animation, whose end drives the rest of the loop through newsListener.
     */
    protected void loadingNewsInfo(){
		if (newsData != null && newsData.size() > 0) {
			// newsCount is 0 on the first call, so this shows item 0 and leaves the counter at 1.
			NewsInfo newsInfo = newsData.get(newsCount);
			String title = newsInfo.getNews_title().length() > 36 ? new StringBuilder(newsInfo.getNews_title().substring(0, 34)).append("...").toString() : newsInfo.getNews_title();
			newsTv.setText(title);
			newsTv.setTag(newsInfo.getNews_url());
			newsCount++;
	    	new Handler().postDelayed(new Runnable() {
	    	    public void run() {
	    	    	 Animation anim1 = animOffice(disNotice, disType);
	    	    	 anim1.setAnimationListener(newsListener);
	    	    	 newsTv.setAnimation(anim1);
	    	    	 newsTv.startAnimation(anim1);
	    	    }
	    	 }, Constant.NEWS_AUTO_DELAY);
		}
	}

	private Animation.AnimationListener newsListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Wraps before reading so the index stays in range: with 3 items the view shows 0, 1
			// and 2, then the counter reaches 3 and resets, and 0 is shown again.
			if (newsCount >= newsData.size()) {
				newsCount = 0;
			}
			NewsInfo newsInfo = newsData.get(newsCount);
			// Later titles use a shorter limit: over 22 characters they are cut to 20 plus "...",
			// 23 in all.
			String title = newsInfo.getNews_title().length() > 22 ? new StringBuilder(newsInfo.getNews_title().substring(0, 20)).append("...").toString() : newsInfo.getNews_title();
			// The text changes when the animation ends; the animation does not keep its end state,
			// so the new title is drawn at full size.
			newsTv.setText(title);
			newsTv.setTag(newsInfo.getNews_url());
			newsCount++;
	    	// Re-arming here keeps the rotation going; each cycle is the posted delay plus the
	    	// 2000 ms animation.
	    	new Handler().postDelayed(new Runnable() {
	    	    public void run() {
	    	    	 Animation anim1 = animOffice(disNotice, disType);
	    	    	 anim1.setAnimationListener(newsListener);
	    	    	 newsTv.setAnimation(anim1);
	    	    	 newsTv.startAnimation(anim1);
	    	    }
	    	 }, Constant.NEWS_AUTO_DELAY);
		}
	};
    
	/**
	 * Makes the first raider animation wait 8000 ms instead of Constant.NEWS_AUTO_DELAY; it is
	 * cleared when that first runnable runs, so later calls use the normal delay.
	 */
	boolean isFirst = true;
    /**
     * Same flow as loadingNewsInfo for the raider list, with the same 36/34 truncation, driving
     * gameListener.
     */
    protected void loadingRaiderInfo(){
		if (gameData != null && gameData.size() > 0) {
			GameMothedInfo gameInfo = gameData.get(gameCount);
			String title = gameInfo.getRaider_title().length() > 36 ? new StringBuilder(gameInfo.getRaider_title().substring(0, 34)).append("...").toString() : gameInfo.getRaider_title();
			gameMethodTv.setText(title);
			gameMethodTv.setTag(gameInfo.getRaider_url());
			gameCount++;
    		new Handler().postDelayed(new Runnable() {
    			public void run() {
    				if (isFirst) {
    					isFirst = false;
    				}
    				Animation anim1 = animOffice(disNotice, disType);
    	    		anim1.setAnimationListener(gameListener);
    	    		gameMethodTv.setAnimation(anim1);
    	    		gameMethodTv.startAnimation(anim1);
    			}
    		}, isFirst?8000:Constant.NEWS_AUTO_DELAY);
		}
	}
    
	private Animation.AnimationListener gameListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			
			// Same wrap-around as the news listener, over gameData.
			if (gameCount >= gameData.size()) {
				gameCount = 0;
			}
			GameMothedInfo gameInfo = gameData.get(gameCount);
			String title = gameInfo.getRaider_title().length() > 22 ? new StringBuilder(gameInfo.getRaider_title().substring(0, 20)).append("...").toString() : gameInfo.getRaider_title();
			gameMethodTv.setText(title);
			gameMethodTv.setTag(gameInfo.getRaider_url());
			gameCount++;
			
    		new Handler().postDelayed(new Runnable() {
    			public void run() {
    				Animation anim1 = animOffice(disNotice, disType);
    	    		anim1.setAnimationListener(gameListener);
    	    		gameMethodTv.setAnimation(anim1);
    	    		gameMethodTv.startAnimation(anim1);
    			}
    		}, Constant.NEWS_AUTO_DELAY);
		}
	};
	
	/**
	 * Builds a vertical scale: with notice true the height goes from 1 to -0.2 (ending slightly
	 * mirrored) with an AnticipateInterpolator; with notice false it grows from 0 to 1 with an
	 * OvershootInterpolator. The width stays at 1 either way.
	 */
	private synchronized Animation animOffice(boolean notice,boolean type) {
		float begin,end,scaleX,pivotY;
		Interpolator interpolator;
		if(notice){
			begin = 1F;
			end = -0.2f;
			interpolator = new AnticipateInterpolator();
		}else{
			begin = 0F;
			end = 1F;
			interpolator = new OvershootInterpolator();
		}
		if (type) {
			scaleX = 1;
			pivotY = 0F;
		} else {
			scaleX = 1;
			pivotY = 0.5F;
		}
		// Argument order is fromX, toX, fromY, toY, pivotXType, pivotX, pivotYType, pivotY. Both
		// pivots are relative to the view, so the pivot sits at half the width, and at the top (type
		// true) or the middle (type false).
		ScaleAnimation animation = new ScaleAnimation(scaleX, scaleX,begin, end, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, pivotY);
		animation.setDuration(animationDelay);
		animation.setInterpolator(interpolator);
		return animation;
	}
	
}
