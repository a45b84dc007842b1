/*
 * Covers 登录 when no login is saved. DemoActivity opens MGLoginActivity, whose login button checks
 * the fields, then asks the server and reports the outcome to the game by alert and toast. The
 * first test presses 登录 before init has finished and expects a loading dialog until the init
 * callback. It therefore resets MGInit's static flag by reflection. Later checks cover the stored
 * token, preferences and accounts table, the field and server error alerts, a closed game, the
 * cancel callback and the missing-listener alert.
 */
package com.vellalin.account;

import static com.vellalin.SdkHost.*;
import static com.vellalin.account.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.vellalin.SdkHost;
import com.vellalin.activity.DemoActivity;
import com.vellalin.activity.MGLoginActivity;
import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.db.DatabaseUtil;
import com.vellalin.error.DialogError;
import com.vellalin.error.VellalinError;
import com.vellalin.listener.DialogListener;
import com.vellalin.mg.MGInit;
import com.vellalin.mg.Vellalin;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SdkServer;

/** 登录 with no saved login: the login screen, its rules and error branches. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginCompletesAndKeepsTheAccount() throws Exception {
		SdkServer server = SdkHost.startServer();
		Field initDone = MGInit.class.getDeclaredField("initSuccess");
		initDone.setAccessible(true);
		initDone.set(null, false); // an earlier test of this class may have run init
		// startDemo is used rather than launchDemo, so the init callback has not arrived yet when
		// 登录 is pressed.
		DemoActivity demo = startDemo().get();
		register("player01", "secret1");

		clickText(demo, "登录"); // before init has called back: waits for it
		// The condition holds only while the loading dialog is the latest dialog and shows the
		// initializing text.
		assertTrue(SdkHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && "正在初始化...".equals(
				text(ShadowDialog.getLatestDialog(), "mg_loading_process_dialog_textView"))));
		MGLoginActivity login = next(MGLoginActivity.class);
		// By the time the login screen starts, init has called back and the loading dialog has
		// been dismissed.
		assertEquals("code:200------init:初始化成功", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		String alert = alertAfter(() -> logIn(login, "player01", "secret1"));
		assertEquals("mid:10001token: " + pref("mg_prefix_scode"), alert);
		assertEquals(32, pref("mg_prefix_scode").length());
		assertEquals("登录state:success", ShadowToast.getTextOfLatestToast());
		assertEquals("player01", pref("mg_prefix_username"));
		assertEquals("player01", FloatApplication.user.userName);
		// After the first login the accounts table holds exactly this one account, read back
		// through parseUserTO.
		Cursor saved = DatabaseUtil.getInstance(login).getAllUserCursor();
		assertTrue(saved.moveToFirst());
		assertEquals("player01", DatabaseUtil.getInstance(login).parseUserTO(saved).userName);
		assertEquals(1, saved.getCount());
		saved.close();
		assertTrue(login.isFinishing());
		server.stop();
	}

	@Test
	public void rulesAndErrorsAlertOnTheScreen() throws Exception {
		SdkServer server = SdkHost.startServer();
		DemoActivity demo = launchDemo();
		register("player02", "secret2");
		clickText(demo, "登录");
		MGLoginActivity login = next(MGLoginActivity.class);

		// The empty account is checked before the password; after that, the server's answer
		// decides. A wrong password and an unknown name give the same alert.
		assertEquals("请输入蘑菇帐号", alertAfter(() -> click(login, "mg_btn_login")));
		type(login, "mg_account_input_edit", "player02");
		assertEquals("请输入密码", alertAfter(() -> click(login, "mg_btn_login")));
		type(login, "mg_pwd_input_edit", "wrong12");
		assertEquals("用户名或密码错误。", alertAfter(() -> click(login, "mg_btn_login")));
		type(login, "mg_account_input_edit", "nobody99");
		assertEquals("用户名或密码错误。", alertAfter(() -> click(login, "mg_btn_login")));
		// The account is disabled only on the server; the fields are retyped so the server refuses
		// a login that is otherwise correct.
		server.setAccountDisabled("player02", true);
		type(login, "mg_account_input_edit", "player02");
		type(login, "mg_pwd_input_edit", "secret2");
		assertEquals("账号已被禁用", alertAfter(() -> click(login, "mg_btn_login")));

		server.closeGame("http://test.gamesdk.example:8080/page/closed");
		// A closed game both shows an alert and opens the configured page by VIEW intent.
		assertEquals("游戏已停用", alertAfter(() -> click(login, "mg_btn_login")));
		Intent opened = nextIntent();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://test.gamesdk.example:8080/page/closed", opened.getDataString());
		assertEquals("", pref("mg_prefix_mid"));
		server.stop();
	}

	@Test
	public void closingReportsCancelAndNoListenerAlerts() throws Exception {
		SdkServer server = SdkHost.startServer();
		DemoActivity demo = launchDemo();
		final String[] heard = new String[1];
		// The listener set on the SDK instance receives the login outcome; closing the screen must
		// call onCannel during the click itself.
		MGBaseAbstract.getInstance(Vellalin.class, demo, "110", "TEST0000").setMgLoginListener(new DialogListener() {
			public void onVellalinError(VellalinError error) { heard[0] = "error"; }
			public void onError(DialogError error) { heard[0] = "error"; }
			public void onComplete(Bundle values) { heard[0] = "complete"; }
			public void onCannel() { heard[0] = "cancel"; }
		});
		clickText(demo, "登录");
		MGLoginActivity login = next(MGLoginActivity.class);
		click(login, "close_btn");
		assertEquals("cancel", heard[0]);
		assertTrue(login.isFinishing());

		// With the listener cleared, 登录 shows an alert instead of opening the login screen.
		MGBaseAbstract.getInstance(Vellalin.class, demo, "110", "TEST0000").setMgLoginListener(null);
		assertEquals("没有设置登录回调，请在初始化之后设置登录回调", alertAfter(() -> clickText(demo, "登录")));
		server.stop();
	}
}
