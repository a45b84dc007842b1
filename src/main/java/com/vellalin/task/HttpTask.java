/*
 * Base class for background HTTP calls that return a String. Subclasses implement _doInBackground,
 * and every AsyncTask stage is forwarded to an optional HttpTaskListener along with this task, so
 * one listener can tell several tasks apart.
 */
package com.vellalin.task;

import android.os.AsyncTask;

/**
 * http异步任务基类, 各阶段转交给HttpTaskListener
 */
public abstract class HttpTask extends AsyncTask<TaskParams, Object, String> {

	private HttpTaskListener listener;

	public HttpTask(HttpTaskListener listener) {
		this.listener = listener;
	}

	protected abstract String _doInBackground(TaskParams... params);

	@Override
	protected String doInBackground(TaskParams... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute(this);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (listener != null) {
			listener.onPostExecute(this, result);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// Only the first published value reaches the listener, and an empty publishProgress call
		// is dropped.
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
