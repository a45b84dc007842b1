package com.vellalin.floatwindow;

import static com.vellalin.floatwindow.FloatFlow.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vellalin.mgutil.FxUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 显示悬浮窗 / 隐藏悬浮窗: the icon goes on and off the window, and getShow follows it. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

	@Test
	public void hideAndShowButtons() throws Exception {
		launch();
		assertNotNull(floatWindow());
		click(demo, "隐藏悬浮窗");
		assertNull(floatWindow());
		assertFalse(FxUtil.getShow());
		click(demo, "隐藏悬浮窗");
		click(demo, "显示悬浮窗");
		assertNotNull(floatWindow());
		assertTrue(FxUtil.getShow());
		click(demo, "显示悬浮窗");
		assertNotNull(floatWindow());
	}
}
