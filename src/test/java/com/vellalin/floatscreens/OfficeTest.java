/*
 * Tests the float icon's news screen. Its two titles show the first news item and guide from the
 * server and later turn over to the next ones. Each title and each more link opens a web dialog,
 * which webDialog reads back as a title and a URL. A second test stops the server first and
 * expects the failure alert and the placeholder titles.
 */
package com.vellalin.floatscreens;

import static com.vellalin.SdkHost.*;
import static com.vellalin.floatscreens.FloatHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.vellalin.SdkHost;
import com.vellalin.activity.floatwindow.FloatOfficeActivity;
import com.vellalin.mg.Constant;
import com.vellalin.view.FLWebDialog;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The float icon's news item: news and guides from getNews, their pages, the BBS. */
@RunWith(RobolectricTestRunner.class)
public class OfficeTest {

	private static final String BASE = "http://test.gamesdk.example:8080";

	/**
	 * Clicks a view and returns the title and URL of the web dialog that click opened.
	 */
	private static String[] open(FloatOfficeActivity office, String view) {
		click(office, view);
		return webDialog();
	}

	@Test
	public void newsAndGuidesRotateAndOpenTheirPages() throws Exception {
		launchDemo();
		floatMenu("float_item_bbs_lay");
		FloatOfficeActivity office = next(FloatOfficeActivity.class);
		// The titles are filled in after the server answers, so the test waits.
		assertTrue(SdkHost.idleUntil(() -> "星辰游戏新服开启公告".equals(text(office, "tv_news_title"))));
		assertEquals("新手入门指南", text(office, "tv_game_title"));
		assertEquals("资讯", text(office, "tv_title_back"));

		assertArrayEquals(new String[] {"官方资讯", BASE + "/page/news/1"}, open(office, "tv_news_title"));
		assertArrayEquals(new String[] {"游戏攻略", BASE + "/page/raiders/1"}, open(office, "tv_game_title"));
		assertArrayEquals(new String[] {"更多资讯", BASE + "/page/news"}, open(office, "tv_more_news"));
		assertArrayEquals(new String[] {"更多攻略", BASE + "/page/raiders"}, open(office, "tv_more_game"));
		assertEquals(BASE + "/page/bbs", Constant.MG_BBS_URL);
		assertArrayEquals(new String[] {"论坛", Constant.MG_BBS_URL}, open(office, "float_btn_bbs_comm"));

		// the titles turn over to the next news and guide
		assertTrue(SdkHost.idleUntil(() -> "周末双倍经验活动".equals(text(office, "tv_news_title"))
				&& "装备强化技巧".equals(text(office, "tv_game_title"))));
		// After the titles turn over, the news title opens the second item's page, so the link
		// follows whichever title is showing.
		assertArrayEquals(new String[] {"官方资讯", BASE + "/page/news/2"}, open(office, "tv_news_title"));

		// a page still loading when its time-out (shortened here) passes shows the error layout
		Dialog page = ShadowDialog.getLatestDialog();
		// timeOut is a private field of FLWebDialog and is set by reflection on the page that is
		// open; renaming the field makes this lookup throw.
		Field timeOut = FLWebDialog.class.getDeclaredField("timeOut");
		timeOut.setAccessible(true);
		timeOut.set(page, 500L);
		WebView web = view(page, "float_wv");
		// Robolectric's WebView loads nothing, so starting the page by hand leaves it loading
		// until the 500 ms time-out passes.
		shadowOf(web).getWebViewClient().onPageStarted(web, BASE + "/page/news/2", null);
		assertTrue(SdkHost.idleUntil(() -> view(page, "float_not_web_lay").getVisibility() == View.VISIBLE));
	}

	@Test
	public void noNewsWhenTheServerCannotBeReached() throws Exception {
		launchDemo();
		// The server is stopped before the screen opens, so the screen's requests fail.
		stopServer();
		floatMenu("float_item_bbs_lay");
		FloatOfficeActivity office = next(FloatOfficeActivity.class);
		assertAlert("加载数据失败。");
		assertEquals("暂无官方资讯", text(office, "tv_news_title"));
		assertEquals("暂无游戏攻略", text(office, "tv_game_title"));
	}
}
