/*
 * Lists the user's messages held in the static MessageInfo.messageList, shows a detail dialog for
 * a tapped message and marks unread ones as read. initView takes that list, or an empty one, and
 * wires the item listener; onResume creates the adapter on the first resume and refreshes it
 * afterwards. Reading a message updates the static list and MessageInfo.unread_count, clears the
 * floating view's new-message flag once the count reaches zero, and sends a ReadMessageTask to the
 * server. This screen makes no list request of its own; it shows what the static list holds.
 */
package com.vellalin.activity.floatwindow;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellalin.activity.BaseActivity;
import com.vellalin.adapter.MessageAdapter;
import com.vellalin.data.VellalinControl;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.task.VellalinTask;
import com.vellalin.task.TaskAdapter;
import com.vellalin.task.TaskListener;
import com.vellalin.task.TaskParams;
import com.vellalin.task.TaskResult;
import com.vellalin.to.MessageInfo;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.view.MGFloatView;
import com.vellalin.view.dialog.MessageDetailDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatMessageActivity extends BaseActivity {

	private ListView messageList;
	private TextView titleTv;

	private Context context;
	
	int screenW;
	int screenH;
	
	private MessageAdapter adapter;
	// 获取的消息数据
	private List<MessageInfo> messageData;
	
	private VellalinTask mTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(FxUtil.getLandscape() ? 
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(ResourceUtil.getLayoutId(this, "float_message_at"));
		FloatApplication.getInstance().addActivity(this);
		// The base context, not the activity, is handed to the adapter and to the network control.
		context = this.getBaseContext();

		initView();
		
		loadingNoticeInfo();
		loadingBodyWindow(FxUtil.getLandscape());
		loadingCloseWindow();

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
		
		// Shares the static list object. While that list is non-null, a change made through
		// messageData is the same change seen through MessageInfo.messageList.
		messageData = MessageInfo.messageList;
		
		// A missing static list becomes an empty local list, so the adapter has zero rows. This
		// list is not written back to MessageInfo.
		if (messageData == null) {
			messageData = new ArrayList<MessageInfo>();
		}

		messageList = (ListView) findViewById(ResourceUtil.getId
				(this, "message_list"));
		titleTv = (TextView) findViewById(ResourceUtil.getId
				(this, "tv_title_back"));
		titleTv.setText(this.getResources().getString
				(ResourceUtil.getStringId
				(this, "float_title_my_message")));
		
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long ids) {
				MessageDetailDialog dialog = null;
				
			    // Same sizing as the gift dialog: 81% of the height and 48% of the width in
			    // landscape, 43% and 81% in portrait.
			    if (FxUtil.getLandscape()) {
		       		dialog = new MessageDetailDialog(FloatMessageActivity.this,
		       			ResourceUtil.getStyleId
		       			(FloatMessageActivity.this, "FloatCustomBGDialogTheme"), 
						ResourceUtil.getLayoutId
						(FloatMessageActivity.this, "float_message_detail_dialog"), 
						messageData.get(position),(int)(screenH*0.81f), (int)(screenW*0.48f));
			    } 
			    else {
			        dialog = new MessageDetailDialog(FloatMessageActivity.this,
	                        ResourceUtil.getStyleId
	                        (FloatMessageActivity.this, "FloatCustomBGDialogTheme"), 
	                        ResourceUtil.getLayoutId
	                        (FloatMessageActivity.this, "float_message_detail_dialog"), 
	                        messageData.get(position),(int)(screenH*0.43f), (int)(screenW*0.81f));
			    }
				     
			    dialog.show();
			    
			    // 未读消息标记为已读，并通知服务器
			    if (!Boolean.parseBoolean(messageData.get(position).getIs_read())) {
	                // The row is marked read through the static list at the same position, which
	                // is the same object messageData points to.
	                MessageInfo.messageList.get(position).setIs_read("true");
	                
	                // The guard keeps the count from going below zero. For example, with a count
	                // of 1 this read makes it 0, and the next block clears the flag.
	                if (MessageInfo.unread_count > 0) {
	                    MessageInfo.unread_count--;
	                }
	                
	                if (MessageInfo.unread_count <= 0) {
	                	// The observer is added first, so it is registered when
	                	// setNewMessage(false) runs.
	                	MGFloatView.getInstance(null).flagObs.addObserver(MGFloatView.getInstance(null).obs);
	                    MGFloatView.getInstance(null).flagObs.setNewMessage(false);
	                }
	                
	                // The server is told after the local update.
	                readMessage(messageData.get(position).getMessage_id());
	            }
			    
			    // After reassigning from the static list, the tapped row is marked selected, and
			    // notifyDataSetChanged redraws it with its new read state.
			    messageData = MessageInfo.messageList;
				adapter.setSelectItem(position);
				adapter.setData(messageData);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The first resume creates the adapter after initView has set messageData. Later resumes
		// push the list again and invalidate it, so rows show any read changes.
		if (adapter == null) {
			adapter = new MessageAdapter(context, messageData,
					ResourceUtil.getLayoutId
					(context, "float_message_item"));
			messageList.setAdapter(adapter);
		} else {
			adapter.setData(messageData);
			adapter.notifyDataSetInvalidated();
			messageList.requestLayout();
		}
	}
	    
    protected void readMessage(String messageCode) {
        // Every read is sent; execute queues a request behind one still running.
        TaskParams params = new TaskParams();
        // The id travels in TaskParams, and _doInBackground reads it from params[0].
        params.put("message_code", messageCode);
        
        mTask = new ReadMessageTask();
        mTask.setListener(tListener);
        mTask.execute(params);
    }
    
    
    private TaskListener tListener = new TaskAdapter() {

        @Override
        public String getName() {
            return "ReadMessageTask";
        }
        
        // The result is ignored. The local read state has already changed, and a failed request is
        // neither retried nor reported.
        @Override
        public void onPostExecute(VellalinTask task, TaskResult result) {
        }
    };
    
    class ReadMessageTask extends VellalinTask {
        
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            try {
                Map<String, Object> bodyMap = new HashMap<String, Object>();
                // The body pairs the user's mid, sent as game_user_id, with the message code.
                bodyMap.put("game_user_id", String.valueOf(FloatApplication.user.mid));
                bodyMap.put("message_code", params[0].get("message_code"));
                
                VellalinControl.getInstance(context, FxUtil.getAppId(), FxUtil.getAppKey()).requestServer
                        (Constant.FLOAT_READ_MESSAGE_INFO, bodyMap);

                // Any normal return counts as OK; the server's reply is not inspected.
                return TaskResult.OK;
            } catch (Exception e) {
                System.out.println(e.getMessage());
                e.printStackTrace();
                return TaskResult.FAILED;
            }  
        }
    }    
}
