/*
 * Declares the SDK entry points a game calls: forwarding of activity lifecycle events, login and
 * account switching reported through DialogListener, sending role info, logout reported through
 * ServiceListener, and exit reported through ExitGameListener. Login, account switch and logout
 * receive their listeners through separate setter methods rather than as call arguments.
 */
package com.vellalin.appserver;

import android.content.Context;

import com.vellalin.bean.UserInfo;
import com.vellalin.listener.DialogListener;
import com.vellalin.listener.ExitGameListener;
import com.vellalin.listener.ServiceListener;

/**
 * 蘑菇SDK基础接口: 生命周期、登录、注销、游戏信息、退出
 */
public interface MGBaseInterface {

	public void mgStart(Context context);

	public void mgResume(Context context);

	public void mgPause(Context context);

	public void mgStop(Context context);

	public void mgDestroy(Context context);

	public void mgOther(Context context, DialogListener listener);

	public void mgAntiAddiction(String qihooUserId, String accesstoken);

	public void setMgLoginListener(DialogListener loginListener);

	public void mgLogin(Context context);

	public void mgSwitchAccount(Context context);

	public void setMgSwitchAccountListener(DialogListener listener);

	public void mgSendGameInfo(Context context, UserInfo userInfo);

	public void setMgLogoutListener(ServiceListener listener);

	public void mgLogout(Context context);

	public void mgUserInfo();

	public void mgExitGame(Context context, ExitGameListener exitListener);
}
