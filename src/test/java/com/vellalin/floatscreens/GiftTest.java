package com.vellalin.floatscreens;

import static com.vellalin.floatscreens.FloatHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.vellalin.SdkHost;
import com.vellalin.activity.MGLoginActivity;
import com.vellalin.activity.MGLoginingActivity;
import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.activity.floatwindow.FloatGiftActivity;
import com.vellalin.activity.floatwindow.FloatGiftCenterActivity;
import com.vellalin.activity.floatwindow.FloatMyGiftActivity;
import com.vellalin.mg.Constant;
import com.vellalin.view.dialog.GiftDetailDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The float icon's gift item: gift centre, game gifts, claiming, my gifts, sharing. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

	private FloatGiftCenterActivity centre(String name) throws Exception {
		launch();
		register(name);
		loginFromDemo(name);
		menu("float_item_gift_lay");
		return next(FloatGiftCenterActivity.class);
	}

	private static ListView loaded(android.app.Activity a, String list) {
		ListView view = (ListView) a.findViewById(id(list));
		assertTrue(SdkHost.idleUntil(() -> view.getAdapter() != null));
		return view;
	}

	/** Taps a gift row, then the detail dialog's claim button. */
	private static GiftDetailDialog claim(ListView gifts, int row) {
		gifts.performItemClick(null, row, row);
		GiftDetailDialog dialog = (GiftDetailDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(id("float_gift_get_btn")).performClick();
		return dialog;
	}

	@Test
	public void withoutLoginTheGiftItemLogsInFirstThenOpensTheCentre() throws Exception {
		// nobody has logged in yet in this fork (other methods of this class may have)
		FloatApplication.user = null;
		MGLoginActivity.listener = null;
		launch();
		register("gamer1");
		menu("float_item_gift_lay");
		MGLoginActivity login = next(MGLoginActivity.class);
		assertEquals("giftActivity", login.getIntent().getStringExtra("forward"));
		logIn(login, "gamer1");
		assertEquals("礼包", text(next(FloatGiftCenterActivity.class), "tv_title_back"));
	}

	@Test
	public void withASavedAccountTheGiftItemLogsInByItselfThenOpensTheCentre() throws Exception {
		launch();
		register("gamer6");
		loginFromDemo("gamer6");
		// the game started anew: its account is saved, nobody is logged in, no login listener set yet
		FloatApplication.user = null;
		MGLoginingActivity.listener = null;
		menu("float_item_gift_lay");
		assertEquals("giftActivity", next(MGLoginingActivity.class).getIntent().getStringExtra("forward"));
		assertEquals("礼包", text(next(FloatGiftCenterActivity.class), "tv_title_back"));
		assertEquals("gamer6", FloatApplication.user.userName);
	}

	@Test
	public void claimedGiftShowsItsCodeAndMyGiftsCopiesIt() throws Exception {
		FloatGiftCenterActivity centre = centre("gamer2");
		centre.findViewById(id("tv_game_gift")).performClick();
		FloatGiftActivity list = next(FloatGiftActivity.class);
		ListView gifts = loaded(list, "my_gift_list");
		assertEquals(3, gifts.getAdapter().getCount());
		View row = gifts.getAdapter().getView(0, null, gifts);
		assertEquals("新手礼包 剩余100个 金币x1000，经验药水x5", text(row, "float_gift_name_tv") + " "
				+ text(row, "float_gift_count_tv") + " " + text(row, "float_gift_descript_tv"));

		GiftDetailDialog dialog = claim(gifts, 0);
		assertAlert("领取成功，兑换码可在我的礼包中查看");
		String code = server.giftCodeOf(String.valueOf(FloatApplication.user.mid), "101");
		assertEquals(code, text(dialog, "float_gift_code_tv"));
		assertEquals(View.GONE, dialog.findViewById(id("float_gift_get_btn")).getVisibility());

		list.findViewById(id("tv_my_gift")).performClick();
		ListView mine = loaded(next(FloatMyGiftActivity.class), "my_get_gift_list");
		row = mine.getAdapter().getView(0, null, mine);
		assertEquals("新手礼包 有效期剩余29天 " + code, text(row, "float_gift_name_tv") + " "
				+ text(row, "float_gift_use_time_tv") + " " + text(row, "float_gift_code_tv"));
		row.findViewById(id("float_gift_copy_tv")).performClick();
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功.", ShadowToast.getTextOfLatestToast());

		list.findViewById(id("btn_back_game")).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void noneClaimedYetIsSaid() throws Exception {
		centre("gamer3").findViewById(id("tv_my_gift")).performClick();
		next(FloatMyGiftActivity.class);
		assertTrue(SdkHost.idleUntil(() -> "您还没有兑换过礼包哟。".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void noneLeftShowsTheServersFailure() throws Exception {
		FloatGiftCenterActivity centre = centre("gamer4");
		// another player takes the only VIP gift
		post("/vellalin4/gift/getGiftCode.json", "gift_id=102&mid=" + register("rival"));
		centre.findViewById(id("tv_game_gift")).performClick();
		ListView gifts = loaded(next(FloatGiftActivity.class), "my_gift_list");
		assertEquals("剩余0个", text(gifts.getAdapter().getView(1, null, gifts), "float_gift_count_tv"));
		GiftDetailDialog dialog = claim(gifts, 1);
		assertAlert("礼包已领完");
		assertEquals(View.VISIBLE, dialog.findViewById(id("float_gift_get_btn")).getVisibility());
	}

	@Test
	public void shareOpensTheSharePageOrSaysNotOpen() throws Exception {
		FloatGiftCenterActivity centre = centre("gamer5");
		View share = centre.findViewById(id("tv_share_gift"));
		touch(share);
		assertEquals("分享有礼", webDialog()[0]);
		assertEquals(Constant.FLOAT_SHARE_URL, webDialog()[1]);
		assertTrue(Constant.FLOAT_SHARE_URL.endsWith("/page/spread"));

		// sharing switched off by the platform: the press shows the "not open" pop-up, no page
		Constant.IS_SHARE_DISABLE = true;
		android.app.Dialog web = ShadowDialog.getLatestDialog();
		long t = SystemClock.uptimeMillis();
		share.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		share.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(!pop.isShowing() && web == ShadowDialog.getLatestDialog());
		Constant.IS_SHARE_DISABLE = false;
	}

	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
