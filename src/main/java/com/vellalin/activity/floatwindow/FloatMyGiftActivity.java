/*
 * Shows the current user's exchanged gifts in a list inside a floating window. onCreate fixes the
 * orientation from FxUtil.getLandscape(), registers the activity with FloatApplication, wires the
 * list in initView and then calls goGiftList, which starts a GiftListTask. The task fetches the
 * gifts off the main thread into giftData, and tListener then fills or refreshes the adapter or
 * shows an alert. Tapping a row opens a GiftDetailDialog for that entry of giftData, sized from
 * the screen metrics saved in initView.
 */
package com.vellalin.activity.floatwindow;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellalin.activity.BaseActivity;
import com.vellalin.adapter.MyGiftAdapter;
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

public class FloatMyGiftActivity extends BaseActivity {

	private ListView giftList;
	private TextView titleTv;
	
	/**
	 * Set only by GiftListTask on a "000" response; the adapter's rows come from this list, so a
	 * tapped position indexes it directly.
	 */
	private List<Gift> giftData;
	private MyGiftAdapter adapter;
	private VellalinTask mTask;
	private Context context;
    private String error_msg;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(FxUtil.getLandscape()?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(ResourceUtil.getLayoutId(this, "float_my_get_gift_at"));
		
		FloatApplication.getInstance().addActivity(this);
		this.context = this.getBaseContext();
		this.initView();
		
		this.loadingNoticeInfo();
		this.loadingBodyWindow(FxUtil.getLandscape());
		this.loadingCloseWindow();
		
		this.goGiftList();
	}
	
	/**
	 * Display size in pixels, read once in initView; the item click handler derives the dialog
	 * dimensions from it.
	 */
	int screenW,screenH;
	private void initView(){
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		this.giftList = (ListView) this.findViewById(ResourceUtil.getId(this, "my_get_gift_list"));
        this.titleTv = (TextView) this.findViewById(ResourceUtil.getId(this, "tv_title_back"));
        this.titleTv.setText(this.getResources().getString(ResourceUtil.getStringId(this,"tv_my_gift")));
        this.giftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				GiftDetailDialog giftDialog;
				// The last two arguments are fractions of the screen: on a 1920x1080 landscape
				// display they are (int)(1080*0.81f)=874 and (int)(1920*0.48f)=921, and on a
				// 1080x1920 portrait display (int)(1920*0.43f)=825 and (int)(1080*0.81f)=874.
				if (FxUtil.getLandscape()) {
					giftDialog = new GiftDetailDialog(FloatMyGiftActivity.this, ResourceUtil.getStyleId(FloatMyGiftActivity.this,"FloatCustomBGDialogTheme"), ResourceUtil.getLayoutId(FloatMyGiftActivity.this, "float_gift_detail_dialog"), giftData.get(pos), (int) (screenH * 0.81f), (int) (screenW * 0.48f));
				}else{
					giftDialog = new GiftDetailDialog(FloatMyGiftActivity.this, ResourceUtil.getStyleId(FloatMyGiftActivity.this,"FloatCustomBGDialogTheme"), ResourceUtil.getLayoutId(FloatMyGiftActivity.this, "float_gift_detail_dialog"), giftData.get(pos), (int) (screenH * 0.43f), (int) (screenW * 0.81f));
				}
				giftDialog.show();
			}
		});
	}
	
	protected void goGiftList(){
		// A running task is left alone, so repeated calls don't start parallel loads; a finished
		// one is replaced, since an AsyncTask instance can run only once.
		if(this.mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING){
			this.mTask = new GiftListTask();
			this.mTask.setListener(this.tListener);
			this.mTask.execute();
		}
	}
	
	//set listener
	private TaskListener tListener = new TaskAdapter(){
		@Override
		public String getName() {
			return "MyGiftListTask";
		}
		
		public void onPostExecute(VellalinTask task, TaskResult result) {
			// The loading view shown in onPreExecute is hidden first, whatever the result.
			hideLoading();
			if (result == TaskResult.OK) {
				if (giftData != null && giftData.size() > 0) {
					// The first success builds the adapter; later ones hand it the new list and
					// invalidate it so the rows are rebuilt.
					if (adapter == null) {
						adapter = new MyGiftAdapter(context, giftData,ResourceUtil.getLayoutId(context, "float_my_get_gift_item"));
						giftList.setAdapter(adapter);
					}else{
						adapter.setData(giftData);
						adapter.notifyDataSetInvalidated();
						giftList.requestLayout();
					}
				} else {
					// A successful response with a null or empty list ends here, with an alert
					// saying no gifts have been exchanged yet.
					Util.alert(context, "您还没有兑换过礼包哟。");
				}
			} else if(result == TaskResult.GAME_IS_DISABLE){
				Util.alert(context, error_msg);
			}else {
				Util.alert(context,"加载数据失败。");
			}
		};
	};
	
	class GiftListTask extends VellalinTask	{

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			showLoading("加载中...");
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params)
		{
			TaskResult result = null;
			try {
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				// The request body carries only the user's mid, as a string.
				bodyMap.put("mid", ""+FloatApplication.user.mid);
				List<Gift> gifts = VellalinControl.getInstance(context,FxUtil.getAppId(),FxUtil.getAppKey()).giftList(Constant.FLOAT_MY_GIFT_LIST_URL, bodyMap);
				// Success is read from the static Gift.response_code rather than from the returned
				// list; only "000" replaces giftData, so a failed load leaves the previous list in
				// place.
				if ("000".equals(Gift.response_code)) {
					giftData = gifts;
					result = TaskResult.OK;
				} else {
					result = TaskResult.FAILED;
				}
			} catch (Exception e) {
				// Any exception during the request becomes FAILED, so the listener shows the
				// generic failure alert.
				e.printStackTrace();
				result = TaskResult.FAILED;
			}
			return result;
		}
	}
	
}
