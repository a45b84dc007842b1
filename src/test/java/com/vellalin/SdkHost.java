/*
 * Static helpers shared by the Robolectric tests. Every wait goes through idleUntil, which
 * alternates advancing the main looper's clock with real sleeps, so work on background threads can
 * finish and post back. The static server field is shared state: startServer sets it along with
 * the proxy properties, serverUp reuses it, and only stopServer clears it. A server stopped
 * directly with stop() is therefore still returned by serverUp. startDemo resets SDK singletons
 * before building DemoActivity, so the tests go through it or launchDemo rather than building the
 * activity themselves.
 */
package com.vellalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.vellalin.activity.DemoActivity;
import com.vellalin.activity.MGLoginActivity;
import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.data.VellalinControl;
import com.vellalin.db.DatabaseUtil;
import com.vellalin.utils.MD5;
import com.vellalin.utils.ResourceUtil;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SdkServer;

/**
 * The host's part under Robolectric: the server stand-in, the JVM proxy setting that points the SDK
 * at it, the manifest's permissions (an install grants them), and idling the main looper; then the
 * steps the tests share: DemoActivity launched, started activities followed, views found, clicked and
 * typed into by id or text, alerts read, accounts made on the stand-in, login, the float icon.
 */
public class SdkHost {

	/** The stand-in last started (startServer or serverUp). */
	public static SdkServer server;

	public static SdkServer startServer() {
		// The port actually bound is read back from server.port() for the proxy setting.
		server = SdkServer.start(0);
		// These JVM-wide properties route every HttpURLConnection without its own proxy to
		// localhost:port, so the SDK's requests reach the SdkServer with their URLs unchanged.
		// They stay set after the server stops.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** The stand-in, started unless one is up already (once per test class, or again after stopServer). */
	public static SdkServer serverUp() {
		// Used by post as well, so a direct post with no server up starts one.
		return server == null ? startServer() : server;
	}

	public static void stopServer() {
		// Requires a server from startServer or serverUp; with none set, this throws
		// NullPointerException.
		server.stop();
		server = null;
	}

	public static void grantManifestPermissions() throws PackageManager.NameNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		// Reads every permission the app's manifest requests and grants them all on the shadow
		// application.
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
	}

