package com.vellalin.floatwindow;

import static com.vellalin.SdkHost.*;
import static com.vellalin.floatwindow.FloatFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.activity.floatwindow.FloatMyGiftActivity;
import com.vellalin.activity.floatwindow.FloatUserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** User item with nobody logged in: login (forward userActivity), then the user centre and its two buttons. */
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
		assertEquals("2", text(centre, "tv_my_message_count"));
		assertEquals(View.VISIBLE, view(centre, "message_count_lay").getVisibility());

		click(centre, "tv_my_gift");
		assertTrue(started(FloatMyGiftActivity.class));
		click(centre, "tv_back_game");
		assertTrue(centre.isFinishing());
	}
}
