/*
 * Covers two scenarios on FloatUserActivity. The first logs in through the float menu and checks
 * the centre's fields, the gift entry and the back button. The second starts already logged in and
 * watches the scrolling notice pass through its entries. It then recreates the activity with
 * FloatApplication.user cleared, binds a phone from the recreated screen, and checks that the
 * first instance's notice has stopped animating. FloatApplication.user is static and survives
 * between tests in the same process, so each test sets it as it needs.
 */
package com.vellalin.floatwindow;

import static com.vellalin.SdkHost.*;
import static com.vellalin.floatwindow.FloatFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.activity.floatwindow.FloatBindMobileActivity;
import com.vellalin.activity.floatwindow.FloatBindMobileSuccessActivity;
import com.vellalin.activity.floatwindow.FloatMyGiftActivity;
import com.vellalin.activity.floatwindow.FloatUserActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** User item with nobody logged in: login (forward userActivity), then the user centre and its two buttons; its notices,
 * and the screen restored with no user. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

	@Test
	public void loginForwardsToUserCentre() throws Exception {
		register("centre01", "secret1");
		launchDemo();
		FloatUserActivity centre = loginToUserCentre("centre01", "secret1").get();
		assertEquals("centre01", FloatApplication.user.userName);
		assertEquals("用户中心", text(centre, "tv_title_back"));
		assertEquals("centre01", text(centre, "tv_user_account"));
		assertEquals("未绑定", text(centre, "tv_is_bind"));
		assertEquals(View.VISIBLE, view(centre, "is_bind_lay").getVisibility());
		// The count reads 2, the number the message poll returned, which is why loginToUserCentre
		// waits on MessageInfo.messageList.
		assertEquals("2", text(centre, "tv_my_message_count"));
		assertEquals(View.VISIBLE, view(centre, "message_count_lay").getVisibility());

		click(centre, "tv_my_gift");
		assertTrue(started(FloatMyGiftActivity.class));
		click(centre, "tv_back_game");
		// The back-to-game button finishes the centre.
		assertTrue(centre.isFinishing());
	}

	@Test
	public void noticesTurnOverAndStopWithTheScreen() throws Exception {
		FloatApplication.user = null; // the other test's login
		launchLoggedIn("centre02", "secret2");
		floatMenu("float_item_user_lay");
		// The controller is kept so that the same activity can be recreated later.
		ActivityController<FloatUserActivity> controller = nextController(FloatUserActivity.class);
		FloatUserActivity centre = controller.get();
		// the plain notice, the link notice, the plain one again: a tap on it opens no page
		assertTrue(idleUntil(() -> text(centre, "mg_message_tv").startsWith("新版本活动开启")));
		assertTrue(idleUntil(() -> text(centre, "mg_message_tv").startsWith("欢迎来到星辰游戏")));
		Dialog shown = ShadowDialog.getLatestDialog();
		click(centre, "mg_message_tv");
		// The plain notice carries no link, so after the tap the latest dialog is still the same
		// instance.
		assertSame(shown, ShadowDialog.getLatestDialog());

		// the screen restored after the process was killed: no user yet
		FloatApplication.user = null;
		// recreate destroys centre and builds a new instance from its saved state; with user null
		// it must still show the unbound state.
		FloatUserActivity restored = controller.recreate().get();
		assertEquals("未绑定", text(restored, "tv_is_bind"));
		click(restored, "tv_bind_mobile");
		// and the phone bound from there
		FloatBindMobileActivity bind = next(FloatBindMobileActivity.class);
		type(bind, "float_mobile_input_edit", "13800000004");
		click(bind, "float_code_tv");
		assertTrue(idleUntil(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast())));
		// The code is read back from the server's record of the last SMS sent to that number.
		type(bind, "float_code_input_edit", server.lastSmsCode("13800000004"));
		click(bind, "float_btn_check_code_comm");
		assertTrue(idleUntil(() -> started(FloatBindMobileSuccessActivity.class)));
		assertEquals("13800000004", server.mobileOf("centre02"));
		// the destroyed screen's notices no longer turn over
		View notice = view(centre, "mg_message_tv");
		// Counts the animations started so far on the destroyed instance's notice view; if 6 s of
		// main-looper time add none, nothing on that screen still turns the notice over.
		int collapses = shadowOf(notice).getAnimations().size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(collapses, shadowOf(notice).getAnimations().size());
	}
}
