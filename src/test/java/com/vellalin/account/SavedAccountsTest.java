/*
 * Checks the login screen's drop-down of accounts that have logged in on this device. Two accounts
 * are registered on the server, and each logs in and out through the demo, which saves both. The
 * test then opens the drop-down, picks one account to fill the name and password fields, and
 * deletes it from its row. The helpers inflate a fresh row from the list's adapter so that the
 * row's own views can be read or clicked.
 */
package com.vellalin.account;

import static com.vellalin.SdkHost.*;
import static com.vellalin.account.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.vellalin.SdkHost;
import com.vellalin.activity.DemoActivity;
import com.vellalin.activity.MGLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SdkServer;

/** The accounts that logged in on this device, in the login screen's drop-down. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {

	@Test
	public void pickingFillsTheScreenAndDeletingForgetsTheAccount() throws Exception {
		SdkServer server = SdkHost.startServer();
		DemoActivity demo = launchDemo();
		register("player01", "secret1");
		register("player02", "secret2");
		loginFromDemo(demo, "player01", "secret1");
		// Logging out keeps the account in the saved list, which is what lets the second login add
		// a second entry.
		assertEquals("logout ok", alertAfter(() -> clickText(demo, "注销")));
		loginFromDemo(demo, "player02", "secret2");
		assertEquals("logout ok", alertAfter(() -> clickText(demo, "注销")));

		clickText(demo, "登录");
		MGLoginActivity login = next(MGLoginActivity.class);
		click(login, "mg_account_pop_fold_unfold");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = view(popup.getContentView(), "mg_listview");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("player02", itemName(list, 0)); // latest login first

		// Picks the second row, player01; performItemClick needs the row view, its position and
		// its id.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
		assertFalse(popup.isShowing());
		assertEquals("player01", text(login, "mg_account_input_edit"));
		assertEquals("secret1", text(login, "mg_pwd_input_edit"));
		assertEquals("player01", pref("mg_prefix_username"));

		// The delete control sits on the row, so it is clicked on a row view inflated for position
		// 1.
		click(item(list, 1), "mg_item_delete");
		// Removing the picked account finishes later, and the test treats the cleared saved name
		// as the sign that it is done.
		SdkHost.idleUntil(() -> pref("mg_prefix_username").isEmpty());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("player02", itemName(list, 0));
		assertEquals(1, savedAccounts());
		assertEquals("", text(login, "mg_account_input_edit"));
		assertEquals("", text(login, "mg_pwd_input_edit"));
		server.stop();
	}

	/**
	 * Passing null as the old view makes the adapter build a new row, bound to that position's
	 * data and listeners.
	 */
	private static View item(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String itemName(ListView list, int position) {
		return text(item(list, position), "mg_item_account_tv");
	}
}
