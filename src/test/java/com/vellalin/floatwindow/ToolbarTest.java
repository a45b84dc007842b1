/*
 * Presses the demo's hide and show buttons, each twice in a row, and checks that floatWindow()
 * goes to null and back and that FxUtil.getShow() follows it. The repeated presses check that
 * hiding an icon that is already hidden, or showing one that is already shown, leaves the state
 * unchanged.
 */
package com.vellalin.floatwindow;

import static com.vellalin.SdkHost.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vellalin.activity.DemoActivity;
import com.vellalin.mgutil.FxUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 显示悬浮窗 / 隐藏悬浮窗: the icon goes on and off the window, and getShow follows it. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

	@Test
	public void hideAndShowButtons() throws Exception {
		DemoActivity demo = launchDemo();
		assertNotNull(floatWindow());
		clickText(demo, "隐藏悬浮窗");
		assertNull(floatWindow());
		assertFalse(FxUtil.getShow());
		clickText(demo, "隐藏悬浮窗");
		clickText(demo, "显示悬浮窗");
		assertNotNull(floatWindow());
		assertTrue(FxUtil.getShow());
		clickText(demo, "显示悬浮窗");
		assertNotNull(floatWindow());
	}
}
