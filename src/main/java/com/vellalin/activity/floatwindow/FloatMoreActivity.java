/*
 * Shows a server-supplied list of other games and a link to a web page with more games, both
 * inside the floating window. onCreate sets the orientation, registers with FloatApplication,
 * builds the views, adds the base-activity chrome and then starts GameListTask. The task fetches
 * the list off the UI thread into gameData; tListener creates or refreshes the GameAdapter from it
 * and reveals the list container. A row tap passes the chosen GameInfo to FloatGameDetailActivity.
 * The more-games view records a statistic and opens Constant.FLOAT_MORE_GAME_URL in a web dialog.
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
import com.vellalin.adapter.GameAdapter;
import com.vellalin.data.VellalinControl;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.mgutil.MGUtil;
import com.vellalin.task.VellalinTask;
import com.vellalin.task.TaskAdapter;
import com.vellalin.task.TaskListener;
import com.vellalin.task.TaskParams;
import com.vellalin.task.TaskResult;
import com.vellalin.to.GameInfo;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;
import com.vellalin.view.FLWebDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatMoreActivity extends BaseActivity {

	private ListView gameList;
	private TextView titleTv;

	private Context context;
	/**
	 * gameView is the list container, made visible after a successful load; moreView opens the
	 * more-games web page.
	 */
	private View gameView, moreView;
	
	int screenW;
	int screenH;
	
	private GameAdapter adapter;
	// 获取的游戏数据
	private List<GameInfo> gameData;
	
	/**
	 * The last list task started; goGameList checks it so loads do not overlap.
	 */
	private VellalinTask mTask;
	private String error_msg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(FxUtil.getLandscape() ? 
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(ResourceUtil.getLayoutId(this, "float_more_game_at"));
		FloatApplication.getInstance().addActivity(this);
		context = this;

		initView();
		
		loadingNoticeInfo();
		loadingBodyWindow(FxUtil.getLandscape());
		loadingCloseWindow();

	    // Called last, so the views that the task's callback touches already exist.
	    goGameList();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
		gameList = (ListView) findViewById(ResourceUtil.getId
				(this, "download_game_list"));
		titleTv = (TextView) findViewById(ResourceUtil.getId
				(this, "tv_title_back"));
		gameView = findViewById(ResourceUtil.getId
		        (this, "float_more_game_scroll"));
		moreView = findViewById(ResourceUtil.getId
                (this, "float_more_game_tv"));
		titleTv.setText(this.getResources().getString
				(ResourceUtil.getStringId
				(this, "tv_more_game")));
		
		moreView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The statistic is recorded once per tap, before the dialog opens.
                MGUtil.totalFloat(Constant.FLOAT_TOTAL_TYPE_MORE_GAME);
                System.out.println("更多游戏url:" + Constant.FLOAT_MORE_GAME_URL);
                // The landscape flag comes from the orientation requested in onCreate.
                FLWebDialog fwebDialog = new FLWebDialog(v.getContext(), getResources()
                        .getString(ResourceUtil.getStringId(context, 
                        	"float_web_title_more_web_game")), 
                        (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE), 
                        Constant.FLOAT_MORE_GAME_URL);
                fwebDialog.show();
            }
        });
		
		gameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long ids) {
				// The GameInfo travels to the detail screen as an extra under "gameInfo", so its
				// type must be one that putExtra accepts, either Serializable or Parcelable.
				Intent intent = new Intent(FloatMoreActivity.this, 
						FloatGameDetailActivity.class);
				// gameData holds rows only after a successful load.
				intent.putExtra("gameInfo", gameData.get(position));
				startActivity(intent);
			}
		});
	}

	protected void goGameList() {

        // A new task is made for each load because an AsyncTask can execute only once; while one
        // is RUNNING, the call does nothing.
        if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
            mTask = new GameListTask();
            mTask.setListener(tListener);
            mTask.execute();
        }
    }
	
	  /**
     * 异步获取应用游戏信息
     */
    private TaskListener tListener = new TaskAdapter() {

        @Override
        public String getName() {
            return "GameListTask";
        }
        
        @Override
        public void onPostExecute(VellalinTask task, TaskResult result) {
            // Called on the UI thread after the background work; the loader from onPreExecute is
            // hidden for every result.
            hideLoading();
            if (result == TaskResult.OK) {
                if (adapter == null) {
                    adapter = new GameAdapter(context, gameData,
                            ResourceUtil.getLayoutId
                            (context, "float_more_game_item"));
                    gameList.setAdapter(adapter);
                } else {
                    adapter.setData(gameData);
                    adapter.notifyDataSetInvalidated();
                	gameList.requestLayout();
                }
                // The container is revealed only after a success with a non-null list. Otherwise
                // it keeps the visibility set in the layout.
                if (gameData != null) {
                    gameView.setVisibility(View.VISIBLE);
                }
            }  else if(result == TaskResult.GAME_IS_DISABLE){
                // GAME_IS_DISABLE shows error_msg; any other failure shows the generic
                // load-failure text.
                Util.alert(context, error_msg);
            } else {
                Util.alert(context, "加载数据失败。");
            }
        }
    };
    
    /**
     * 打开界面时获取游戏列表
     */
    class GameListTask extends VellalinTask {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading("加载中...");
        }

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            try {
                // The request is sent with an empty body.
                Map<String, Object> bodyMap = new HashMap<String, Object>();
                List<GameInfo> gameTo = VellalinControl.getInstance(context, 
                        FxUtil.getAppId(), 
                        FxUtil.getAppKey())
                        .gameList(Constant.FLOAT_GAME_LIST, bodyMap);
                // Success is read from the static GameInfo.response_code after the call. Only
                // "000" stores the list; other codes leave any earlier gameData in place.
                if ("000".equals(GameInfo.response_code)) {
                    gameData = gameTo;
                    return TaskResult.OK;
                } else {
                    return TaskResult.FAILED;
                }
            } catch (Exception e) {
                // Exceptions are printed and turned into FAILED, which shows the generic alert.
                System.out.println(e.getMessage());
                e.printStackTrace();
                return TaskResult.FAILED;
            }
        }
    }
}
