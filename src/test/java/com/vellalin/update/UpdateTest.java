/*
 * Drives the SDK's update offer end to end under Robolectric. Each test publishes a version on the
 * local server, starts the demo, waits for the offer dialog and then answers it. The server's
 * version check reports the published build, its size and its download address. That lets the
 * dialog text, the downloaded file and the install intent all be checked against the bytes handed
 * to launch. Every answer, whether install, cancel, failed download or back key, is expected to
 * end in the same init success toast.
 */
package com.vellalin.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import com.vellalin.SdkHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SdkServer;

/** The SDK update offered by MGInit at init, driven from DemoActivity. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * The version must be published before the demo starts, because the offer comes from the
	 * version check made at init. Asserting idleUntil makes a missing dialog fail here instead of
	 * as a null in the caller.
	 */
	private void launch(String version, boolean force, byte[] apk) throws Exception {
		SdkServer server = SdkHost.startServer();
		server.publishVersion(version, force, apk);
		SdkHost.startDemo();
		assertTrue(SdkHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
	}

	@Test
	public void updateDownloadsAndAsksToInstall() throws Exception {
		// A varying byte pattern, not zeros, so the byte comparison below catches truncated or
		// misplaced writes.
		byte[] apk = new byte[5000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31);
		}
		launch("2.1.0", false, apk);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("升级提示", shadowOf(dialog).getTitle().toString());
		// The size text is derived from the published bytes: 5000 / 1024 = 4.88, formatted with
		// one decimal, gives 4.9KB.
		assertEquals("发现新版本:V2.1.0/4.9KB", shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = SdkHost.nextIntent();
		File file = new File(Environment.getExternalStorageDirectory(), "mogu/cache/mgsdk_2.1.0.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// Max and progress both equal to the length shows that every byte was counted before the
		// dialog closed.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在下载", shadowOf(progress).getTitle().toString());
		assertFalse(progress.isShowing());
		assertEquals(apk.length, progress.getMax());
		assertEquals(apk.length, progress.getProgress());
		// the player declines the install: the game still gets its init callback
		assertTrue(SdkHost.idleUntil(() -> "code:200------init:初始化成功".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void failedDownloadClosesTheProgressAndGoesOnWithInit() throws Exception {
		launch("2.3.0", false, new byte[10]);
		// Stopping the server after the offer is shown makes the download itself fail, not the
		// version check.
		SdkHost.stopServer();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(SdkHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("code:200------init:初始化成功", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void backDuringDownloadGoesOnOnceAndTheNextOfferStillDownloads() throws Exception {
		// 1 << 20 bytes is 1048576, which the server reports as 1.0MB; the size keeps the download
		// open while the back key is sent.
		launch("2.4.0", false, new byte[1 << 20]);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ProgressDialog progress;
		synchronized (SdkHost.server) { // a slow server: the download waits for its answer meanwhile
			SdkHost.idle();
			progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			// Both key events are needed, because a dialog acts on back only at key up after
			// tracking the key down.
			progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		assertFalse(progress.isShowing());
		assertTrue(SdkHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		// The extra idle gives a late second callback, from the download finishing once the lock
		// is released, a chance to show; the count of 1 rules it out.
		SdkHost.idle();
		assertEquals(1, ShadowToast.shownToastCount());

		// the game starts the SDK again in the same process and the player takes the update this time
		SdkHost.startDemo();
		// The earlier offer is still the latest alert until a new one appears, so waiting for a
		// different instance is needed.
		assertTrue(SdkHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != offer));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// An install intent here shows the backed-out download left nothing that blocks the next
		// one.
		assertEquals(Intent.ACTION_VIEW, SdkHost.nextIntent().getAction());
	}

	@Test
	public void cancelGoesOnWithInit() throws Exception {
		launch("2.2.0", false, new byte[10]);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(SdkHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("code:200------init:初始化成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forcedUpdateOffersNoCancel() throws Exception {
		launch("3.0.0", true, new byte[10]);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("立即升级", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}
}
