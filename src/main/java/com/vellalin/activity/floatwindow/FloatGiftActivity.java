/*
 * Shows the game's gift pack list inside the floating window and opens a detail dialog for a
 * tapped pack. onCreate fixes the orientation, registers the activity with FloatApplication, wires
 * the views in initView, builds the shared base-activity chrome and then starts GiftListTask. The
 * task runs the request off the UI thread and stores the list in giftData; tListener then, on the
 * UI thread, creates or refreshes the list adapter from that field. The item click listener reads
 * the same giftData by position, so a row matches its dialog only while the adapter is fed from
 * that field.
 */
package com.vellalin.activity.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellalin.activity.BaseActivity;
import com.vellalin.adapter.ListDataAdapter;
import com.vellalin.data.VellalinControl;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.task.VellalinTask;
import com.vellalin.task.TaskAdapter;
import com.vellalin.task.TaskListener;
import com.vellalin.task.TaskParams;
import com.vellalin.task.TaskResult;
import com.vellalin.to.Gift;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;
import com.vellalin.view.dialog.GiftDetailDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatGiftActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView myGiftTv,titleTv;
	private ListView giftList;
	
	private Context context;
	
	/**
	 * Screen size in pixels, captured once in initView; the detail dialog is sized as fractions of
	 * these values.
	 */
	int screenW;
	int screenH;
	
	/**
	 * The last list task started; goGiftList checks it so a second load does not begin while one
	 * is running.
	 */
	private VellalinTask mTask;
	// 获取的礼包数据
	private List<Gift> giftData;
	private ListDataAdapter adapter;
	/**
	 * Text shown when the task reports GAME_IS_DISABLE.
	 */
	private String error_msg;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(FxUtil.getLandscape() ? 
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Layouts, ids, strings and styles are all resolved by name through ResourceUtil at
		// runtime rather than through generated constants.
		setContentView(ResourceUtil.getLayoutId(this, "float_my_gift_at"));
		FloatApplication.getInstance().addActivity(this);
		
		context = this;

		// initView must run before goGiftList, because the task's callback writes to giftList.
		initView();
		
		// These base-class helpers build the shared floating-window chrome; the same landscape
		// flag used for orientation is passed to the body window.
		loadingNoticeInfo();
		loadingBodyWindow(FxUtil.getLandscape());
		loadingCloseWindow();
		
		goGiftList();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;

		myGiftTv = (TextView) findViewById(ResourceUtil.getId
				(this, "tv_my_gift"));
		giftList = (ListView) findViewById(ResourceUtil.getId
				(this, "my_gift_list"));
		titleTv = (TextView) findViewById(ResourceUtil.getId
				(this, "tv_title_back"));
		titleTv.setText(getResources().getString(ResourceUtil.getStringId
				(this,"tv_gift")));

		myGiftTv.setOnClickListener(this);
		
		//列表点击事件
		giftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View contentView,
					int position, long id) {
				GiftDetailDialog dialog = null;
				// Landscape passes 81% of the height and 48% of the width: on 1920x1080,
				// (int)(1080*0.81f)=874 and (int)(1920*0.48f)=921. Portrait on 1080x1920 passes
				// 43% and 81%, giving 825 and 874.
				if(FxUtil.getLandscape()){
					dialog = new GiftDetailDialog(FloatGiftActivity.this,
			       			ResourceUtil.getStyleId
			       			(FloatGiftActivity.this, "FloatCustomBGDialogTheme"), 
							ResourceUtil.getLayoutId
							(FloatGiftActivity.this, "float_gift_detail_dialog"), 
							giftData.get(position),(int)(screenH*0.81f), (int)(screenW*0.48f));
				} else {
					dialog = new GiftDetailDialog(FloatGiftActivity.this,
			       			ResourceUtil.getStyleId
			       			(FloatGiftActivity.this, "FloatCustomBGDialogTheme"), 
							ResourceUtil.getLayoutId
							(FloatGiftActivity.this, "float_gift_detail_dialog"), 
							giftData.get(position),(int)(screenH*0.43f), (int)(screenW*0.81f));
				}
				dialog.show();
			}
		});
	}
	
	
	protected void goGiftList() {

		// A new task is created only when none exists or the previous one is no longer RUNNING
		// (PENDING or FINISHED); an AsyncTask instance can execute only once, so each load gets a
		// fresh one.
		if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask = new GiftListTask();
			mTask.setListener(tListener);
			mTask.execute();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// The back branch runs only for a view whose click listener is this activity.
		if(v.getId() == ResourceUtil.getId(this, "tv_my_gift")){
			intent.setClass(context, FloatMyGiftActivity.class);
			this.startActivity(intent);
		}else if(v.getId() == ResourceUtil.getId(this, "btn_back_game")){
			this.finish();
		}
	}
	
	/**
	 * 异步获取礼包列表
	 */
	private TaskListener tListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "GiftListTask";
		}
		
		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			// Runs on the UI thread after _doInBackground; the loader shown in onPreExecute is
			// hidden for every result.
			hideLoading();
			if (result == TaskResult.OK) {
				// The first success creates the adapter. Later loads reuse it, swap in the list
				// through setData and invalidate it so the ListView rebuilds its rows.
				if (adapter == null) {
					adapter = new ListDataAdapter(context, giftData,
							ResourceUtil.getLayoutId
							(context, "float_my_gift_item"));
					giftList.setAdapter(adapter);
				} else {
					adapter.setData(giftData);
					adapter.notifyDataSetInvalidated();
					giftList.requestLayout();
				}
				
			}  else if(result == TaskResult.GAME_IS_DISABLE){
				Util.alert(context, error_msg);
			} 
			else {
				Util.alert(context, "加载数据失败。");
			}
		}
		

	};
	
	/**
	 * 后台获取礼包信息
	 */
	class GiftListTask extends VellalinTask {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading("加载中...");
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				// The request body carries only the user's mid from FloatApplication.user, as a
				// string.
				bodyMap.put("mid",String.valueOf(FloatApplication.user.mid));
				List<Gift> gifts = VellalinControl.getInstance(context, FxUtil.getAppId(), FxUtil.getAppKey())
						.giftList(Constant.FLOAT_GIFT_LIST_URL, bodyMap);
				// Success is judged from the static Gift.response_code set by the call, not from
				// the returned list. Only code "000" publishes the list to giftData; other codes
				// leave the earlier list in place.
				if ("000".equals(Gift.response_code)) {
					giftData = gifts;
					return TaskResult.OK;
				} else {
					return TaskResult.FAILED;
				}
			} catch (Exception e) {
				// Any exception, including a network error, becomes FAILED, which the listener
				// reports with the generic load-failure alert.
				System.out.println(e.getMessage());
				e.printStackTrace();
				return TaskResult.FAILED;
			}
		}
	}
	
}
