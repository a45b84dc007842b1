/*
 * Polls the server in a background loop for the current user's messages and sets the floating
 * view's new-message flag. getInstance creates the single thread, keeping the context, appId and
 * appKey of the first call only; notifyThrad starts it on first use and later wakes it from its
 * wait for an immediate poll. Each pass reads the stored user id and skips the request while the
 * floating window is hidden or no MGFloatView instance exists. Otherwise it stores the fetched
 * list in the static MessageInfo.messageList and derives the flag from MessageInfo.unread_count,
 * with passes spaced by Constant.MESSAGE_DELAY.
 */
package com.vellalin.task;

import android.content.Context;
import android.util.Log;

import com.vellalin.data.VellalinControl;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.to.MessageInfo;
import com.vellalin.utils.Util;
import com.vellalin.view.MGFloatView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 系统调用时判断是否有新消息
 */
public class MessageThread extends Thread {

	private static MessageThread instance=null;
	private Context context;
	private String appId;
	private String appKey;
    /**
     * Guards start(): set before the first start, so later notifyThrad calls notify the waiting
     * thread instead of starting it again.
     */
    private boolean isStart=false;
	
    /**
     * 构造方法
     */
    private MessageThread(Context mContext) {
	   this.context=mContext;	
	}
    
    /**
     * 获取当前类实例
     * @param mContext
     * @param appId
     * @param appKey
     * @return
     */
    public synchronized static MessageThread getInstance(Context mContext,String appId,String appKey) {
    	if(null==instance){  
    		instance=new MessageThread(mContext);
    		instance.appId = appId;
    		instance.appKey = appKey;
    	}
    	return instance;
    }
    
    @Override
    public void run() {
    	if(!isStart) {
    		isStart = true;
    	}
		
    	while(true){
    		// Read fresh on every pass, so a user id saved after the thread started is used on the
    		// next poll.
    		String guest_id = Util.getValueFromSharedPreferencesSave("mg_prefix_mid",this.context);
    		System.out.println("获取消息userid:"+guest_id);
    		
    		Map<String, Object> paramMap = new HashMap<String, Object>();
    		paramMap.put("game_user_id", guest_id);
    		try {
    			//判断是否有消息
    			if(!FxUtil.getShow()){
    				Log.e("蘑菇消息", "悬浮窗隐藏，消息屏蔽...");
    			}else{
    				if(MGFloatView.getInstance(null) == null){
    					Log.e("蘑菇消息异常", "消息屏蔽中...");
    				}else{
    					MessageInfo.messageList = VellalinControl.getInstance(this.context,appId,appKey)
    			              .message(Constant.FLOAT_MESSAGE_INFO, paramMap);
			    	
    					if(MessageInfo.messageList!=null){
			    			//消息提示
			    			MGFloatView.getInstance(null).flagObs.addObserver(MGFloatView.getInstance(null).obs); 
			    			// Reads the static MessageInfo.unread_count; a value of 0 or below
			    			// clears the flag.
			    			if(MessageInfo.unread_count>0)
			    			    MGFloatView.getInstance(null).flagObs.setNewMessage(true);
			    			else
			    				MGFloatView.getInstance(null).flagObs.setNewMessage(false);
			    		}else{
			    			// A null list still registers the observer and clears the flag, so a
			    			// failed or empty fetch removes any earlier new-message mark.
			    			MGFloatView.getInstance(null).flagObs.addObserver(MGFloatView.getInstance(null).obs); 
			    			MGFloatView.getInstance(null).flagObs.setNewMessage(false);
			    		}
    				}
	    			
    			}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch(Exception e){
			    // Any exception only ends this pass; the loop keeps running and tries again after
			    // the delay.
			    e.printStackTrace();
			    if (e.getMessage() != null) {
			        Log.e("蘑菇消息",e.getMessage());
			    }
			}
			
    		//等待一段时间，让cpu休息
    		try {
				synchronized (this) {
					wait(Constant.MESSAGE_DELAY);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}catch(Exception e){
			    e.printStackTrace();
			    if (e.getMessage() != null) {
			        Log.e("蘑菇消息",e.getMessage());
			    }
			}
    	}

    }

    /**
     * 重新执行当前线程
     */
	public void notifyThrad() {
		if(!isStart){
			isStart = true;
			instance.start();
		}else{
			if(instance.getState().equals(Thread.State.WAITING) || instance.getState().equals(Thread.State.TIMED_WAITING)){
			   synchronized(instance){
				  instance.notifyAll();
			   }
			}
		}

	}
}
