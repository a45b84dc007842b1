/*
 * Drives registration from the login screen in Robolectric. Each test starts the test server,
 * opens the demo, taps login and then the register button, and builds MGRegisterActivity from the
 * intent that tap started. Robolectric does not pass activity results back by itself, so the test
 * hands each finished screen's result to the screen that started it with receiveResult. One test
 * goes through the agreement screen and a good registration. The other checks the name and
 * password rules in the order the screen applies them, then a name the server already has.
 */
package com.vellalin.account;

import static com.vellalin.SdkHost.*;
import static com.vellalin.account.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.vellalin.SdkHost;
import com.vellalin.activity.DemoActivity;
import com.vellalin.activity.MGLoginActivity;
import com.vellalin.activity.MGRegisterActivity;
import com.vellalin.activity.MGRegisterExplainActivity;
import com.vellalin.activity.floatwindow.FloatApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SdkServer;

/** 注册 on the login screen: MGRegisterActivity and its agreement screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Kept from openRegister so the registration's result can later be handed back to this login
	 * screen.
	 */
	private MGLoginActivity login;
	/**
	 * The intent that started MGRegisterActivity; receiveResult needs this same intent to match
	 * the request that is waiting for a result.
	 */
	private Intent toRegister;

	private MGRegisterActivity openRegister(DemoActivity demo) {
		clickText(demo, "登录");
		login = next(MGLoginActivity.class);
		click(login, "mg_btn_register");
		toRegister = nextIntent();
		return Robolectric.buildActivity(MGRegisterActivity.class, toRegister).setup().get();
	}

	@Test
	public void agreedRegistrationLogsInAsTheNewAccount() throws Exception {
		SdkServer server = SdkHost.startServer();
		MGRegisterActivity reg = openRegister(launchDemo());
		CheckBox agreed = view(reg, "mg_user_checkbox_register");
		assertFalse(agreed.isChecked());
		// The box starts unchecked, so registering straight away only shows the agreement alert.
		assertEquals("请先阅读并同意用户注册协议", alertAfter(() -> click(reg, "mg_btn_register_comm")));

		click(reg, "mg_btn_agreement_licence");
		Intent toExplain = nextIntent();
		MGRegisterExplainActivity explain = Robolectric.buildActivity(MGRegisterExplainActivity.class, toExplain)
				.setup().get();
		click(explain, "float_btn_agree_comm");
		assertTrue(explain.isFinishing());
		// Hands the agreement screen's result back to the register screen; the box below is
		// checked only because this result is delivered.
		shadowOf(reg).receiveResult(toExplain, shadowOf(explain).getResultCode(), shadowOf(explain).getResultIntent());
		assertTrue(agreed.isChecked());

		type(reg, "mg_account_input_edit_register", "player09");
		type(reg, "mg_pwd_input_edit_register", "secret9");
		// With a good name and password, the alert shows the new mid and the token that was also
		// saved under mg_prefix_scode.
		String alert = alertAfter(() -> click(reg, "mg_btn_register_comm"));
		assertEquals("mid:10001token: " + pref("mg_prefix_scode"), alert);
		assertEquals("player09", pref("mg_prefix_username"));
		assertEquals("player09", FloatApplication.user.userName);
		assertEquals(1, savedAccounts());
		assertTrue(reg.isFinishing());
		// Passing the register screen's result to the login screen closes the login screen too, so
		// a finished registration leaves neither screen open.
		shadowOf(login).receiveResult(toRegister, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertTrue(login.isFinishing());
		server.stop();
	}

	@Test
	public void nameAndPasswordRulesAndTakenName() throws Exception {
		SdkServer server = SdkHost.startServer();
		DemoActivity demo = launchDemo();
		// This name is registered directly on the server first, so the last check meets a name
		// that is already in use.
		register("player08", "secret8");
		MGRegisterActivity reg = openRegister(demo);
		((CheckBox) view(reg, "mg_user_checkbox_register")).setChecked(true);

		assertEquals("请输入用户名", alertAfter(() -> click(reg, "mg_btn_register_comm")));
		type(reg, "mg_account_input_edit_register", "ab123");
		// ab123 has five characters, one short of the six the rule needs.
		assertEquals("用户名为手机号/6-20位字母、数字", alertAfter(() -> click(reg, "mg_btn_register_comm")));
		type(reg, "mg_account_input_edit_register", "player_8");
		// player_8 is long enough, but names may not contain an underscore, even though passwords
		// may.
		assertEquals("用户名为手机号/6-20位字母、数字", alertAfter(() -> click(reg, "mg_btn_register_comm")));
		type(reg, "mg_account_input_edit_register", "player08");
		// The name now passes, so the password is checked next; this shows the name is checked
		// before the password.
		assertEquals("请输入密码", alertAfter(() -> click(reg, "mg_btn_register_comm")));
		type(reg, "mg_pwd_input_edit_register", "12345");
		assertEquals("密码为6-20位字母、数字、下划线", alertAfter(() -> click(reg, "mg_btn_register_comm")));
		type(reg, "mg_pwd_input_edit_register", "123456");
		// Both fields pass the local rules, so only the server's answer rejects the taken name.
		assertEquals("用户名已存在", alertAfter(() -> click(reg, "mg_btn_register_comm")));
		assertFalse(reg.isFinishing());
		// Nothing was saved for the rejected name.
		assertEquals("", pref("mg_prefix_username"));
		server.stop();
	}
}
