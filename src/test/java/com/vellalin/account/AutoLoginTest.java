/*
 * Covers pressing 登录 after an earlier login was saved, which makes DemoActivity open
 * MGLoginingActivity. That screen logs in again with the stored name and password. It switches to
 * the login screen when asked or when the login fails, and it forwards to a float-menu screen once
 * logged in. The tests read the session token from the mg_prefix_scode preference to tell a new
 * login from no login.
 */
package com.vellalin.account;

import static com.vellalin.SdkHost.*;
import static com.vellalin.account.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vellalin.SdkHost;
import com.vellalin.activity.DemoActivity;
import com.vellalin.activity.MGLoginActivity;
import com.vellalin.activity.MGLoginingActivity;
import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.activity.floatwindow.FloatGiftCenterActivity;
import com.vellalin.data.VellalinControl;
import com.vellalin.utils.MD5;
import com.vellalin.utils.ThreeDES;
import com.vellalin.utils.Util;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SdkServer;

/** 登录 with a saved name and password: MGLoginingActivity. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

	@Test
	public void savedLoginCompletesAfterTwoSeconds() throws Exception {
		SdkServer server = SdkHost.startServer();
		// The completed login leaves a saved name and password, which is why the next 登录 opens
		// MGLoginingActivity.
		DemoActivity demo = launchLoggedIn("player01", "secret1");
		String firstToken = pref("mg_prefix_scode");

		clickText(demo, "登录");
		MGLoginingActivity logining = next(MGLoginingActivity.class);
		assertEquals("player01", text(logining, "mg_logining_tv"));
		// The automatic login's delay passes in looper time, which idleUntil advances by 100 ms
		// each round.
		String alert = alertAfter(ShadowAlertDialog.getLatestAlertDialog());
		// A changed token shows that a new login reached the server, rather than the old session
		// being reused.
		assertTrue(!firstToken.equals(pref("mg_prefix_scode")));
		// The game's alert joins the mid and the token with no separator before "token".
		assertEquals("mid:10001token: " + pref("mg_prefix_scode"), alert);
		assertTrue(logining.isFinishing());
		server.stop();
	}

	@Test
	public void changeUserOpensTheFilledLoginScreen() throws Exception {
		SdkServer server = SdkHost.startServer();
		DemoActivity demo = launchLoggedIn("player01", "secret1");

		clickText(demo, "登录");
		MGLoginingActivity logining = next(MGLoginingActivity.class);
		String token = pref("mg_prefix_scode");
		// Pressed before any idling, so the delayed automatic login has not run yet.
		click(logining, "mg_changeuser");
		MGLoginActivity login = next(MGLoginActivity.class);
		assertTrue(logining.isFinishing());
		// Three seconds of looper time plus a real wait, longer than the automatic login's delay,
		// shows that no login fires after switching.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Thread.sleep(500);
		assertEquals(token, pref("mg_prefix_scode")); // no auto-login after switching
		assertEquals("player01", text(login, "mg_account_input_edit"));
		assertEquals("secret1", text(login, "mg_pwd_input_edit"));
		server.stop();
	}

	@Test
	public void savedPasswordNoLongerMatchingOpensTheLoginScreen() throws Exception {
		SdkServer server = SdkHost.startServer();
		DemoActivity demo = launchLoggedIn("player01", "secret1");
		HashMap<String, Object> change = new HashMap<String, Object>();
		change.put("mid", "10001");
		change.put("game_user_name", "player01");
		change.put("game_user_old_password", MD5.toMD5("secret1"));
		change.put("game_user_password", MD5.toMD5("other22"));
		// Changes the password straight through the SDK's client, leaving the saved password
		// stale; response_code 000 means the change succeeded.
		assertEquals("000", VellalinControl.getInstance(demo, "110", "TEST0000")
				.requestServer("/vellalin2/gameUser/updatePassword.do", change).response_code);

		clickText(demo, "登录");
		MGLoginingActivity logining = next(MGLoginingActivity.class);
		// The login screen is started while MGLoginingActivity is still open; the error toast
		// comes after it.
		next(MGLoginActivity.class);
		assertTrue(SdkHost.idleUntil(() -> "用户名或密码错误。".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(logining.isFinishing());
		server.stop();
	}

	@Test
	public void floatItemOpensItsOwnScreenAfterAnEarlierFailedAutoLogin() throws Exception {
		SdkServer server = SdkHost.startServer();
		register("player01", "secret1");
		// the login an earlier run saved
		Util.setValueFromSharedPreferences("mg_prefix_username", "player01", RuntimeEnvironment.getApplication());
		Util.setValueFromSharedPreferences("mg_prefix_sig", new ThreeDES().desedeEncoder("secret1", "TEST0000"),
				RuntimeEnvironment.getApplication());
		MGLoginingActivity.listener = null; // the game's and the player, from this class's other tests
		FloatApplication.user = null;
		launchDemo();
		// The account is disabled only after launch, so the refusal hits the login that the float
		// item triggers.
		server.setAccountDisabled("player01", true);
		floatMenu("float_item_user_lay");
		MGLoginingActivity first = next(MGLoginingActivity.class);
		assertTrue(SdkHost.idleUntil(() -> "账号已被禁用".equals(ShadowToast.getTextOfLatestToast())));
		// Backing out of the failed attempt; the gift item must still reach its own screen
		// afterwards.
		first.onBackPressed();

		server.setAccountDisabled("player01", false);
		floatMenu("float_item_gift_lay");
		// The forward extra names the screen to open after the login, and the gift center's intent
		// follows.
		assertEquals("giftActivity", next(MGLoginingActivity.class).getIntent().getStringExtra("forward"));
		assertEquals(FloatGiftCenterActivity.class.getName(), nextIntent().getComponent().getClassName());
		server.stop();
	}
}
