/*
 * Checks click counting. Two icon taps and one server-item click must reach the server as a count
 * of 2 for type_1 and 1 for type_11. After a third tap, type_1 reaches 3 while type_11 stays at 1,
 * which shows the counts are sent as fresh increments and nothing is added twice.
 */
package com.vellalin.floatwindow;

import static com.vellalin.SdkHost.*;
import static com.vellalin.floatwindow.FloatFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vellalin.SdkHost;
import com.vellalin.mg.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Counted float clicks reach the stand-in through FloatTotalThread (statistics on in the version answer). */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@Test
	public void clicksAreSentOnceAndCountedByType() throws Exception {
		launchDemo();
		assertTrue(Constant.isOpenTotal);
		tapIcon();
		tapIcon();
		click(floatWindow(), "float_item_server_lay");
		assertTrue(SdkHost.idleUntil(() -> server.statistic("type_1") == 2 && server.statistic("type_11") == 1));
		// what was sent is not sent again
		tapIcon();
		assertTrue(SdkHost.idleUntil(() -> server.statistic("type_1") == 3));
		// The earlier server-item click was already sent, so it must not be counted a second time
		// with the new tap.
		assertEquals(1, server.statistic("type_11"));
	}
}
