/*
 * Tests the gift screens reached from the float icon. centre logs a player in and opens the gift
 * centre. loaded waits for a list's adapter, because the lists fill only after the server answers.
 * claim opens a gift's detail dialog and presses its claim button. The first two tests reach the
 * centre with no logged-in player, either through the login screen or by automatic login from a
 * saved account; the others cover claiming, copying, having no gifts, having none left, and
 * pressing share.
 */
package com.vellalin.floatscreens;

import static com.vellalin.SdkHost.*;
import static com.vellalin.floatscreens.FloatHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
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
		// Logs the named player in on the demo, then opens the gift item from the float menu.
		launchLoggedIn(name, PWD);
		floatMenu("float_item_gift_lay");
		return next(FloatGiftCenterActivity.class);
	}

	private static ListView loaded(android.app.Activity a, String list) {
		ListView listView = view(a, list);
		assertTrue(SdkHost.idleUntil(() -> listView.getAdapter() != null));
		return listView;
	}

	/** Taps a gift row, then the detail dialog's claim button. */
	private static GiftDetailDialog claim(ListView gifts, int row) {
		// The row view may be null here, because the click is handled by position and id.
		gifts.performItemClick(null, row, row);
		// The detail dialog is the latest dialog, the one this click opened.
		GiftDetailDialog dialog = (GiftDetailDialog) ShadowDialog.getLatestDialog();
		click(dialog, "float_gift_get_btn");
		return dialog;
	}

	@Test
	public void withoutLoginTheGiftItemLogsInFirstThenOpensTheCentre() throws Exception {
		// nobody has logged in yet in this fork (other methods of this class may have)
		FloatApplication.user = null;
		// Static state carries over from one test to the next, so the player and the login
		// listener are cleared to start logged out.
		MGLoginActivity.listener = null;
		launchDemo();
		register("gamer1", PWD);
		floatMenu("float_item_gift_lay");
		MGLoginActivity login = next(MGLoginActivity.class);
		// The forward extra tells the login screen to open the gift centre after a successful
		// login.
		assertEquals("giftActivity", login.getIntent().getStringExtra("forward"));
		logIn(login, "gamer1", PWD);
		// Login completes asynchronously, so the test waits until the player is set and the login
		// screen has closed.
		assertTrue(SdkHost.idleUntil(() -> FloatApplication.user != null && login.isFinishing()));
		assertEquals("礼包", text(next(FloatGiftCenterActivity.class), "tv_title_back"));
	}

	@Test
	public void withASavedAccountTheGiftItemLogsInByItselfThenOpensTheCentre() throws Exception {
		launchLoggedIn("gamer6", PWD);
		// the game started anew: its account is saved, nobody is logged in, no login listener set yet
		FloatApplication.user = null;
		// With these cleared, the gift item finds a saved account but no session, so it starts the
		// automatic login screen.
		MGLoginingActivity.listener = null;
		floatMenu("float_item_gift_lay");
		assertEquals("giftActivity", next(MGLoginingActivity.class).getIntent().getStringExtra("forward"));
		assertEquals("礼包", text(next(FloatGiftCenterActivity.class), "tv_title_back"));
		assertEquals("gamer6", FloatApplication.user.userName);
	}

	@Test
	public void claimedGiftShowsItsCodeAndMyGiftsCopiesIt() throws Exception {
		FloatGiftCenterActivity centre = centre("gamer2");
		click(centre, "tv_game_gift");
		FloatGiftActivity list = next(FloatGiftActivity.class);
		ListView gifts = loaded(list, "my_gift_list");
		assertEquals(3, gifts.getAdapter().getCount());
		View row = gifts.getAdapter().getView(0, null, gifts);
		assertEquals("新手礼包 剩余100个 金币x1000，经验药水x5", text(row, "float_gift_name_tv") + " "
				+ text(row, "float_gift_count_tv") + " " + text(row, "float_gift_descript_tv"));

		GiftDetailDialog dialog = claim(gifts, 0);
		assertAlert("领取成功，兑换码可在我的礼包中查看");
		// The code the server stored for this player and gift 101 must match the code the dialog
		// shows.
		String code = server.giftCodeOf(String.valueOf(FloatApplication.user.mid), "101");
		assertEquals(code, text(dialog, "float_gift_code_tv"));
		// The claim button is hidden once the claim succeeds.
		assertEquals(View.GONE, view(dialog, "float_gift_get_btn").getVisibility());

		click(list, "tv_my_gift");
		ListView mine = loaded(next(FloatMyGiftActivity.class), "my_get_gift_list");
		row = mine.getAdapter().getView(0, null, mine);
		assertEquals("新手礼包 有效期剩余29天 " + code, text(row, "float_gift_name_tv") + " "
				+ text(row, "float_gift_use_time_tv") + " " + text(row, "float_gift_code_tv"));
		click(row, "float_gift_copy_tv");
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copying puts the code on the system clipboard.
		assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功.", ShadowToast.getTextOfLatestToast());

		click(list, "btn_back_game");
		assertTrue(list.isFinishing());
	}

	@Test
	public void noneClaimedYetIsSaid() throws Exception {
		click(centre("gamer3"), "tv_my_gift");
		next(FloatMyGiftActivity.class);
		// The empty-list toast appears only after the server's empty answer, so the test waits for
		// it.
		assertTrue(SdkHost.idleUntil(() -> "您还没有兑换过礼包哟。".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void noneLeftShowsTheServersFailure() throws Exception {
		FloatGiftCenterActivity centre = centre("gamer4");
		// another player takes the only VIP gift
		post("/vellalin4/gift/getGiftCode.json", null, "gift_id", "102", "mid", register("rival", PWD)[0]);
		click(centre, "tv_game_gift");
		ListView gifts = loaded(next(FloatGiftActivity.class), "my_gift_list");
		// Row 1 is gift 102, which now has none left.
		assertEquals("剩余0个", text(gifts.getAdapter().getView(1, null, gifts), "float_gift_count_tv"));
		GiftDetailDialog dialog = claim(gifts, 1);
		assertAlert("礼包已领完");
		// A failed claim leaves the claim button showing.
		assertEquals(View.VISIBLE, view(dialog, "float_gift_get_btn").getVisibility());
	}

	@Test
	public void shareOpensTheSharePageOrSaysNotOpen() throws Exception {
		FloatGiftCenterActivity centre = centre("gamer5");
		View share = view(centre, "tv_share_gift");
		// Share reacts to touch events rather than clicks, so a press is sent as a down followed
		// by an up.
		touch(share, MotionEvent.ACTION_DOWN, 1, 1);
		touch(share, MotionEvent.ACTION_UP, 1, 1);
		assertEquals("分享有礼", webDialog()[0]);
		assertEquals(Constant.FLOAT_SHARE_URL, webDialog()[1]);
		assertTrue(Constant.FLOAT_SHARE_URL.endsWith("/page/spread"));

		// sharing switched off by the platform: the press shows the "not open" pop-up, no page
		Constant.IS_SHARE_DISABLE = true;
		android.app.Dialog web = ShadowDialog.getLatestDialog();
		touch(share, MotionEvent.ACTION_DOWN, 1, 1);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		touch(share, MotionEvent.ACTION_UP, 1, 1);
		// Releasing hides the pop-up, and the latest dialog is still the earlier web dialog, so no
		// page was opened.
		assertTrue(!pop.isShowing() && web == ShadowDialog.getLatestDialog());
		Constant.IS_SHARE_DISABLE = false;
	}
}
