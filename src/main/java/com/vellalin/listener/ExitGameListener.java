/*
 * Three exit outcomes; only the failure carries an error text.
 */
package com.vellalin.listener;

/**
 * 退出游戏回调
 */
public interface ExitGameListener {

	public void onThdExitFail(String error);

	public void onThdExit();

	public void onNoThdExit();
}
