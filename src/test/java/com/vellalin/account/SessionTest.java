/*
 * Checks what DemoActivity's buttons do for a logged-in player: the info alert built from saved
 * preferences, sending the game's server id, and logging out. The logout test also covers the
 * alerts shown when nobody is logged in and when no logout listener is set. A last test taps the
 * login screen's logo. Each test starts the test server and stops it at the end.
 */
package com.vellalin.account;

import static com.vellalin.SdkHost.*;
import static com.vellalin.account.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vellalin.SdkHost;
import com.vellalin.activity.DemoActivity;
import com.vellalin.activity.MGLoginActivity;
import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.mg.Vellalin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.SdkServer;

/** DemoActivity's calls on a logged-in player: 个人信息, 蘑菇游戏扩展接口, 注销; the login screen's logo. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	@Test
	public void playerInfoShowsWhatTheLoginSaved() throws Exception {
		SdkServer server = SdkHost.startServer();
		DemoActivity demo = launchLoggedIn("player01", "secret1");
		// The mid, name and token in the alert are read back from what the login saved.
		assertEquals("get from share preference info: mid=10001  username:player01 token:" + pref("mg_prefix_scode"),
				alertAfter(() -> clickText(demo, "个人信息")));
		server.stop();
	}

	@Test
	public void gameInfoRecordsTheServerIdForThePlayer() throws Exception {
		SdkServer server = SdkHost.startServer();
		DemoActivity demo = launchLoggedIn("player01", "secret1");
		clickText(demo, "蘑菇游戏扩展接口");
		// The server id reaches the server over the network, so the test waits until the server
		// has recorded it for this player's mid.
		assertTrue(SdkHost.idleUntil(() -> "1".equals(server.serverIdOf("10001"))));
		server.stop();
	}

	@Test
	public void logoutEndsTheSessionAndForgetsThePlayer() throws Exception {
		SdkServer server = SdkHost.startServer();
		DemoActivity demo = launchLoggedIn("player01", "secret1");
		assertEquals("logout ok", alertAfter(() -> clickText(demo, "注销")));
		assertEquals("", pref("mg_prefix_mid"));
		assertEquals("", pref("mg_prefix_scode"));
		assertNull(com.vellalin.activity.floatwindow.FloatApplication.user);
		// A second logout, with the session already gone, gets the not-logged-in error instead of
		// a success.
		assertEquals("onError:未登录或登录已过期", alertAfter(() -> clickText(demo, "注销")));

		// Clears the logout listener on the instance returned for these arguments; the same
		// logged-out tap then shows the missing-listener alert in place of the error.
		MGBaseAbstract.getInstance(Vellalin.class, demo, "110", "TEST0000").setMgLogoutListener(null);
		assertEquals("没有设置退出回调，请在初始化之后设置退出回调", alertAfter(() -> clickText(demo, "注销")));
		server.stop();
	}

	@Test
	public void everyTenthLogoTapShowsTheAdInfo() throws Exception {
		SdkServer server = SdkHost.startServer();
		DemoActivity demo = launchDemo();
		clickText(demo, "登录");
		MGLoginActivity login = next(MGLoginActivity.class);
		for (int i = 0; i < 9; i++) {
			click(login, "mg_logo");
		}
		// Nine taps are not enough to bring up the alert.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("广告商名称：官方推广\r\n游戏名称： 星辰游戏\r\n渠道名称： 官方渠道\r\n广告类型： 激活"
				+ "\r\n当前游戏版本： 1.0\r\n当前SDK版本： 1.0", alertAfter(() -> click(login, "mg_logo")));
		server.stop();
	}
}
