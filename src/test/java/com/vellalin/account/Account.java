/*
 * Static helpers for the account tests, reading state the SDK keeps through the application
 * context: the saved-accounts table, the saved preferences and view visibility.
 */
package com.vellalin.account;

import static com.vellalin.SdkHost.view;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;

import com.vellalin.db.DatabaseUtil;
import com.vellalin.utils.Util;

import org.robolectric.RuntimeEnvironment;

/** What only the account tests share (the rest is in SdkHost): saved accounts, saved values, shown views. */
class Account {

	/** How many accounts the login screen's drop-down holds. */
	static int savedAccounts() {
		// The cursor comes from the DatabaseUtil singleton and is closed before returning, so
		// callers get only the count.
		Cursor saved = DatabaseUtil.getInstance(RuntimeEnvironment.getApplication()).getAllUserCursor();
		int count = saved.getCount();
		saved.close();
		return count;
	}

	static String pref(String key) {
		return Util.getValueFromSharedPreferencesSave(key, RuntimeEnvironment.getApplication());
	}

	static void assertShown(String id, Activity activity) {
		// The id doubles as the failure message. A missing view fails the first check before its
		// visibility is read.
		assertNotNull(id, view(activity, id));
		assertTrue(id, view(activity, id).getVisibility() == View.VISIBLE);
	}
}
