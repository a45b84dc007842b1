/*
 * Shows a customer-service contact list and reacts to taps on it. onCreate sets up the views,
 * builds a two-entry fallback list and starts ServerListTask. The task runs its request off the UI
 * thread and leaves its results in the fields descript and serverData. The listener then reads
 * those fields on the UI thread, falls back to defaultData when the list is empty, and creates or
 * refreshes the ServerAdapter. A tap is dispatched on the entry's server type: phone entries place
 * a call, while QQ, group and WeChat entries copy the entry's code to the clipboard, opening the
 * app first for QQ and WeChat.
 */
package com.vellalin.activity.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellalin.activity.BaseActivity;
import com.vellalin.adapter.ServerAdapter;
import com.vellalin.data.VellalinControl;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.mgutil.MGUtil;
import com.vellalin.task.VellalinTask;
import com.vellalin.task.TaskAdapter;
import com.vellalin.task.TaskListener;
import com.vellalin.task.TaskParams;
import com.vellalin.task.TaskResult;
import com.vellalin.to.ServerInfo;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatServerActivity extends BaseActivity{
	
	private Context context;
	private TextView titleTv;
	private TextView descriptTv;
	private ListView serverList;
	private ServerAdapter adapter;
	
	private VellalinTask mTask;
	
	/**
	 * Written by ServerListTask and read by the listener and the tap handler. After a load it may
	 * be the same object as defaultData; tap positions index into it, so it must stay the list
	 * handed to the adapter.
	 */
	private List<ServerInfo> serverData;
	private List<ServerInfo> defaultData;
	
	/**
	 * Taken from ServerInfo.server_descript after every request; a null value makes the listener
	 * show the default string resource instead.
	 */
	private String descript;
	
	/**
	 * Shown only in the GAME_IS_DISABLE branch, but ServerListTask itself returns only OK or
	 * FAILED.
	 */
	private String error_msg;
	
	private TaskListener tListener = new TaskAdapter() {
		
		@Override
		public String getName() {
			return "ServerTask";
		}
		
		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			// Closes the loading indicator opened in onPreExecute, whatever the result.
			hideLoading();
			if(result == TaskResult.OK){
				if(descript == null){
					// This setText overload takes a string resource id rather than text.
					descriptTv.setText(ResourceUtil.getStringId(context, "tv_service_descript"));
				}else {
					descriptTv.setText(descript);
				}
				System.out.println("serverData:"+(serverData == null ? 0 : serverData.size()));
				// For example, a "000" response with zero entries shows the two defaults, QQ
				// 12345678 and the hotline.
				if(serverData == null || serverData.size() <= 0){
					serverData = defaultData;
				}
				// The first successful load creates the adapter and attaches it; later loads swap
				// its data and invalidate it, so the ListView keeps one adapter.
				if(adapter == null){
					adapter = new ServerAdapter(context, serverData, ResourceUtil.getLayoutId(context, "float_server_item"));
					serverList.setAdapter(adapter);
				}else {
					adapter.setData(serverData);
					adapter.notifyDataSetInvalidated();
					serverList.requestLayout();
				}
			}else if(result == TaskResult.GAME_IS_DISABLE){
				Util.alert(context, error_msg);
			}else {
				Util.alert(context, "加载数据失败。");
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(FxUtil.getLandscape()?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//动态配置横竖屏
		setContentView(ResourceUtil.getLayoutId(this, "float_server_at"));
		FloatApplication.getInstance().addActivity(this);
		context = this;
		// initView and setDefault must run before goServerList, because the listener uses
		// descriptTv, serverList and defaultData when the task finishes.
		loadingNoticeInfo();
		loadingBodyWindow(FxUtil.getLandscape());
		loadingCloseWindow();
		
		initView();
		setDefault();
		goServerList();
	}
	
	private void initView() {
		titleTv = (TextView) findViewById(ResourceUtil.getId(this, "tv_title_back"));
		descriptTv = (TextView) findViewById(ResourceUtil.getId(this, "float_service_decript_tv"));
		titleTv.setText(getResources().getString(ResourceUtil.getStringId(this, "tv_server")));
		serverList = (ListView) findViewById(ResourceUtil.getId(this, "service_list"));
		serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has no adapter until the first OK result, so taps only arrive once
				// serverData is set; a type matching none of the branches is ignored.
				String type = serverData.get(position).getServer_type();
				if(Constant.FLOAT_SERVER_TYPE_PHONE.equals(type)){ //电话客服
					MGUtil.totalFloat(Constant.FLOAT_TOTAL_TYPE_SERVER_PHONE);
					// ACTION_CALL dials at once instead of opening the dialer, and it is attempted
					// only when MGUtil reports a SIM card.
					if(MGUtil.checkSimExsist(context)){
						String phone_num = serverData.get(position).getServer_code();
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_num));
						startActivity(intent);
						
					}else {
						Util.alert(context, "您还没有插入SIM卡。请插入后在拨打客服电话");
					}
				}else if(Constant.FLOAT_SERVER_TYPE_QQ.equals(type)){   //QQ客服
					// MGUtil.totalFloat is called with a per-type constant for phone and QQ taps
					// only; group and WeChat taps skip it.
					MGUtil.totalFloat(Constant.FLOAT_TOTAL_TYPE_SERVER_QQ);
					if (MGUtil.checkAppExsist(context, Constant.FLOAT_QQ_PACKAGE_NAME)) {
						if (MGUtil.checkAppRunning(context, Constant.FLOAT_QQ_PACKAGE_NAME)) {
							MGUtil.diaplayAppFront(context, Constant.FLOAT_QQ_PACKAGE_NAME);
						} else {
							MGUtil.openApp(context, Constant.FLOAT_QQ_PACKAGE_NAME);
						}
					}
					// The code is copied and the alert shown even when QQ is not installed; the
					// app is brought to the front or launched only when it exists.
					MGUtil.copyClip(context, serverData.get(position).getServer_code());
					Util.alert(context, "已经复制客服qq号码，谢谢");
				}else if(Constant.FLOAT_SERVER_TYPE_QQ_GROUP.equals(type)){   //玩家交流群
					MGUtil.copyClip(context, serverData.get(position).getServer_code());
					Util.alert(context, "已经复制玩家交流群号码，谢谢");
				}else if(Constant.FLOAT_SERVER_TYPE_MM.equals(type)){    // 微信客服
					if (MGUtil.checkAppExsist(context, Constant.FLOAT_QQ_MM_PACKAGE_NAME)) {
						if (MGUtil.checkAppRunning(context, Constant.FLOAT_QQ_MM_PACKAGE_NAME)) {
							MGUtil.diaplayAppFront(context, Constant.FLOAT_QQ_MM_PACKAGE_NAME);
						} else {
							MGUtil.openApp(context, Constant.FLOAT_QQ_MM_PACKAGE_NAME);
						}
					}
					MGUtil.copyClip(context, serverData.get(position).getServer_code());
					Util.alert(context, "已经复制微信号码，谢谢");
				}
			}
			
		});
	}
	
	/**
	 * Builds the fallback list that is used when the server returns no entries.
	 */
	private void setDefault(){
		defaultData = new ArrayList<ServerInfo>();
		
		ServerInfo server = new ServerInfo();
		server.setServer_content("QQ:  12345678");
		server.setServer_code("12345678");
		server.setServer_type(Constant.FLOAT_SERVER_TYPE_QQ);
		defaultData.add(server);
		
		ServerInfo server1 = new ServerInfo();
		server1.setServer_content("热线:  000-00000000");
		server1.setServer_code("000-00000000");
		server1.setServer_type(Constant.FLOAT_SERVER_TYPE_PHONE);
		defaultData.add(server1);
		
		
	}

	/**
	 * Starts a new load unless one is RUNNING, so repeated calls during a load are ignored.
	 */
	protected void goServerList() {
		if (mTask == null
				|| mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask = new ServerListTask();
			mTask.setListener(tListener);
			mTask.execute();
		}
	}

	class ServerListTask extends VellalinTask {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before the background work starts, which is why
			// the loading indicator is shown here.
			showLoading("加载中...");
		}
	
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result = null;
			try {
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				// A missing user, or a mid of 0, sends an empty game_user_id instead of failing.
				if(FloatApplication.user != null && FloatApplication.user.mid != 0){
					bodyMap.put("game_user_id", String.valueOf(FloatApplication.user.mid));
				}else {
					bodyMap.put("game_user_id", "");
				}
				
				VellalinControl mControl = VellalinControl.getInstance(context, FxUtil.getAppId(), 
						FxUtil.getAppKey());
				List<ServerInfo> serverTo = mControl.serverList(Constant.FLOAT_SERVER_INFO, bodyMap);
				// The description and response code are static fields of ServerInfo, read just
				// after serverList returns.
				descript = ServerInfo.server_descript;
				// Only response code "000" replaces serverData; any other code leaves the earlier
				// list in place and reports FAILED.
				if ("000".equals(ServerInfo.response_code)){
					serverData = serverTo;
					result = TaskResult.OK;
				}else {
					result = TaskResult.FAILED;
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
				result = TaskResult.FAILED;
			}

			return result;
		}
	}
}
