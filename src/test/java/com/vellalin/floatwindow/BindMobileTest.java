/*
 * Tests binding a phone number from the user centre. The server side is set up first: another
 * account holds one number, and the player's messages are marked read, so the float window's badge
 * can only be caused by the unbound phone. The first test then goes through the bind screen's
 * checks, sending a code and its countdown, a wrong code and a right code, and the success screen.
 * The second test shortens the countdown by reflection so it can resend, then ends the session to
 * make a send fail.
 */
package com.vellalin.floatwindow;

import static com.vellalin.SdkHost.*;
import static com.vellalin.floatwindow.FloatFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.vellalin.SdkHost;
import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.activity.floatwindow.FloatBindMobileActivity;
import com.vellalin.activity.floatwindow.FloatBindMobileSuccessActivity;
import com.vellalin.activity.floatwindow.FloatUserActivity;
import com.vellalin.utils.Util;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Bind phone from the user centre: 312, code sent + countdown, wrong code, bind -> success screen, badge. */
@RunWith(RobolectricTestRunner.class)
public class BindMobileTest {

	@Test
	public void bindAfterTakenNumberAndWrongCode() throws Exception {
		// Another account takes 13900000002 first, so offering that number later is refused.
		bind(register("other01", "secret1")[1], "13900000002");
		String mid = register("bind01", "secret1")[0];
		// messages read, so only the unbound phone shows the badge
		post("/vellalin4/message/readUserMessage.json", null, "game_user_id", mid, "message_code", mid + "-1");
		post("/vellalin4/message/readUserMessage.json", null, "game_user_id", mid, "message_code", mid + "-2");
		launchDemo();
		ActivityController<FloatUserActivity> centre = loginToUserCentre("bind01", "secret1");
		View badge = view(floatWindow(), "floag_new_message_lay");
		assertEquals(View.VISIBLE, badge.getVisibility());
		click(centre.get(), "tv_bind_mobile");
		FloatBindMobileActivity screen = next(FloatBindMobileActivity.class);
		assertEquals("bind01", text(screen, "tv_user_account"));

		click(screen, "float_code_tv");
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(screen, "float_mobile_input_edit", "1380000000");
		click(screen, "float_code_tv");
		// 1380000000 has ten digits, so the length check rejects it before any request is made.
		assertEquals("手机号输入错误,请检查您手机号位数", ShadowToast.getTextOfLatestToast());
		type(screen, "float_mobile_input_edit", "13900000002");
		click(screen, "float_code_tv");
		assertTrue(SdkHost.idleUntil(() -> "该手机号已被其他账号绑定".equals(ShadowToast.getTextOfLatestToast())));
		// A refused number leaves the send control enabled for another try.
		assertTrue(view(screen, "float_code_tv").isEnabled());

		type(screen, "float_mobile_input_edit", "13800000001");
		click(screen, "float_code_tv");
		assertTrue(SdkHost.idleUntil(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, view(screen, "float_code_tv").getVisibility());
		// The countdown text is read shortly after it starts, so it shows a value from 110 to 119
		// seconds.
		assertTrue(SdkHost.idleUntil(() -> text(screen, "float_time_tv").matches("11\\d秒后重新获取")));

		// A leading x makes the code wrong while keeping the real code inside it.
		type(screen, "float_code_input_edit", "x" + server.lastSmsCode("13800000001"));
		click(screen, "float_btn_check_code_comm");
		assertTrue(SdkHost.idleUntil(() -> "验证码错误，手机绑定失败".equals(ShadowToast.getTextOfLatestToast())));
		type(screen, "float_code_input_edit", server.lastSmsCode("13800000001"));
		click(screen, "float_btn_check_code_comm");
		assertTrue(SdkHost.idleUntil(() -> started(FloatBindMobileSuccessActivity.class) && screen.isFinishing()));
		assertEquals("13800000001", server.mobileOf("bind01"));
		assertEquals("13800000001", FloatApplication.user.mobile);
		assertEquals(View.GONE, badge.getVisibility());

		FloatBindMobileSuccessActivity success = next(FloatBindMobileSuccessActivity.class);
		// The success screen keeps the first three and last four digits and masks the rest.
		assertEquals("138****0001", text(success, "tv_mobile_code"));
		assertEquals("bind01", text(success, "tv_user_account"));
		// The centre refreshes its bind status when it resumes.
		centre.pause().resume();
		assertEquals("已绑定", text(centre.get(), "tv_is_bind"));
	}

	@Test
	public void codeAskedAgainAfterTheCountdownOrAFailedSend() throws Exception {
		register("bind02", "secret2");
		FloatApplication.user = null; // the other test's player
		launchDemo();
		click(loginToUserCentre("bind02", "secret2").get(), "tv_bind_mobile");
		FloatBindMobileActivity screen = next(FloatBindMobileActivity.class);
		Field countdown = FloatBindMobileActivity.class.getDeclaredField("recLen");
		countdown.setAccessible(true);
		// recLen is a private field and is set by reflection on the open screen before any send,
		// so the very first countdown already uses the shorter value.
		countdown.set(screen, 1000L); // a short countdown
		View send = view(screen, "float_code_tv");
		type(screen, "float_mobile_input_edit", "13800000003");
		for (int i = 0; i < 2; i++) { // the second time once the first countdown is over
			click(screen, "float_code_tv");
			// Each pass waits for the send control to hide while the code is out, then for it to
			// come back enabled when the countdown ends.
			assertTrue(SdkHost.idleUntil(() -> send.getVisibility() == View.GONE));
			assertTrue(SdkHost.idleUntil(() -> send.getVisibility() == View.VISIBLE && send.isEnabled()));
		}
		// Logs the session out on the server with the token saved in preferences, while the bind
		// screen stays open.
		post("/vellalin2/gameUser/logout.json", Util.getValueFromSharedPreferencesSave("mg_prefix_scode", screen));
		click(screen, "float_code_tv"); // the session is over: the send fails
		assertTrue(SdkHost.idleUntil(() -> "系统错误，请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
		// A failed send leaves the control enabled.
		assertTrue(send.isEnabled());
	}
}
