/*
 * Works like HttpTask but yields a TaskResult and takes its listener through a setter. setListener
 * has to be called before execute, because onPreExecute runs inside execute and is skipped if no
 * listener is set yet.
 */
package com.vellalin.task;

import android.os.AsyncTask;

/**
 * 异步任务基类, 各阶段转交给TaskListener
 */
public abstract class VellalinTask extends AsyncTask<TaskParams, Object, TaskResult> {

	private TaskListener listener;

	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	protected abstract TaskResult _doInBackground(TaskParams... params);

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute(this);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		if (listener != null) {
			listener.onPostExecute(this, result);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// Only values[0] is forwarded, and null or empty progress arrays are ignored.
		if (listener != null && values != null && values.length > 0) {
			listener.onProgressUpdate(this, values[0]);
		}
	}

	@Override
	protected void onCancelled() {
		if (listener != null) {
			listener.onCancelled(this);
		}
	}
}
