/*
 * Abstract TaskListener in which every stage callback does nothing, so a subclass overrides only
 * getName and the stages it needs.
 */
package com.vellalin.task;

/**
 * TaskListener的空实现
 */
public abstract class TaskAdapter implements TaskListener {

	public abstract String getName();

	public void onPreExecute(VellalinTask task) {
	}

	public void onPostExecute(VellalinTask task, TaskResult result) {
	}

	public void onProgressUpdate(VellalinTask task, Object param) {
	}

	public void onCancelled(VellalinTask task) {
	}
}
