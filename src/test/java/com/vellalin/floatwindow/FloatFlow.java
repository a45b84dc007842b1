/*
 * Helpers the float-window tests share, built on SdkHost. pos reads the icon window's layout
 * parameters, which the docking and drag code moves. tapIcon sends a down and up pair at the
 * icon's corner. started looks at the next started activity without taking it. loginToUserCentre
 * drives the user menu item through the login screen to the user centre. Every caller launches the
 * demo first, because floatMenu and pos act on floatWindow().
 */
package com.vellalin.floatwindow;

import static com.vellalin.SdkHost.floatMenu;
import static com.vellalin.SdkHost.floatWindow;
import static com.vellalin.SdkHost.logIn;
import static com.vellalin.SdkHost.next;
import static com.vellalin.SdkHost.nextController;
import static com.vellalin.SdkHost.touchFloatIcon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.vellalin.SdkHost;
import com.vellalin.activity.MGLoginActivity;
import com.vellalin.activity.floatwindow.FloatUserActivity;
import com.vellalin.to.MessageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What only the float-window tests share (the rest is in SdkHost): the icon's position and tap, started screens,
 * login to the user centre. */
class FloatFlow {

	/**
	 * The cast is to WindowManager params because x and y there are the icon's position on screen;
	 * a negative x means it is docked past the left edge.
	 */
	static WindowManager.LayoutParams pos() {
		return (WindowManager.LayoutParams) floatWindow().getLayoutParams();
	}

	/** A tap on the icon; a docked icon (pushed past the left edge) is first brought back by a touch. */
	static void tapIcon() {
		if (pos().x < 0) {
			touchFloatIcon(MotionEvent.ACTION_DOWN, 5, 5);
			// Waits until x is back at 0 or more, so the following down and up land on a fully
			// shown icon and count as a tap, not as the touch that undocks it.
			assertTrue(SdkHost.idleUntil(() -> pos().x >= 0));
		}
		touchFloatIcon(MotionEvent.ACTION_DOWN, 5, 5);
		touchFloatIcon(MotionEvent.ACTION_UP, 5, 5);
	}

	static boolean started(Class<?> cls) {
		// peek leaves the intent queued, so a later next or nextController call can still take the
		// same start.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		// getComponent is read only when an intent exists; with nothing started yet the answer is
		// false.
		return intent != null && cls.getName().equals(intent.getComponent().getClassName());
	}

	/** Float icon -> user item -> login screen (forward userActivity) -> user centre, once the messages are polled. */
	static ActivityController<FloatUserActivity> loginToUserCentre(String name, String password)
			throws InterruptedException {
		floatMenu("float_item_user_lay");
		MGLoginActivity login = next(MGLoginActivity.class);
		assertEquals("userActivity", login.getIntent().getStringExtra("forward"));
		logIn(login, name, password);
		// Both conditions are needed: the centre starts after the login round trip, and
		// MessageInfo.messageList is filled by the message poll, whose count the centre shows.
		assertTrue(SdkHost.idleUntil(() -> started(FloatUserActivity.class) && MessageInfo.messageList != null));
		return nextController(FloatUserActivity.class);
	}
}
