/*
 * Callbacks that VellalinTask invokes on the main thread at each AsyncTask stage, each given the
 * task itself; getName labels the listener.
 */
package com.vellalin.task;

/**
 * VellalinTask任务执行异步事件处理接口
 */
public interface TaskListener {

	public String getName();

	public void onPreExecute(VellalinTask task);

	public void onPostExecute(VellalinTask task, TaskResult result);

	public void onProgressUpdate(VellalinTask task, Object param);

	public void onCancelled(VellalinTask task);
}
