package com.vellalin.floatwindow;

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
import android.widget.TextView;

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

	private static void press(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	@Test
	public void rechargePageOrNotOpenPopupAndWallet() throws Exception {
		register("pay01", "secret1");
		launch();
		FloatUserActivity centre = loginToUserCentre("pay01", "secret1").get();
		View recharge = view(centre, "tv_recharge_lay");
		press(recharge, MotionEvent.ACTION_DOWN);
		press(recharge, MotionEvent.ACTION_UP);
		FLWebDialog web = (FLWebDialog) ShadowDialog.getLatestDialog();
		assertEquals("充值", ((TextView) web.findViewById(ResourceUtil.getId(centre, "tv_title_back"))).getText().toString());
		WebView page = (WebView) web.findViewById(ResourceUtil.getId(centre, "float_wv"));
		assertEquals("http://test.gamesdk.example:8080/page/recharge", shadowOf(page).getLastLoadedUrl());
		web.findViewById(ResourceUtil.getId(centre, "close_btn")).performClick();
		assertFalse(web.isShowing());

		// balance disabled by the version answer: press shows the pop-up, release hides it
		Constant.IS_BURSE_DISABLE = true;
		press(recharge, MotionEvent.ACTION_DOWN);
		PopupWindow pop = shadowOf(centre.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ImageView image = (ImageView) ((ViewGroup) pop.getContentView()).getChildAt(0);
		assertEquals(ResourceUtil.getDrawableId(centre, "float_not_open"), shadowOf(image.getDrawable()).getCreatedFromResId());
		press(recharge, MotionEvent.ACTION_UP);
		assertFalse(pop.isShowing());

		FloatRechargeActivity wallet = Robolectric.buildActivity(FloatRechargeActivity.class,
				new Intent(centre, FloatRechargeActivity.class)).setup().get();
		assertEquals("我的钱包", text(wallet, "tv_title_back"));
		assertEquals("pay01", text(wallet, "float_user_account"));
	}
}
