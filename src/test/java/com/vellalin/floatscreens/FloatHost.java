package com.vellalin.floatscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vellalin.SdkHost;
import com.vellalin.activity.DemoActivity;
import com.vellalin.activity.MGLoginActivity;
import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.utils.MD5;
import com.vellalin.utils.ResourceUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.server.SdkServer;

/** The float-screen tests' host part: DemoActivity against the stand-in, its login, the float icon's menu. */
class FloatHost {

	static final String PWD = "pass1234";
	static SdkServer server;
	static DemoActivity demo;

	/** Starts the stand-in and DemoActivity and waits until init has put the float icon on screen. */
	static DemoActivity launch() throws Exception {
		server = SdkHost.startServer();
		SdkHost.grantManifestPermissions();
		demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
		assertTrue(SdkHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && FxUtil.getShow()));
		return demo;
	}

	static int id(String name) {
		return ResourceUtil.getId(RuntimeEnvironment.getApplication(), name);
	}

	/** Posts to the stand-in as another client would (register an account, claim a gift ...). */
	static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("app_id=110&" + form).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Registers an account on the stand-in and answers its mid. */
	static String register(String name) throws Exception {
		String answer = post("/vellalin2/gameUser/register.json", "game_user_name=" + name + "&game_user_password=" + MD5.toMD5(PWD));
		return answer.replaceAll(".*\"mid\":\"(\\d+)\".*", "$1");
	}

	/** Types the account into the login screen and logs in. */
	static void logIn(MGLoginActivity login, String name) {
		((EditText) login.findViewById(id("mg_account_input_edit"))).setText(name);
		((EditText) login.findViewById(id("mg_pwd_input_edit"))).setText(PWD);
		login.findViewById(id("mg_btn_login")).performClick();
		assertTrue(SdkHost.idleUntil(() -> FloatApplication.user != null && login.isFinishing()));
	}

	/** DemoActivity's 登录 -> MGLoginActivity -> logged in as name. */
	static void loginFromDemo(String name) {
		ViewGroup frame = (ViewGroup) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < frame.getChildCount(); i++) {
			if ("登录".equals(((Button) frame.getChildAt(i)).getText().toString())) {
				frame.getChildAt(i).performClick();
			}
		}
		logIn(next(MGLoginActivity.class), name);
	}

	/** The float window's layout, as added to the game's window. */
	static View floatLayout() {
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(demo.getWindowManager())).getViews()) {
			if (v.findViewById(id("float_id")) != null) {
				return v;
			}
		}
		throw new AssertionError("float icon not shown");
	}

	/** Taps the float icon through its touch listener until the menu opens, then taps the menu item. */
	static void menu(String item) throws InterruptedException {
		View layout = floatLayout();
		View icon = layout.findViewById(id("float_id"));
		View menu = layout.findViewById(id("item_lay"));
		// a docked icon first slides back out (its timer's message must be handled before the next tap)
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			SdkHost.idleUntil(() -> true);
			if (menu.getVisibility() == View.VISIBLE) {
				break;
			}
			long t = SystemClock.uptimeMillis();
			icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
			icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		}
		assertEquals(View.VISIBLE, menu.getVisibility());
		layout.findViewById(id(item)).performClick();
	}

	/** Follows the next started activity, which must be cls, and brings it up. */
	static <T extends Activity> T next(Class<T> cls) {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(SdkHost.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The text of view name in an activity, a dialog or a view. */
	static String text(Object in, String name) {
		View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView()
				: in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
		return ((TextView) root.findViewById(id(name))).getText().toString();
	}

	/** Waits for an alert with that text (the latest one). */
	static void assertAlert(String expected) {
		SdkHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& expected.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals(expected, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** The latest web dialog's title and the URL its WebView loads. */
	static String[] webDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		WebView web = (WebView) d.findViewById(id("float_wv"));
		return new String[] {((TextView) d.findViewById(id("tv_title_back"))).getText().toString(),
				shadowOf(web).getLastLoadedUrl()};
	}
}
