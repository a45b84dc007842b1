/*
 * Logs in a registered user with a bound phone, opens the message list and reads both messages in
 * order. After each tap it checks the row's read icon, MessageInfo.unread_count, the server's read
 * flag and the float icon's new-message badge. The badge stays visible while any message is unread
 * and goes away once the count reaches 0.
 */
package com.vellalin.floatwindow;

import static com.vellalin.SdkHost.*;
import static com.vellalin.floatwindow.FloatFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.vellalin.SdkHost;
import com.vellalin.activity.floatwindow.FloatMessageActivity;
import com.vellalin.activity.floatwindow.FloatUserActivity;
import com.vellalin.to.MessageInfo;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.view.dialog.MessageDetailDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Messages: polled after login, listed; a tap shows the detail and marks it read here and on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * Builds a fresh row from the adapter instead of reading the ListView's children, so the icon
	 * follows the adapter's current data without a layout pass. It answers the drawable's resource
	 * id, which can be compared with ResourceUtil ids.
	 */
	private static int icon(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return shadowOf(((ImageView) view(row, "float_read_icon")).getDrawable()).getCreatedFromResId();
	}

	private static void tap(ListView list, int position) {
		// performItemClick runs the list's item listener with the row as the view and the position
		// as the id; idle then lets the posted work, such as the dialog and the server call, run.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	@Test
	public void readingAllMessagesClearsTheBadge() throws Exception {
		String[] user = register("msg01", "secret1");
		// user[1] is what bind takes, and user[0] is the key the server uses for this user's
		// message ids, user[0] + "-1" and "-2".
		bind(user[1], "13700000003");
		launchDemo();
		FloatUserActivity centre = loginToUserCentre("msg01", "secret1").get();
		View badge = view(floatWindow(), "floag_new_message_lay");
		assertTrue(SdkHost.idleUntil(() -> badge.getVisibility() == View.VISIBLE));
		click(centre, "rl_my_message");
		FloatMessageActivity screen = next(FloatMessageActivity.class);
		assertEquals("我的消息", text(screen, "tv_title_back"));
		ListView list = (ListView) view(screen, "message_list");
		// There are two rows; reading them in order takes unread_count from 2 to 1 to 0.
		assertEquals(2, list.getAdapter().getCount());
		int unread = ResourceUtil.getDrawableId(screen, "float_no_read");
		assertEquals(unread, icon(list, 0));

		tap(list, 0);
		MessageDetailDialog detail = (MessageDetailDialog) ShadowDialog.getLatestDialog();
		assertEquals("欢迎加入", text(detail, "float_title_message"));
		assertEquals(ResourceUtil.getDrawableId(screen, "float_readed"), icon(list, 0));
		assertEquals(unread, icon(list, 1));
		// The local count drops as soon as the row is tapped, but the server's read mark arrives
		// later, hence the wait on the next line.
		assertEquals(1, MessageInfo.unread_count);
		assertTrue(SdkHost.idleUntil(() -> server.isMessageRead(user[0], user[0] + "-1")));
		assertEquals(View.VISIBLE, badge.getVisibility());
		click(detail, "close_btn");
		assertFalse(detail.isShowing());

		tap(list, 1);
		assertTrue(SdkHost.idleUntil(() -> server.isMessageRead(user[0], user[0] + "-2")));
		assertEquals(0, MessageInfo.unread_count);
		assertEquals(View.GONE, badge.getVisibility());
	}
}
