package com.vellalin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellalin.SdkHost;
import com.vellalin.activity.DemoActivity;
import com.vellalin.activity.MGLoginActivity;
import com.vellalin.data.VellalinControl;
import com.vellalin.db.DatabaseUtil;
import com.vellalin.utils.MD5;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the account tests share: DemoActivity launched as DemoLaunch does, clicks, screens, alerts. */
class Account {

	static DemoActivity launchDemo() throws Exception {
		DemoActivity demo = startDemo();
		assertTrue(SdkHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		return demo;
	}

	/** DemoActivity as DemoLaunch starts it, not waiting for the init callback. */
	static DemoActivity startDemo() throws Exception {
		// statics holding an earlier test's application: the accounts store and the server client
		DatabaseUtil.destory();
		Field control = VellalinControl.class.getDeclaredField("vellalinControl");
		control.setAccessible(true);
		control.set(null, null);
		SdkHost.grantManifestPermissions();
		return Robolectric.buildActivity(DemoActivity.class).setup().get();
	}

	static void clickText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		((Button) found.get(0)).performClick();
	}

	static <T extends View> T view(Activity activity, String id) {
		return activity.findViewById(ResourceUtil.getId(activity, id));
	}

	static void click(Activity activity, String id) {
		view(activity, id).performClick();
	}

	static void type(Activity activity, String id, String text) {
		((TextView) view(activity, id)).setText(text);
	}

	/** The next intent started (by any context, on any thread). */
	static Intent nextIntent() {
		final Intent[] started = new Intent[1];
		assertTrue("nothing started", SdkHost.idleUntil(
				() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		return started[0];
	}

	/** The next activity started, built and shown as the system would. */
	static <T extends Activity> T next(Class<T> cls) {
		Intent started = nextIntent();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	/** An account on the server, made through the SDK's own register call. */
	static void register(String name, String pwd) throws Exception {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("game_user_name", name);
		body.put("game_user_password", MD5.toMD5(pwd));
		assertEquals("000", VellalinControl.getInstance(RuntimeEnvironment.getApplication(), "110", "TEST0000")
				.register("/vellalin2/gameUser/register.json", body).response_code);
	}

	/** 登录 on DemoActivity with no saved login, then the login screen; answers the game's alert. */
	static String loginThroughScreen(DemoActivity demo, String name, String pwd) {
		clickText(demo, "登录");
		MGLoginActivity login = next(MGLoginActivity.class);
		type(login, "mg_account_input_edit", name);
		type(login, "mg_pwd_input_edit", pwd);
		return alertAfter(() -> click(login, "mg_btn_login"));
	}

	/** How many accounts the login screen's drop-down holds. */
	static int savedAccounts() {
		Cursor saved = DatabaseUtil.getInstance(RuntimeEnvironment.getApplication()).getAllUserCursor();
		int count = saved.getCount();
		saved.close();
		return count;
	}

	static String pref(String key) {
		return Util.getValueFromSharedPreferencesSave(key, RuntimeEnvironment.getApplication());
	}

	/** Waits for an alert with a message (not a loading dialog) other than the one shown before. */
	static String alertAfter(AlertDialog before) {
		assertTrue("no alert", SdkHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !TextUtils.isEmpty(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static String alertAfter(Runnable action) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		return alertAfter(before);
	}

	static void assertShown(String id, Activity activity) {
		assertNotNull(id, view(activity, id));
		assertTrue(id, view(activity, id).getVisibility() == View.VISIBLE);
	}
}
