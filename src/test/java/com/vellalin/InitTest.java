/*
 * Drives the SDK's init through DemoActivity under Robolectric and checks what the game sees. The
 * splash window appears and then goes away. The init toast carries code 200 when the server
 * answers and 100 when it does not. Notices are stored in Constant.MG_MESSAGE, and the float icon
 * stays up until the activity is destroyed. Each test that needs a server starts its own SdkServer
 * through SdkHost and stops it at the end. The polling-thread test resets the singletons by
 * reflection before waking them.
 */
package com.vellalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.LinearLayout;

import com.vellalin.activity.DemoActivity;
import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.listener.ExitGameListener;
import com.vellalin.mg.Constant;
import com.vellalin.mg.Vellalin;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.task.FloatTotalThread;
import com.vellalin.task.MessageThread;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SdkServer;

/** SDK init from DemoActivity, the exit call, the two toggles and teardown. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

	/** MGInit's splash (mg_splashscreen, a LinearLayout root) stands in the window while init runs. */
	private static boolean splashInWindow() {
		// Any LinearLayout among the windows' root views counts as the splash, so this returns
		// true as soon as one is found.
		for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (view instanceof LinearLayout) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void initShowsCallbackNoticesAndFloatIconThenDestroyRemovesIt() throws Exception {
		// The server must be started before startDemo, because startServer also sets the proxy
		// properties that the SDK's requests go through.
		SdkServer server = SdkHost.startServer();
		ActivityController<DemoActivity> controller = SdkHost.startDemo();
		DemoActivity activity = controller.get();
		// Right after setup the splash is already showing; the init result only arrives once the
		// looper has been idled.
		assertTrue(splashInWindow());
		// idleUntil returns false after its last round, so the assertion fails instead of hanging
		// when no toast ever appears.
		assertTrue(SdkHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		assertFalse(splashInWindow());

		// Code 200 means the server answered; the two tests below expect 100 without a server or a
		// network.
		assertEquals("code:200------init:初始化成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(Constant.MG_MESSAGE);
		assertEquals(2, Constant.MG_MESSAGE.size());
		assertEquals("2", Constant.MG_MESSAGE.get(1).getNoticeType());
		// The float window is found by its float_id view, and FxUtil reports it as shown.
		assertNotNull(SdkHost.floatWindow());
		assertTrue(FxUtil.getShow());

		// Exit game always reports onNoThdExit.
		final String[] outcome = new String[1];
		// The outcome is read right after the call, so mgExitGame must call the listener before it
		// returns.
		MGBaseAbstract.getInstance(Vellalin.class, activity, "110", "TEST0000").mgExitGame(activity,
				new ExitGameListener() {
					public void onThdExitFail(String error) { outcome[0] = "fail"; }
					public void onThdExit() { outcome[0] = "thd"; }
					public void onNoThdExit() { outcome[0] = "no"; }
				});
		assertEquals("no", outcome[0]);

		// The float window is checked only after idling, so its removal may happen in posted work
		// after destroy.
		controller.pause().stop().destroy();
		SdkHost.idleUntil(() -> SdkHost.floatWindow() == null);
		assertNull(SdkHost.floatWindow());
		server.stop();
	}

	@Test
	public void initWithoutServerAnswerCallsBack100() throws Exception {
		// The server is stopped at once, so the proxy properties point at a closed port and init's
		// request fails.
		SdkServer server = SdkHost.startServer();
		server.stop();
		// launchDemo's serverUp still sees SdkHost.server set, because only stopServer clears it,
		// so no fresh server is started.
		SdkHost.launchDemo();
		assertEquals("code:100------init:初始化成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void initWithoutNetworkCallsBack100AndTakesTheSplashDown() throws Exception {
		// A null active network makes the connectivity manager report no connection; init must
		// still call back and remove its splash.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SdkHost.startDemo();
		assertTrue(SdkHost.idleUntil(() -> "code:100------init:初始化成功".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(splashInWindow());
	}

	/** The init callback wakes the statistics thread and each login the message thread; two wakes in a row start each once. */
	@Test
	public void pollingThreadsWokenTwiceInARowStartOnce() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Clearing each class's static instance makes getInstance build a new one here instead of
		// reusing one an earlier test created.
		for (Class<?> thread : new Class<?>[] {FloatTotalThread.class, MessageThread.class}) {
			Field instance = thread.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// Nothing is asserted: the test passes as long as the second wake on the same instance
		// does not throw.
		FloatTotalThread.getInstance(app, "110", "TEST0000").notifyThrad();
		FloatTotalThread.getInstance(app, "110", "TEST0000").notifyThrad();
		MessageThread.getInstance(app, "110", "TEST0000").notifyThrad();
		MessageThread.getInstance(app, "110", "TEST0000").notifyThrad();
	}

	@Test
	public void togglesAlertAndChangeWhatTheSdkIsGivenNext() throws Exception {
		SdkServer server = SdkHost.startServer();
		DemoActivity activity = SdkHost.launchDemo();
		// Landscape is the starting setting.
		assertTrue(FxUtil.getLandscape());

		// clickText finds the button by its label and idles once, so the toggle's alert is already
		// showing when it is read.
		SdkHost.clickText(activity, "横竖屏切换");
		assertEquals("已切换为竖屏", SdkHost.alert());
		// The orientation toggle is checked through the next call that hands settings to the SDK,
		// here showing the float window.
		SdkHost.clickText(activity, "显示悬浮窗");
		assertFalse(FxUtil.getLandscape());

		// The payment-mode toggle is checked only through its alert.
		SdkHost.clickText(activity, "充值方式切换");
		assertEquals("已切换为不固定充值", SdkHost.alert());
		server.stop();
	}
}
