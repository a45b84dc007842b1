/*
 * Drives the float icon through one long sequence in a single test, because each step starts from
 * where the last one left the icon. The sequence is: auto-dock, undock by touch, open the menu and
 * click its items, drag to the right edge, drag to the top, then the auto-dock that follows.
 * Expected positions are computed from the icon's measured size and the screen width, so they hold
 * for any display size.
 */
package com.vellalin.floatwindow;

import static com.vellalin.SdkHost.*;
import static com.vellalin.floatwindow.FloatFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.vellalin.SdkHost;
import com.vellalin.activity.DemoActivity;
import com.vellalin.activity.MGLoginActivity;
import com.vellalin.activity.floatwindow.FloatMoreActivity;
import com.vellalin.activity.floatwindow.FloatOfficeActivity;
import com.vellalin.activity.floatwindow.FloatServerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The float icon: docking timer, tap -> menu, menu items -> screens, drag -> nearer edge. */
@RunWith(RobolectricTestRunner.class)
public class FloatIconTest {

	private static Intent clickItem(String id) {
		click(floatWindow(), id);
		// get, not peek, takes the intent off the queue, so each clickItem sees only the screen
		// its own item started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void dockTapMenuItemsAndDrag() throws Exception {
		DemoActivity demo = launchDemo();
		// The sizes are read after launchDemo has laid the icon out; all later position checks
		// derive from them.
		int iconW = view(floatWindow(), "float_id").getMeasuredWidth();
		int iconH = view(floatWindow(), "float_id").getMeasuredHeight();
		int screenW = demo.getResources().getDisplayMetrics().widthPixels;

		// 3 s after the intro the icon docks at the left edge, 3/5 of it past the side; a touch brings it back
		assertTrue(SdkHost.idleUntil(() -> pos().x < 0));
		// Integer arithmetic: a 50 px wide icon gives -50*3/5 = -30, so 30 px sit off screen.
		assertEquals(-iconW * 3 / 5, pos().x);
		touchFloatIcon(MotionEvent.ACTION_DOWN, 5, 5);
		assertTrue(SdkHost.idleUntil(() -> pos().x == 0));

		tapIcon();
		assertEquals(View.VISIBLE, view(floatWindow(), "item_lay").getVisibility());
		assertEquals(View.VISIBLE, view(floatWindow(), "float_item_more_lay").getVisibility());
		Intent office = clickItem("float_item_bbs_lay");
		assertEquals(FloatOfficeActivity.class.getName(), office.getComponent().getClassName());
		assertEquals("110", office.getStringExtra("app_id"));
		assertEquals(FloatServerActivity.class.getName(), clickItem("float_item_server_lay").getComponent().getClassName());
		assertEquals(FloatMoreActivity.class.getName(), clickItem("float_item_more_lay").getComponent().getClassName());
		// nobody logged in: user and gift items go to login, naming the screen asked for
		Intent user = clickItem("float_item_user_lay");
		assertEquals(MGLoginActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("userActivity", user.getStringExtra("forward"));
		assertEquals("giftActivity", clickItem("float_item_gift_lay").getStringExtra("forward"));

		// a drag docks at the nearer edge: right half -> right side; near the top -> top edge
		touchFloatIcon(MotionEvent.ACTION_DOWN, 5, 5);
		touchFloatIcon(MotionEvent.ACTION_MOVE, screenW - 20, 200);
		touchFloatIcon(MotionEvent.ACTION_UP, screenW - 20, 200);
		// Right-side docking counts from the screen width: with iconW 50 and screenW 480 it is 480
		// - 30*2/3 = 460.
		assertEquals(screenW - (iconW * 3 / 5) * 2 / 3, pos().x);
		// The drop y less the icon height and 25 more: with iconH 50 that is 200 - 50 - 25 = 125.
		assertEquals(200 - iconH - 25, pos().y);
		// Releasing after a drag also closes the menu that was left open.
		assertEquals(View.GONE, view(floatWindow(), "item_lay").getVisibility());
		touchFloatIcon(MotionEvent.ACTION_DOWN, screenW - 20, 200);
		touchFloatIcon(MotionEvent.ACTION_MOVE, iconW + 100, iconH + 30);
		touchFloatIcon(MotionEvent.ACTION_UP, iconW + 100, iconH + 30);
		// The drop x less the icon width leaves 100, and being near the top sends y past the top
		// edge, for example -30 with iconH 50.
		assertEquals(100, pos().x);
		assertEquals(-iconH * 3 / 5, pos().y);
		// left alone 3 s it docks at the nearer side; a tap brings it fully back on screen and opens the menu
		assertTrue(SdkHost.idleUntil(() -> pos().x < 0));
		assertEquals(-iconW * 3 / 5, pos().x);
		touchFloatIcon(MotionEvent.ACTION_DOWN, 5, 5);
		assertTrue(SdkHost.idleUntil(() -> pos().x == 0));
		// The up is sent only after the undock has finished, so it counts as a tap: x and y are
		// both 0 and the menu opens.
		touchFloatIcon(MotionEvent.ACTION_UP, 5, 5);
		assertEquals(0, pos().x);
		assertEquals(0, pos().y);
		assertEquals(View.VISIBLE, view(floatWindow(), "item_lay").getVisibility());
	}
}