	/** Runs the main looper (and its delayed messages) until the condition holds, at most about 20 s. */
	public static boolean idleUntil(BooleanSupplier condition) {
		// Each of the 400 rounds advances the looper clock by 100 ms and sleeps 50 ms in real
		// time. That gives 40 s of looper time and at least 20 s of wall time before the method
		// gives up. The condition is checked after idling, so even a condition that is already
		// true costs one round.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				// The real sleep gives background threads, such as network calls to the server,
				// time to finish and post their results to the main looper.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and keeps looping instead of ending the wait early.
				Thread.currentThread().interrupt();
			}
		}
		return false;
	}

	/** Runs the main looper once (100 ms of its delayed messages). */
	public static void idle() {
		// The condition is always true, so this returns after the first idleFor, without the real
		// sleep.
		idleUntil(() -> true);
	}

	/** DemoActivity as the game starts it, not waiting for the init callback. */
	public static ActivityController<DemoActivity> startDemo() throws Exception {
		// statics holding an earlier test's application: the accounts store and the server client
		DatabaseUtil.destory();
		// Nulls the static vellalinControl so that getInstance builds a new client bound to this
		// test's application.
		Field control = VellalinControl.class.getDeclaredField("vellalinControl");
		control.setAccessible(true);
		control.set(null, null);
		// Permissions are granted before setup because setup runs create, start and resume in this
		// one call.
		grantManifestPermissions();
		return Robolectric.buildActivity(DemoActivity.class).setup();
	}

	/** DemoActivity against the stand-in (see serverUp), once its init callback has shown the toast. */
	public static DemoActivity launchDemo() throws Exception {
		serverUp();
		DemoActivity demo = startDemo().get();
		// Any toast counts as the callback here; callers read its text themselves.
		assertTrue("no init callback", idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		return demo;
	}

	/** The view of that id in an activity, a dialog or below a view. */
	public static <T extends View> T view(Object in, String id) {
		// An argument that is neither an Activity nor a Dialog is cast to View, so passing
		// anything else throws ClassCastException.
		View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView()
				: in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
		// The id is looked up by name at run time through ResourceUtil. The result is null when no
		// view under root has that id, and the cast to T is unchecked.
		return root.findViewById(ResourceUtil.getId(RuntimeEnvironment.getApplication(), id));
	}

	public static String text(Object in, String id) {
		return ((TextView) view(in, id)).getText().toString();
	}

	/**
	 * Sets the text directly, without key events, so only text-change listeners see it.
	 */
	public static void type(Object in, String id, String text) {
		((TextView) view(in, id)).setText(text);
	}

	public static void click(Object in, String id) {
		// performClick runs the listener on this thread and nothing is idled afterwards, so posted
		// work and server replies need a later wait.
		view(in, id).performClick();
	}

	/** Clicks the view showing this text (DemoActivity's buttons), then runs the looper once. */
	public static void clickText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Collects views whose text contains the string. The first match is clicked, and with no
		// match get(0) throws.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		idle();
	}

	public static void touch(View view, int action, float x, float y) {
		// Builds a single-pointer event with down time and event time 0 and no meta state, and
		// dispatches it straight to the view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** The next intent started (by any context, on any thread). */
	public static Intent nextIntent() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Waits because the start may come from a background thread or from posted work. peek
		// leaves the intent queued, and getNext then removes it, so each started intent is
		// consumed once.
		assertTrue("nothing started", idleUntil(() -> app.peekNextStartedActivity() != null));
		return app.getNextStartedActivity();
	}

	/** The next activity started, which must be cls, built and shown as the system would; its controller. */
	public static <T extends Activity> ActivityController<T> nextController(Class<T> cls) {
		Intent started = nextIntent();
		// Only the component class name is compared, so a mismatch fails showing both names.
		assertEquals(cls.getName(), started.getComponent().getClassName());
		// Building from the recorded intent passes its extras to onCreate; Robolectric does not
		// create started activities by itself.
		return Robolectric.buildActivity(cls, started).setup();
	}

	public static <T extends Activity> T next(Class<T> cls) {
		return nextController(cls).get();
	}

	/** The latest alert's message, or null. */
	public static String alert() {
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null both when no alert has been shown and when the latest one has no message.
		return latest == null || shadowOf(latest).getMessage() == null ? null : shadowOf(latest).getMessage().toString();
	}

	/** Waits for an alert with a message (not a loading dialog) other than the one shown before. */
	public static String alertAfter(AlertDialog before) {
		// The comparison is by identity, so the same dialog reshown with new text does not count.
		// An empty message also keeps the wait going.
		assertTrue("no alert", idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !TextUtils.isEmpty(alert())));
		return alert();
	}

	public static String alertAfter(Runnable action) {
		// The latest alert is captured before the action, so an alert the action shows
		// synchronously is still treated as new.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		return alertAfter(before);
	}

	/** Posts straight to the stand-in as another client would (session: a session token or null); answers its JSON. */
	public static String post(String path, String session, String... keyValues) throws Exception {
		// app_id=110 always comes first, followed by the name, value pairs; only the values are
		// URL-encoded. For example, post(path, null, "mobile", "13800001234") sends
		// app_id=110&mobile=13800001234.
		StringBuilder body = new StringBuilder("app_id=110");
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		// Connects to localhost directly on the port of the server serverUp returns.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + serverUp().port() + path)
				.openConnection();
		conn.setDoOutput(true);
		// The session travels as a JSESSIONID cookie.
		if (session != null) {
			conn.setRequestProperty("Cookie", "JSESSIONID=" + session);
		}
		// With setDoOutput(true) and the default method, writing the body makes the request a
		// POST.
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// getInputStream throws IOException on an error status, so an error status fails the
		// caller.
		return new String(conn.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Registers an account on the stand-in; answers {mid, session token}. */
	public static String[] register(String name, String password) throws Exception {
		// The password is sent as its MD5 hash from MD5.toMD5.
		String json = post("/vellalin2/gameUser/register.json", null, "game_user_name", name, "game_user_password",
				MD5.toMD5(password));
		// The JSON is used as the assertion message, so a failed registration shows the server's
		// answer.
		assertTrue(json, json.contains("\"response_code\":\"000\""));
		// Each value is cut out of the whole text with a regex: mid must be all digits, and
		// verification_code, which carries the session token, must be word characters.
		return new String[] {json.replaceAll(".*\"mid\":\"(\\d+)\".*", "$1"),
				json.replaceAll(".*\"verification_code\":\"(\\w+)\".*", "$1")};
	}

	/** Binds the account of that session to the mobile, on the stand-in. */
	public static void bind(String session, String mobile) throws Exception {
		// The send request makes the server issue an SMS code, which lastSmsCode reads back for
		// the confirm request. Both requests carry the session, and their answers are not checked.
		post("/vellalin4/message/bindMobileSend.do", session, "mobile", mobile);
		post("/vellalin4/message/bindMobile.json", session, "mobile", mobile, "mobile_code", server.lastSmsCode(mobile));
	}

	/** Types the account and password into the login screen and presses its login button. */
	public static void logIn(MGLoginActivity login, String name, String password) {
		// Nothing is idled afterwards; callers wait with alertAfter or idleUntil.
		type(login, "mg_account_input_edit", name);
		type(login, "mg_pwd_input_edit", password);
		click(login, "mg_btn_login");
	}

	/** 登录 on DemoActivity with no saved login, then the login screen: waits for the game's alert and the user. */
	public static void loginFromDemo(DemoActivity demo, String name, String password) {
		// Requires that no login is saved; otherwise 登录 starts MGLoginingActivity and next fails
		// its class check.
		clickText(demo, "登录");
		MGLoginActivity login = next(MGLoginActivity.class);
		alertAfter(() -> logIn(login, name, password));
		// After the game's alert, the login must also set FloatApplication.user and finish its own
		// screen.
		assertTrue(idleUntil(() -> FloatApplication.user != null && login.isFinishing()));
	}

	/** DemoActivity launched, the account registered on the stand-in and logged in through the login screen. */
	public static DemoActivity launchLoggedIn(String name, String password) throws Exception {
		DemoActivity demo = launchDemo();
		// The mid and token that register returns are not used; the login creates its own session.
		register(name, password);
		loginFromDemo(demo, name, password);
		return demo;
	}

	/** The float icon's window, or null when it is not on screen. */
	public static View floatWindow() {
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			// Each window is searched for a float_id view, with the id resolved against that
			// window's own context.
			if (v.findViewById(ResourceUtil.getId(v.getContext(), "float_id")) != null) {
				return v;
			}
		}
		return null;
	}

	public static void touchFloatIcon(int action, float rawX, float rawY) {
		// With no float window showing, view receives null and this throws NullPointerException.
		touch(view(floatWindow(), "float_id"), action, rawX, rawY);
	}

	/** Taps the float icon until its menu opens, then the menu item. */
	public static void floatMenu(String item) throws InterruptedException {
		View layout = floatWindow();
		assertNotNull("float icon not shown", layout);
		View menu = view(layout, "item_lay");
		// a docked icon first slides back out (its timer's message must be handled before the next tap)
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			idle();
			if (menu.getVisibility() == View.VISIBLE) {
				break;
			}
			touchFloatIcon(MotionEvent.ACTION_DOWN, 5, 5);
			touchFloatIcon(MotionEvent.ACTION_UP, 5, 5);
		}
		// If the menu is still hidden after 20 rounds, the test fails here.
		assertEquals(View.VISIBLE, menu.getVisibility());
		// item is the id of a menu entry, looked up inside the float window.
		click(layout, item);
	}
}
