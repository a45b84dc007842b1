/*
 * A TimerTask that takes one second off the remaining milliseconds on each tick and posts message
 * 1 to the handler. The new remainder goes in arg1, and a map holds the TextView and the Timer.
 * run executes on the Timer's thread, so any view update is left to the handler.
 */
package com.vellalin.task;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码倒计时, 每次执行减1秒并通知handler
 */
public class CountdownThread extends TimerTask {

	private TextView countdownText;
	/** 剩余时间(毫秒) */
	private long recLen;
	private Handler handler;
	private Timer timer;

	public CountdownThread(TextView countdownText, long recLen, Handler handler, Timer timer) {
		this.countdownText = countdownText;
		this.recLen = recLen;
		this.handler = handler;
		this.timer = timer;
	}

	@Override
	public void run() {
		recLen -= 1000;
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("countdownText", countdownText);
		hm.put("timer", timer);
		Message msg = handler.obtainMessage(1);
		// Starting from 60000, the first tick sends 59000; the count keeps going below zero until
		// the timer is cancelled.
		msg.arg1 = (int) recLen;
		msg.obj = hm;
		handler.sendMessage(msg);
	}
}
