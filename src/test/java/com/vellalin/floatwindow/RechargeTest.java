/*
 * Logs a user into the user centre and presses the recharge entry twice. With the balance enabled,
 * the release opens a web dialog that loads the recharge page. With Constant.IS_BURSE_DISABLE set,
 * the press shows a pop-up image and the release hides it. Last, it builds the wallet screen
 * directly and checks that it shows the logged-in account. The flag is static, so setting it
 * carries over to later code in the same process.
 */
package com.vellalin.floatwindow;

import static com.vellalin.SdkHost.*;
import static com.vellalin.floatwindow.FloatFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.vellalin.activity.floatwindow.FloatRechargeActivity;
import com.vellalin.activity.floatwindow.FloatUserActivity;
import com.vellalin.mg.Constant;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.view.FLWebDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Recharge in the user centre (web page from the version answer, or the "not open" pop-up), and the wallet. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	@Test
	public void rechargePageOrNotOpenPopupAndWallet() throws Exception {
		register("pay01", "secret1");
		launchDemo();
		FloatUserActivity centre = loginToUserCentre("pay01", "secret1").get();
		View recharge = view(centre, "tv_recharge_lay");
		// The entry reacts to raw touches rather than clicks; down and up are sent one at a time
		// because the disabled case acts on each of them.
		touch(recharge, MotionEvent.ACTION_DOWN, 1, 1);
		touch(recharge, MotionEvent.ACTION_UP, 1, 1);
		FLWebDialog web = (FLWebDialog) ShadowDialog.getLatestDialog();
		assertEquals("充值", text(web, "tv_title_back"));
		WebView page = view(web, "float_wv");
		// getLastLoadedUrl records the last loadUrl call, so this checks the address the dialog
		// asked for without any network.
		assertEquals("http://test.gamesdk.example:8080/page/recharge", shadowOf(page).getLastLoadedUrl());
		click(web, "close_btn");
		assertFalse(web.isShowing());

		// balance disabled by the version answer: press shows the pop-up, release hides it
		Constant.IS_BURSE_DISABLE = true;
		touch(recharge, MotionEvent.ACTION_DOWN, 1, 1);
		PopupWindow pop = shadowOf(centre.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// The pop-up's content is a ViewGroup whose first child is the image.
		ImageView image = (ImageView) ((ViewGroup) pop.getContentView()).getChildAt(0);
		assertEquals(ResourceUtil.getDrawableId(centre, "float_not_open"), shadowOf(image.getDrawable()).getCreatedFromResId());
		touch(recharge, MotionEvent.ACTION_UP, 1, 1);
		assertFalse(pop.isShowing());

		// The wallet is built from an intent rather than reached through the centre; setup runs
		// the lifecycle up to resume, so its views are filled.
		FloatRechargeActivity wallet = Robolectric.buildActivity(FloatRechargeActivity.class,
				new Intent(centre, FloatRechargeActivity.class)).setup().get();
		assertEquals("我的钱包", text(wallet, "tv_title_back"));
		assertEquals("pay01", text(wallet, "float_user_account"));
	}
}
