/*
 * submit types the three fields, presses submit and reads back the latest toast. The local field
 * checks answer with a toast at once, while the server's answers come as alerts that must be
 * waited for. Each bad input trips exactly one check. After a successful change the test logs out
 * and logs in again, so the server's stored password is checked, not only the screen.
 */
package com.vellalin.floatwindow;

import static com.vellalin.SdkHost.*;
import static com.vellalin.floatwindow.FloatFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vellalin.SdkHost;
import com.vellalin.activity.DemoActivity;
import com.vellalin.activity.MGLoginActivity;
import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.activity.floatwindow.FloatUpdatePwdActivity;
import com.vellalin.activity.floatwindow.FloatUserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Change password from the user centre: field checks, 311, success; then only the new password logs in. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordTest {

	private static String submit(FloatUpdatePwdActivity screen, String old, String pwd, String check) {
		type(screen, "float_old_input_edit_update_pwd", old);
		type(screen, "float_new_input_edit_update_pwd", pwd);
		type(screen, "float_check_input_edit_update_pwd", check);
		click(screen, "float_btn_submit");
		// Only the local checks toast synchronously; after a server round trip the caller reads
		// alert() instead, and the toast answered then is an old one.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void fieldChecksWrongOldPasswordThenNewPasswordLogsIn() throws Exception {
		register("pwduser1", "secret1");
		DemoActivity demo = launchDemo();
		FloatUserActivity centre = loginToUserCentre("pwduser1", "secret1").get();
		click(centre, "tv_update_password");
		FloatUpdatePwdActivity screen = next(FloatUpdatePwdActivity.class);
		assertEquals("修改密码", text(screen, "tv_title_back"));

		assertEquals("请输入旧密码", submit(screen, "", "secret2", "secret2"));
		assertEquals("请输入新密码", submit(screen, "secret1", "", "secret2"));
		assertEquals("请输入确认密码", submit(screen, "secret1", "secret2", ""));
		assertEquals("新密码要与确认密码一致", submit(screen, "secret1", "secret2", "secret3"));
		// "s2" matches its confirmation but has only 2 characters, below the 6 to 20 range.
		assertEquals("新密码为6-20位字母、数字、下划线", submit(screen, "secret1", "s2", "s2"));

		submit(screen, "wrong11", "secret2", "secret2");
		assertTrue(SdkHost.idleUntil(() -> "原密码错误".equals(alert())));
		// A wrong old password keeps the screen open, so the same form can be submitted again.
		assertFalse(screen.isFinishing());
		submit(screen, "secret1", "secret2", "secret2");
		assertTrue(SdkHost.idleUntil(() -> "密码修改成功，请牢记新密码".equals(alert())));
		// Success finishes the screen.
		assertTrue(screen.isFinishing());

		// log out, then the user item asks for login again: the old password fails, the new one passes
		clickText(demo, "注销");
		// Logout is asynchronous; FloatApplication.user is the static current user and is cleared
		// to null.
		assertTrue(SdkHost.idleUntil(() -> FloatApplication.user == null));
		floatMenu("float_item_user_lay");
		MGLoginActivity login = next(MGLoginActivity.class);
		logIn(login, "pwduser1", "secret1");
		// The same login screen is used for the second try after the failed one.
		assertTrue(SdkHost.idleUntil(() -> "用户名或密码错误。".equals(alert())));
		logIn(login, "pwduser1", "secret2");
		assertTrue(SdkHost.idleUntil(() -> started(FloatUserActivity.class)));
		assertEquals("pwduser1", FloatApplication.user.userName);
	}
}
