/*
 * Tests the float icon's more-games screen, which works without login. open starts the demo, opens
 * the screen and waits for the game list's adapter. assertLoaded waits for an image to hold a
 * bitmap of the expected width, because images arrive after their own download. One test follows
 * the first game into its details and its download link; the other opens the more-games page in a
 * web dialog.
 */
package com.vellalin.floatscreens;

import static com.vellalin.SdkHost.*;
import static com.vellalin.floatscreens.FloatHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.vellalin.SdkHost;
import com.vellalin.activity.floatwindow.FloatGameDetailActivity;
import com.vellalin.activity.floatwindow.FloatMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The float icon's more item: the game list from getGameList, a game's details, the more-games page. */
@RunWith(RobolectricTestRunner.class)
public class MoreGameTest {

	/**
	 * The expected links are compared as this prefix plus a path.
	 */
	private static final String BASE = "http://test.gamesdk.example:8080";

	private FloatMoreActivity more;
	private ListView games;

	private void open() throws Exception {
		launchDemo();
		floatMenu("float_item_more_lay");
		more = next(FloatMoreActivity.class);
		games = view(more, "download_game_list");
		assertTrue(SdkHost.idleUntil(() -> games.getAdapter() != null));
	}

	/** Waits until the stand-in's 72x72 icon (or 160x96 screenshot) is on the view. */
	private static void assertLoaded(ImageView image, int width) {
		// Checking the width tells the downloaded bitmap apart from any drawable the view held
		// before.
		assertTrue(SdkHost.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width));
	}

	@Test
	public void gameListLeadsToDetailsAndDownload() throws Exception {
		open();
		assertEquals(View.VISIBLE, view(more, "float_more_game_scroll").getVisibility());
		assertEquals(2, games.getAdapter().getCount());
		View row = games.getAdapter().getView(0, null, games);
		assertEquals("星辰传说 角色扮演 35.2M", text(row, "float_game_name_tv") + " " + text(row, "float_game_type_tv")
				+ " " + text(row, "float_game_size_tv"));
		assertLoaded(view(row, "float_game_icon_img"), 72);

		// Clicking the first row opens the detail screen for that game.
		games.performItemClick(row, 0, 0);
		FloatGameDetailActivity detail = next(FloatGameDetailActivity.class);
		assertEquals("星辰传说 角色扮演 35.2M 一款奇幻冒险角色扮演游戏。", text(detail, "float_game_name_tv") + " "
				+ text(detail, "float_game_type_tv") + " " + text(detail, "float_game_size_tv") + " "
				+ text(detail, "game_descript_tv"));
		assertLoaded(view(detail, "float_detail_game_icon"), 72);
		LinearLayout pics = view(detail, "float_game_pic_lay");
		// The layout holds one view per picture; the second picture is checked to be loaded at 160
		// pixels wide.
		assertEquals(2, pics.getChildCount());
		assertLoaded((ImageView) pics.getChildAt(1), 160);

		click(detail, "float_download_tv");
		// Download hands the game's page, whose path ends in the game's id 1, to whatever handles
		// a view intent.
		Intent download = nextIntent();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(BASE + "/page/game/1", download.getDataString());
	}

	@Test
	public void moreLinkOpensTheMoreGamesPage() throws Exception {
		open();
		click(more, "float_more_game_tv");
		assertArrayEquals(new String[] {"更多游戏", BASE + "/page/moregame"}, webDialog());
	}
}
