/*
 * Runs one background loop that periodically sends the click statistics gathered in the shared
 * static map Constant.TotalFloatClick to the server. getInstance creates the single thread and
 * keeps the context, appId and appKey of the first call only, ignoring later arguments.
 * notifyThrad starts the thread on first use and afterwards wakes it from its wait, so a send
 * happens at once instead of after the timeout. Each pass sends the map only when it is non-empty
 * and then swaps in a fresh empty map.
 */
package com.vellalin.task;

import android.content.Context;

import com.vellalin.data.VellalinControl;
import com.vellalin.mg.Constant;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 公告栏点击事件信息收集类
 */
public class FloatTotalThread extends Thread {

	private static FloatTotalThread instance=null;//当前类实例
	private Context context;                        //当前Context对象
	private String appId;                           //appId
	private String appKey;							//appKey
    /**
     * Set by notifyThrad before start(), so a second notifyThrad call takes the wake-up branch
     * instead of calling start() again, which Thread rejects for an already started thread.
     */
    private boolean isStart=false;                  //是否开始
    /**
     * Longest pause between passes in milliseconds: 10*1000 is 10 seconds.
     */
    private final long waitTime = 10*1000;          //等待时间
    
    /**
     * 构造方法
     */
    private FloatTotalThread(Context mContext) {
	   this.context=mContext;	
	}
    
    /**
     * 创建当前类单例对象
     * @param mContext
     * @param appId
     * @param appKey
     * @return
     */
    public synchronized static FloatTotalThread getInstance(Context mContext,String appId,String appKey) {
    	if(null==instance){  
    		instance=new FloatTotalThread(mContext);
    		instance.appId = appId;
    		instance.appKey = appKey;
    	}
    	return instance;
    }
    
    //线程执行体   
    @Override
    public void run() {
    	if(!isStart) {
    		isStart = true;
    	}
    	while(true){
    		Map<String,Object> paramMap = Constant.TotalFloatClick;
			try {
			   if(paramMap!=null && paramMap.size()>0){
				   VellalinControl.getInstance(this.context,appId,appKey)
			       .total(Constant.FLOAT_SEND_TOTAL, paramMap);
				   // The map is replaced only when total() returns without throwing; if it throws,
				   // the same entries stay and are sent again on the next pass.
				   Constant.TotalFloatClick = new HashMap<String,Object>();
			   }
			} catch (UnsupportedEncodingException e) {
			   e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e){
			    e.printStackTrace();
			}
			
    		//等待一段时间，让cpu休息
    		try {
				synchronized (this) {
					// wait releases this monitor, so notifyAll in notifyThrad, which locks the
					// same instance, can end the pause early.
					wait(waitTime);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}

    }

    /**
	 * 通知当前线程开始运行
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
