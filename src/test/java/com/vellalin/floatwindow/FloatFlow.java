package com.vellalin.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.vellalin.SdkHost;
import com.vellalin.activity.DemoActivity;
import com.vellalin.activity.MGLoginActivity;
import com.vellalin.activity.floatwindow.FloatUserActivity;
import com.vellalin.to.MessageInfo;
import com.vellalin.utils.MD5;
import com.vellalin.utils.ResourceUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SdkServer;

/** Steps the float-window tests share: DemoActivity against the stand-in, the float icon, login from its menu. */
class FloatFlow {

	static SdkServer server;
	static DemoActivity demo;

	/** Starts the stand-in (once per test class), then DemoActivity, and waits for its init callback. */
	static DemoActivity launch() throws Exception {
		serverUp();
		SdkHost.grantManifestPermissions();
		demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
		assertTrue(SdkHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		return demo;
	}

	static void serverUp() {
		if (server == null) {
			server = SdkHost.startServer();
		}
	}

	/** Clicks the view showing this text (DemoActivity's buttons). */
	static void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		SdkHost.idleUntil(() -> true);
	}

	static View view(View root, String id) {
		return root.findViewById(ResourceUtil.getId(root.getContext(), id));
	}

	static View view(Activity activity, String id) {
		return activity.findViewById(ResourceUtil.getId(activity, id));
	}

	static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	static void type(Activity activity, String id, String value) {
		((TextView) view(activity, id)).setText(value);
	}

	/** The float icon's window, or null when it is not on screen. */
	static View floatWindow() {
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (v.findViewById(ResourceUtil.getId(v.getContext(), "float_id")) != null) {
				return v;
			}
		}
		return null;
	}

	static WindowManager.LayoutParams pos() {
		return (WindowManager.LayoutParams) floatWindow().getLayoutParams();
	}

	static void touch(int action, float rawX, float rawY) {
		view(floatWindow(), "float_id").dispatchTouchEvent(MotionEvent.obtain(0, 0, action, rawX, rawY, 0));
	}

	/** A tap on the icon; a docked icon (pushed past the left edge) is first brought back by a touch. */
	static void tapIcon() {
		if (pos().x < 0) {
			touch(MotionEvent.ACTION_DOWN, 5, 5);
			assertTrue(SdkHost.idleUntil(() -> pos().x >= 0));
		}
		touch(MotionEvent.ACTION_DOWN, 5, 5);
		touch(MotionEvent.ACTION_UP, 5, 5);
	}

	/** The activity last started (checked by class) and its controller, created and resumed. */
	static <T extends Activity> ActivityController<T> next(Class<T> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	static boolean started(Class<?> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		return intent != null && cls.getName().equals(intent.getComponent().getClassName());
	}

	static String alert() {
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Float icon -> user item -> login screen (forward userActivity) -> user centre, once the messages are polled. */
	static ActivityController<FloatUserActivity> loginToUserCentre(String name, String password) {
		tapIcon();
		view(floatWindow(), "float_item_user_lay").performClick();
		MGLoginActivity login = next(MGLoginActivity.class).get();
		assertEquals("userActivity", login.getIntent().getStringExtra("forward"));
		type(login, "mg_account_input_edit", name);
		type(login, "mg_pwd_input_edit", password);
		view(login, "mg_btn_login").performClick();
		assertTrue(SdkHost.idleUntil(() -> started(FloatUserActivity.class) && MessageInfo.messageList != null));
		return next(FloatUserActivity.class);
	}

	/** Posts straight to the stand-in (cookie: a session token or null); answers its JSON. */
	static String post(String path, String session, String... keyValues) throws Exception {
		serverUp();
		StringBuilder body = new StringBuilder("app_id=110");
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + server.port() + path).openConnection();
		conn.setDoOutput(true);
		if (session != null) {
			conn.setRequestProperty("Cookie", "JSESSIONID=" + session);
		}
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		return new String(conn.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Registers on the stand-in; answers {mid, session token}. */
	static String[] register(String name, String password) throws Exception {
		String json = post("/vellalin2/gameUser/register.json", null, "game_user_name", name, "game_user_password",
				MD5.toMD5(password));
		return new String[] {json.replaceAll(".*\"mid\":\"(\\d+)\".*", "$1"),
				json.replaceAll(".*\"verification_code\":\"(\\w+)\".*", "$1")};
	}

	/** Binds the account of that session to the mobile, on the stand-in. */
	static void bind(String session, String mobile) throws Exception {
		post("/vellalin4/message/bindMobileSend.do", session, "mobile", mobile);
		post("/vellalin4/message/bindMobile.json", session, "mobile", mobile, "mobile_code", server.lastSmsCode(mobile));
	}
}
