/*
 * Tests the customer-service screen reached from the float icon. open starts the demo, opens the
 * screen and waits for its list of links. row inflates a row and clicks that position, so each
 * call both gives access to the row's texts and triggers its action. One test uses the phone link
 * with and without a SIM; the other copies the three account numbers and opens the one chat app
 * that is installed.
 */
package com.vellalin.floatscreens;

import static com.vellalin.SdkHost.*;
import static com.vellalin.floatscreens.FloatHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.vellalin.SdkHost;
import com.vellalin.activity.floatwindow.FloatServerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The float icon's customer-service item: kefuInfo's description and links, calling and copying. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

	/**
	 * Set by open and read by row.
	 */
	private ListView links;

	private FloatServerActivity open() throws Exception {
		launchDemo();
		floatMenu("float_item_server_lay");
		FloatServerActivity server = next(FloatServerActivity.class);
		links = view(server, "service_list");
		assertTrue(SdkHost.idleUntil(() -> links.getAdapter() != null));
		return server;
	}

	private View row(int i) {
		View row = links.getAdapter().getView(i, null, links);
		// Clicking a row performs that link's action, such as starting a call or copying a number.
		links.performItemClick(row, i, i);
		return row;
	}

	private static String clip() {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void phoneLinkCallsOrSaysThereIsNoSim() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A ready SIM lets the phone row start a call.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		FloatServerActivity server = open();
		assertEquals("客服中心", text(server, "tv_title_back"));
		assertEquals("客服工作时间：每天 9:00-22:00", text(server, "float_service_decript_tv"));
		assertEquals(4, links.getAdapter().getCount());

		View phone = row(0);
		assertEquals("客服电话 400-000-0000", text(phone, "float_server_title_tv") + " " + text(phone, "float_server_code_tv"));
		// The phone row starts a call intent to the number it shows.
		Intent call = nextIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());

		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		row(0);
		assertAlert("您还没有插入SIM卡。请插入后在拨打客服电话");
		// nextIntent already took the earlier call, so null here means the second tap started
		// nothing.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void numbersAreCopiedAndAnInstalledWeChatOpened() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// Installing the package alone gives it no launchable activity; the launcher filter added
		// below is what lets the screen find and start it.
		shadowOf(app.getPackageManager()).installPackage(weChat);
		ComponentName main = new ComponentName("com.tencent.mm", "com.tencent.mm.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		open();

		// QQ is not installed: no click hint, the number is still copied
		assertEquals(View.INVISIBLE, view(row(1), "float_click_tv").getVisibility());
		assertEquals("800000000", clip());
		assertAlert("已经复制客服qq号码，谢谢");
		row(2);
		assertEquals("100000000", clip());
		assertAlert("已经复制玩家交流群号码，谢谢");

		// Row 3's app is installed with a launcher activity, so the hint shows and the click also
		// starts that activity.
		assertEquals(View.VISIBLE, view(row(3), "float_click_tv").getVisibility());
		assertEquals("gamesdk_service", clip());
		assertAlert("已经复制微信号码，谢谢");
		assertEquals(main, nextIntent().getComponent());
	}
}
