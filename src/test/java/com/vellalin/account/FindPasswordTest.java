/*
 * Walks the forgotten-password path from the login screen, where MGCheckMobileActivity first
 * checks the account. An account with a bound mobile goes to MobileFindPasswordActivity for an SMS
 * code and then to MGUpdatePassword. An account without one goes straight to MGUpdatePassword in
 * its customer-service layout. The forgot helper drives the shared steps and keeps the login
 * screen in a field, so a test can log in on it with the new password afterwards. lastSmsCode on
 * the server supplies the code a player would receive.
 */
package com.vellalin.account;

import static com.vellalin.SdkHost.*;
import static com.vellalin.account.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.vellalin.SdkHost;
import com.vellalin.activity.DemoActivity;
import com.vellalin.activity.MGCheckMobileActivity;
import com.vellalin.activity.MGLoginActivity;
import com.vellalin.activity.MGUpdatePassword;
import com.vellalin.activity.MobileFindPasswordActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SdkServer;

/** 忘记密码 on the login screen: MGCheckMobileActivity, then by SMS or customer service. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

	private static final String MOBILE = "13800001234";

	/**
	 * Set by forgot, and kept so a test can return to the login screen after the reset.
	 */
	private MGLoginActivity login;

	private <T extends android.app.Activity> T forgot(DemoActivity demo, String name, Class<T> next) {
		clickText(demo, "登录");
		login = next(MGLoginActivity.class);
		type(login, "mg_account_input_edit", name);
		// The typed name must carry over to the check screen.
		click(login, "mg_account_unremain");
		MGCheckMobileActivity check = next(MGCheckMobileActivity.class);
		assertEquals(name, text(check, "mg_account_input_edit_check"));
		click(check, "mg_btn_check_mobile_comm");
		// With next null, the helper stops after the check button, and the caller waits for an
		// alert or an intent instead of an activity.
		return next == null ? null : next(next);
	}

	@Test
	public void boundAccountResetsBySmsCodeAndTheNewPasswordLogsIn() throws Exception {
		SdkServer server = SdkHost.startServer();
		DemoActivity demo = launchLoggedIn("player01", "secret1");
		// The mobile is bound with the session token saved by the login, as the player's own
		// session.
		bind(pref("mg_prefix_scode"), MOBILE);
		assertEquals(MOBILE, server.mobileOf("player01"));
		// Logging out makes the next 登录 open the login screen instead of the automatic login.
		assertEquals("logout ok", alertAfter(() -> clickText(demo, "注销")));

		MobileFindPasswordActivity find = forgot(demo, "player01", MobileFindPasswordActivity.class);
		// The number is shown masked, keeping only the first three and last four digits.
		assertEquals("138****1234", text(find, "mg_mobile_tv"));
		assertEquals("验证码已发送", alertAfter(() -> click(find, "mg_check_code_passord")));
		// Waits until the countdown reads 119 seconds; the send button stays hidden while it runs.
		assertTrue(SdkHost.idleUntil(() -> text(find, "mg_time_task_tv").equals("119秒后重新获取")));
		assertShown("mg_time_task_tv", find);
		assertEquals(View.GONE, view(find, "mg_check_code_passord").getVisibility());
		// A code with an extra leading character must be refused.
		type(find, "mg_check_code_edit", "x" + server.lastSmsCode(MOBILE));
		assertEquals("验证码错误,请重新获取", alertAfter(() -> click(find, "mg_btn_check_code_comm")));
		type(find, "mg_check_code_edit", server.lastSmsCode(MOBILE));
		click(find, "mg_btn_check_code_comm");

		MGUpdatePassword update = next(MGUpdatePassword.class);
		// The SMS screen finishes itself once the reset screen opens.
		assertTrue(find.isFinishing());
		assertShown("update_password_lay", update);
		// The bound-account layout is shown and the customer-service one hidden, the reverse of
		// the unbound case below.
		assertEquals(View.GONE, view(update, "update_password_other_lay").getVisibility());
		type(update, "mg_new_pwd_input_edit", "newpass1");
		type(update, "mg_check_pwd_input_edit", "newpass2");
		assertEquals("新密码和确认密码不一致，请重新输入", alertAfter(() -> click(update, "mg_btn_update_pwd_comm")));
		type(update, "mg_check_pwd_input_edit", "newpass1");
		assertEquals("修改密码成功", alertAfter(() -> click(update, "mg_btn_update_pwd_comm")));

		// Back on the login screen kept by forgot, the new password must log in.
		type(login, "mg_pwd_input_edit", "newpass1");
		assertTrue(alertAfter(() -> click(login, "mg_btn_login")).startsWith("mid:10001token: "));
		server.stop();
	}

	@Test
	public void unboundAccountShowsCustomerServiceAndErrorsAlert() throws Exception {
		SdkServer server = SdkHost.startServer();
		DemoActivity demo = launchDemo();
		register("player02", "secret2");
		MGUpdatePassword update = forgot(demo, "player02", MGUpdatePassword.class);
		assertEquals("找回密码", text(update, "tv_title_back"));
		assertShown("update_password_other_lay", update);
		assertEquals(View.GONE, view(update, "update_password_lay").getVisibility());

		// An unknown name already fails on the check screen, so forgot returns null and the alert
		// is awaited around it.
		assertEquals("账号不存在", alertAfter(() -> forgot(demo, "nobody99", null)));

		// With the game closed, the check opens the closed-game page as a VIEW intent instead of a
		// reset screen.
		server.closeGame("http://test.gamesdk.example:8080/page/closed");
		forgot(demo, "player02", null);
		Intent opened = nextIntent();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://test.gamesdk.example:8080/page/closed", opened.getDataString());
		server.stop();
	}

	@Test
	public void codeAskedAgainAfterTheCountdownOrAFailedSendAndAFailedResetAlerts() throws Exception {
		SdkServer server = SdkHost.startServer();
		String session = register("player03", "secret3")[1];
		bind(session, MOBILE);
		MobileFindPasswordActivity find = forgot(launchDemo(), "player03", MobileFindPasswordActivity.class);
		// The private recLen field is shortened before the first send, so the send button comes
		// back within the wait below.
		Field countdown = MobileFindPasswordActivity.class.getDeclaredField("recLen");
		countdown.setAccessible(true);
		countdown.set(find, 1000L); // a short countdown
		View send = view(find, "mg_check_code_passord");
		assertEquals("验证码已发送", alertAfter(() -> click(find, "mg_check_code_passord")));
		assertTrue(SdkHost.idleUntil(() -> send.getVisibility() == View.VISIBLE && send.isEnabled()));
		bind(session, "13800005678"); // the number no longer belongs to the account: the send fails
		// A failed send leaves the button enabled, so the player can ask again.
		assertEquals("系统错误，请稍后再试", alertAfter(() -> click(find, "mg_check_code_passord")));
		assertTrue(send.isEnabled());
		bind(session, MOBILE);
		assertEquals("验证码已发送", alertAfter(() -> click(find, "mg_check_code_passord")));
		type(find, "mg_check_code_edit", server.lastSmsCode(MOBILE));
		click(find, "mg_btn_check_code_comm");

		MGUpdatePassword update = next(MGUpdatePassword.class);
		// The server is stopped before the reset, so the request fails and the screen stays open
		// behind an error alert.
		server.stop();
		type(update, "mg_new_pwd_input_edit", "newpass1");
		type(update, "mg_check_pwd_input_edit", "newpass1");
		assertEquals("系统错误,请稍后再试...", alertAfter(() -> click(update, "mg_btn_update_pwd_comm")));
		assertFalse(update.isFinishing());
	}
}
