/*
 * Runs DemoActivity under Robolectric with a local SdkServer and waits for the first Toast. It
 * then prints the demo's buttons, that Toast's text, and whether the float icon is shown.
 */
package com.vellalin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vellalin.activity.DemoActivity;
import com.vellalin.mgutil.FxUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SdkServer;

/**
 * The start: runs the sample game DemoActivity under Robolectric against the server stand-in and
 * prints its screen. Run by the README's start command (surefire's default includes skip this name).
 */
@RunWith(RobolectricTestRunner.class)
public class DemoLaunch {

	@Test
	public void start() throws Exception {
		SdkServer server = SdkHost.startServer();
		DemoActivity activity = SdkHost.startDemo().get();
		// Waits until any Toast has appeared, so the toast text and float state printed below are
		// read after that point.
		SdkHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

		// Takes the first child of the content frame as the layout holding the buttons; only its
		// direct Button children are printed.
		ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("DemoActivity buttons:");
		for (int i = 0; i < frame.getChildCount(); i++) {
			View child = frame.getChildAt(i);
			if (child instanceof Button) {
				System.out.println("  [" + ((Button) child).getText() + "]");
			}
		}
		System.out.println("init toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("float icon shown: " + FxUtil.getShow());
		server.stop();
	}
}
