/*
 * Helpers the float-screen tests share: a common password, a wait on an alert's text, and a reader
 * for the latest web dialog.
 */
package com.vellalin.floatscreens;

import static com.vellalin.SdkHost.alert;
import static com.vellalin.SdkHost.text;
import static com.vellalin.SdkHost.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.vellalin.SdkHost;

import org.robolectric.shadows.ShadowDialog;

/** What only the float-screen tests share (the rest is in SdkHost): their password, alerts, web dialogs. */
class FloatHost {

	static final String PWD = "pass1234";

	/** Waits for an alert with that text (the latest one). */
	static void assertAlert(String expected) {
		// Alerts appear after background work, so it waits first; if the text never matches, the
		// assertion after the wait reports the text that was actually shown.
		SdkHost.idleUntil(() -> expected.equals(alert()));
		assertEquals(expected, alert());
	}

	/** The latest web dialog's title and the URL its WebView loads. */
	static String[] webDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		WebView web = view(d, "float_wv");
		// The title comes first and the loaded URL second, so tests can compare both with one
		// array.
		return new String[] {text(d, "tv_title_back"), shadowOf(web).getLastLoadedUrl()};
	}
}
