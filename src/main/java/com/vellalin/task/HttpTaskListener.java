/*
 * Callbacks an HttpTask uses to report its lifecycle: before running, progress updates, the string
 * result, and cancellation.
 */
package com.vellalin.task;

/**
 * HttpTask任务执行异步事件处理接口
 */
public interface HttpTaskListener {
	
	public void onPreExecute(HttpTask task);

	public void onPostExecute(HttpTask task, String result);

	public void onProgressUpdate(HttpTask task, Object obj);

	public void onCancelled(HttpTask task);

}
