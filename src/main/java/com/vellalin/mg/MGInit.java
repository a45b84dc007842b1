/*
 * Runs a start-up sequence on top of the host activity. It covers the screen with a splash layout,
 * fetches version and feature settings on a background task, and then either reports the result
 * through the static callbackListener or offers an update download. The task's listener copies the
 * server values into Constant fields, then calls initControl directly or goes through
 * doNewVersionUpdate first. An update downloads on a worker thread that shares verInfoTo, pBar,
 * currentSize and isExitDownload with the UI thread and reports back through handler codes 110,
 * 111 and 112. callbackListener must be set before init, since initControl invokes it directly.
 */
package com.vellalin.mg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.vellalin.appserver.MGCallbackListener;
import com.vellalin.data.VellalinControl;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.mgutil.MGUtil;
import com.vellalin.task.FloatTotalThread;
import com.vellalin.task.VellalinTask;
import com.vellalin.task.TaskAdapter;
import com.vellalin.task.TaskParams;
import com.vellalin.task.TaskResult;
import com.vellalin.to.VerInfoTo;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;
import com.vellalin.view.MGFloatView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class MGInit {
	private static final String TAG = "MGFloatView";
	private LinearLayout mFloatLayout;
	private WindowManager.LayoutParams wmParams;
	private WindowManager mWindowManager;
	public static MGCallbackListener callbackListener;
	/**
	 * Set to true on both the success and the failure path, so it marks that init has finished,
	 * not how it ended.
	 */
	private static boolean initSuccess = false ;

	private WindowManager.LayoutParams attrs;
	/**
	 * Static and never reassigned here, so with LEFT|TOP gravity the splash always starts at the
	 * top-left corner.
	 */
	private static int curX = 0;
	private static int curY = 0;
	private static MGFloatView floatView;
	private Context context;
	private boolean mIsLandscape;
	/**
	 * Cleared by destroyToolTip, so the next getInstance builds a fresh instance that needs init
	 * again.
	 */
	private static MGInit init = null;
	/**
	 * Tracks whether mFloatLayout is currently added to the window manager, so each add and each
	 * remove happens only once.
	 */
	private boolean isShow = false;
	/**
	 * Read once in init, before the server can change the FxUtil flag. Show and hide keep
	 * following this earlier value for the whole run.
	 */
	private boolean isDiaplay = false;
	private VerInfoTo verInfoTo;
	private ProgressDialog pBar;
	/**
	 * Written by the download thread and read by the handler when it receives code 111.
	 */
	private int currentSize;
	private Thread downThread;
	private Dialog dialog;
	/** 下载线程是否退出 */
	private boolean isExitDownload = false;
	private String appId;
	private String appKey;
	/**
	 * Kept so that a second init call does not start another check while one is still running.
	 */
	private VellalinTask checkVersionTask;
	/** 获取屏幕分辨率 */
	int screenW, screenH;

	private MGInit() {

	}

	public static MGInit getInstance() {
		if (init == null) {
			init = new MGInit();
		}
		return init;
	}

	/**
	 * On success it shows the floating window and waits 2000 ms before marking init done,
	 * notifying the stats thread, hiding the splash and calling back 200. On failure it does all
	 * of this at once with code 100.
	 */
	private void initControl(boolean isSuccess){
		if(isSuccess){
			FxUtil.showFloatWindow(context, appId, appKey, mIsLandscape, true);
			// The Handler binds to the calling thread's Looper. Every caller here is a UI
			// callback: onPostExecute, a dialog click or the handler.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					initSuccess = true;
					if (Constant.isOpenTotal) {
						FloatTotalThread.getInstance(context, appId, appKey).notifyThrad();
					}
					hideToolTip() ;
					callbackListener.callback(200, "succeed") ;
				}
			}, 2000) ;
		}else{
			initSuccess = true;
			hideToolTip() ;
			callbackListener.callback(100, "初始化失败，请联系云朵客服") ;
		}
	}
	
	/**
	 * 初始化
	 * @param context
	 * @param isLandscape
	 * @param app_id
	 * @param app_key
	 */
	public void init(Context context, boolean isLandscape, String app_id, String app_key) {
		this.context = context;
		this.mIsLandscape = isLandscape;
		// The context must be an Activity. These window attributes are read before
		// createFloatView, which copies the fullscreen flag from them.
		attrs = ((Activity)context).getWindow().getAttributes();
		this.appId = app_id;
		this.appKey = app_key;
		isDiaplay = FxUtil.getIsDialpayFloatWindow();
		createFloatView();
		showToolTip();
		if(Util.checkNet(context)){
			if (checkVersionTask == null || checkVersionTask.getStatus() != AsyncTask.Status.RUNNING) {
				checkVersionTask = new CheckVersionTask();
				checkVersionTask.setListener(checkVersionListener);
				checkVersionTask.execute();
			}
		}else{
			// With no network, the splash is hidden and the failure code goes out at once, without
			// any version check.
			initControl(false);
		}
		
	}

	/**
	 * Stores its result in the verInfoTo field instead of a TaskResult. On a JSONException the
	 * field keeps its earlier value, which is null on a first run, and the listener then reports
	 * failure.
	 */
	class CheckVersionTask extends VellalinTask{

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				verInfoTo = VellalinControl.getInstance(context, appId, appKey).checkVersionUpdate(Constant.CHECK_VERSION_URL);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
	private TaskAdapter checkVersionListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "CheckVersionTask";
		}

		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			if(verInfoTo != null){
				// Only a non-empty BBS URL and a non-empty notice list replace the current
				// Constant values. The fields that follow are copied as they arrive, nulls
				// included.
				if (verInfoTo.bbsUrl != null && !"".equals(verInfoTo.bbsUrl)) {
					Constant.MG_BBS_URL = verInfoTo.bbsUrl;
				}
				if (verInfoTo.noticeInfoList != null && verInfoTo.noticeInfoList.size() > 0) {
					Constant.MG_MESSAGE = verInfoTo.noticeInfoList;
				}
				Constant.IS_BURSE_DISABLE = verInfoTo.isBurseDisable;
				Constant.IS_SHARE_DISABLE = verInfoTo.isShareDisable;
				Constant.FLOAT_RECHARGE_URL = verInfoTo.rechargeUrl;
				Constant.FLOAT_SHARE_URL = verInfoTo.shareUrl;
				Constant.FLOAT_MORE_GAME_URL = verInfoTo.moreGameUrl;
				// isOpenTotal is the inverse of the server flag. It is read later, inside the
				// delayed runnable in initControl.
				if(verInfoTo.isTotalDisabled){
					Constant.isOpenTotal = false;
				}else{
					Constant.isOpenTotal = true;
				}
				
				Constant.MG_GAME_DOWNLOAD_DISABLED = verInfoTo.disabledDownloadOpen;
				
				// Saves the display setting for later runs. isDiaplay in this instance is not
				// refreshed.
				FxUtil.setIsDialpayFloatWindow(!verInfoTo.disableFloatDisplay);
				// With a new version, initControl waits until the user chooses or the download
				// ends.
				if(verInfoTo.isNewVersion){
					doNewVersionUpdate();// 有新版本
				}else {
					//不是新版本
					initControl(true);
				}
			}else{//更新信息为空

				initControl(false);
			}
			
		}
	};
	
	/**
	 * Records the screen size and builds full-screen application-window parameters, then inflates
	 * mg_splashscreen. Nothing appears until showToolTip adds the view.
	 */
	private void createFloatView() {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();  
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
		Log.i(TAG, "mWindowManager--->" + mWindowManager);
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
		// Matches the host's fullscreen mode, so the splash also lays out over the status bar
		// area. NOT_FOCUSABLE leaves key input with the activity.
		if ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
			wmParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN 
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		} else {
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;   // 调整悬浮窗显示的停靠位置为左侧置顶
		wmParams.screenOrientation =  mIsLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ;
		wmParams.x = curX;
		wmParams.y = curY;
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height =WindowManager.LayoutParams.MATCH_PARENT;
		
		
		LayoutInflater inflater = LayoutInflater.from(context);
		mFloatLayout =  (LinearLayout) inflater.inflate(ResourceUtil.getLayoutId(context, "mg_splashscreen"), null);
	}

	/**
	 * Synchronized with hideToolTip. If addView throws, isShow stays false, so a later call will
	 * try again.
	 */
	public synchronized void showToolTip() {
		if (isDiaplay) {
			try {
				if (!isShow) {
					mWindowManager.addView(mFloatLayout, wmParams);
					isShow = true;
				}
			} catch (Exception e) {
			}
		}
	}

	public synchronized void hideToolTip() {
		if (isDiaplay) {
			try {
				if (isShow) {
					mWindowManager.removeView(mFloatLayout);
					isShow = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Besides hiding the splash, it drops the layout and the singleton.
	 */
	public synchronized void destroyToolTip() {
		hideToolTip() ;
		mFloatLayout = null ;
		init = null ;
	}
	
	/**
	 * 有新版本提示
	 */
	private void doNewVersionUpdate() {
		// For example, version name 1.2 and size 3M give the message 发现新版本:V1.2/3M.
		StringBuffer sb = new StringBuffer();
		sb.append("发现新版本:");
		sb.append("V");
		sb.append(verInfoTo.mgSdkVersionName);
		sb.append("/");
		sb.append(verInfoTo.apkSize);
		
		// A forced update offers only the upgrade button and cannot be cancelled. After that, only
		// the download outcome or the back key moves init forward.
		if (verInfoTo.forceUpdate) {
			dialog = new AlertDialog.Builder(context).setTitle("升级提示")
				.setMessage(sb.toString())
				.setCancelable(false)
				.setPositiveButton("立即升级",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pBar = new ProgressDialog(context);
							pBar.setCanceledOnTouchOutside(false);
							pBar.setTitle("正在下载");
							pBar.setMessage("请稍候...");
							pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							pBar.setOnKeyListener(backKeyListener);
							downFile();
						}
					}).create();
					dialog.setOnKeyListener(backKeyListener);
		}else {
			dialog = new AlertDialog.Builder(context).setTitle("升级提示")
				.setMessage(sb.toString())
				.setCancelable(false)
				.setPositiveButton("立即升级",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pBar = new ProgressDialog(context);
							pBar.setCanceledOnTouchOutside(false);
							pBar.setTitle("正在下载");
							pBar.setMessage("请稍候...");
							pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							pBar.setOnKeyListener(backKeyListener);
							downFile();
						}
					})
				.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Declining an optional update goes on as a successful init.
							initControl(true);
						}
					}).create();
		
			dialog.setOnKeyListener(backKeyListener);
		}
		
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Pressing back while a download thread is alive sets isExitDownload so the loop stops. A
	 * forced update then exits the app, and an optional one completes init. Returning false lets
	 * the dialog's default back handling run too.
	 */
	DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Acting only on ACTION_UP handles each press once, not twice.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				if (dialog instanceof ProgressDialog) {
					if (downThread != null && downThread.isAlive()) {
						isExitDownload = true;
						if (verInfoTo.forceUpdate) {
							exitApp();
						}else {
							initControl(true);
						}
					}
				} else if (dialog instanceof AlertDialog) {

				}
	
			}
			return false;
		}
	};

	protected void downFile() {
		pBar.show();
		// Both fields are reset before each download, so a retry does not inherit an earlier
		// cancel or byte count.
		isExitDownload = false;
		currentSize = 0;
		downThread = new Thread() {

			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(verInfoTo.mgDownloadUrl);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// When the server gives no length, this is -1 and no progress messages are
					// sent.
					int length = (int) entity.getContentLength();
					pBar.setMax(length);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						MGUtil.isCreateDir();
						// The same path is rebuilt in update(), and the two must stay the same.
						File file = new File(Environment.getExternalStorageDirectory().getPath()+"/mogu/cache/",verInfoTo.apkName+".apk");
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						// The cancel flag is checked before every read, so a cancel stops the
						// download within one 1024-byte chunk.
						while (isExitDownload == false
								&& (ch = is.read(buf)) != -1) {
							System.out.println("还在继续");
							fileOutputStream.write(buf, 0, ch);
							currentSize += ch;
							if (length > 0) {
								// The handler reads currentSize when it handles each message, so
								// some intermediate values may never be shown.
								handler.sendEmptyMessage(111);
							}
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					// A cancelled download sends nothing here, because the back-key listener has
					// already moved init forward.
					if(!isExitDownload){
						handler.sendEmptyMessage(110);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(112);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(112);
				}
			}

		};
		downThread.start();
	}

	/**
	 * Created when the field is initialised, so it runs on the thread that first called
	 * getInstance. Codes: 110 done, 111 progress, 112 error.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				pBar.cancel();
				update();
				// After a forced update hands off to the installer, no callback is sent.
				if (!verInfoTo.forceUpdate) {
					initControl(true);
				}
				break;
			case 112:
				pBar.cancel();
				if (!isExitDownload) {
					// If the download fails without a cancel, an optional update goes on as
					// success and a forced one reports failure 100.
					initControl(!verInfoTo.forceUpdate);
				}
				break;
			case 111:
				pBar.setProgress(currentSize);
				break;
			}
		}
	};
	
	/**
	 * Opens the downloaded APK with the package installer through a file Uri. If that throws, the
	 * file is deleted.
	 */
	protected void update() {
		File file =null;
		try {
			 file = new File(Environment.getExternalStorageDirectory().getPath()+"/mogu/cache/",verInfoTo.apkName+".apk");
			 Intent intent = new Intent(Intent.ACTION_VIEW);
			 intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath()+"/mogu/cache/",verInfoTo.apkName+".apk")),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
		} catch (Exception e) {
			if(file!=null){
				MGUtil.deleteFile(file);
			}
		}
	}

	/**
	 * Sends the user to the home screen, then ends the process.
	 */
	protected void exitApp() {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(startMain);
		System.exit(0);
	}

	/**
	 * 是否初始化成功
	 * @return
	 */
	public static boolean isInitSuccess() {
		// True after either init outcome, and false only before init has finished.
		return initSuccess;
	}
	
}
