/*
 * Shows one game's details from the GameInfo parcel passed as the "gameInfo" extra. initView
 * converts the picture size from dp to pixels, fills the text fields and the icon, and adds one
 * ImageView per comma-separated image path to gamePicLay. The download link keeps the game URL in
 * its view tag, and a tap hands that URL to a browser through goDownload.
 */
package com.vellalin.activity.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalin.activity.BaseActivity;
import com.vellalin.mg.Vellalin;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.to.GameInfo;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;

public class FloatGameDetailActivity extends BaseActivity {
	private Context context;
	private GameInfo gameInfo;

	private TextView gameNameTv;
	private ImageView gameIcon;
	private TextView downloadTv;
	private TextView gameTypeTv;
	private TextView gameSizeTv;
	private TextView gameDescriptTv;
	private LinearLayout gamePicLay;
	private TextView title_text;

	private float density;
	/**
	 * These are dp values; initView multiplies them by the screen density once. For example,
	 * density 2 gives 300 x 428 px. Calling initView again would scale them a second time.
	 */
	private int imageWidth = 150;
	private int imageHeight = 214;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(FxUtil.getLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(ResourceUtil.getLayoutId(this, "float_game_detail_at"));
		FloatApplication.getInstance().addActivity(this);
		context = this;

		// Without the extra, gameInfo stays null; the exception this causes is caught by the try
		// in initView, leaving the fields empty while the click listener is still attached.
		if (getIntent().getParcelableExtra("gameInfo") != null) {
			gameInfo = (GameInfo) getIntent().getParcelableExtra("gameInfo");
		}

		initView();
		loadingNoticeInfo();
		loadingBodyWindow(FxUtil.getLandscape());
		loadingCloseWindow();
	}

	private void initView() {
		density = context.getResources().getDisplayMetrics().density;
		imageWidth = (int) (imageWidth * density);
		imageHeight = (int) (imageHeight * density);

		gameNameTv = (TextView) findViewById(ResourceUtil
				.getId(this, "float_game_name_tv"));
		gameIcon = (ImageView) findViewById(ResourceUtil.getId(this,
				"float_detail_game_icon"));
		downloadTv = (TextView) findViewById(ResourceUtil.getId(this,
				"float_download_tv"));
		gameTypeTv = (TextView) findViewById(ResourceUtil.getId(this,
				"float_game_type_tv"));
		gameSizeTv = (TextView) findViewById(ResourceUtil.getId(this,
				"float_game_size_tv"));
		gameDescriptTv = (TextView) findViewById(ResourceUtil.getId(this,
				"game_descript_tv"));

		gamePicLay = (LinearLayout) findViewById(ResourceUtil.getId(this,
				"float_game_pic_lay"));

        title_text = (TextView) findViewById(ResourceUtil.getId(this, "tv_title_back"));
        title_text.setText("游戏简介");

		try {
			// The URL rides on the view's tag and is read back in the click handler, so the
			// listener needs no reference to gameInfo.
			downloadTv.setTag(gameInfo.getGame_url());
			gameNameTv.setText(gameInfo.getGame_name());
			gameTypeTv.setText(gameInfo.getGame_type());
			gameSizeTv.setText(gameInfo.getGame_size());
			gameDescriptTv.setText(gameInfo.getGame_descript());
			Vellalin.imageLoader.DisplayImage(gameInfo.getGame_icon(),
					gameIcon);

			// This call is inside the try, so a failure while building the pictures, such as a
			// null path string, is caught and logged instead of stopping the screen.
			loadingGamePic(gameInfo.getGame_images());
		} catch (Exception e) {
			e.printStackTrace();
		}

		downloadTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (v.getId() == ResourceUtil.getId(context,
						"float_download_tv")) {
					String game_url = (String) v.getTag();

					goDownload(game_url);
				}
			}
		});
	}

	/**
	 * 跳转到游戏下载连接
	 */
	protected void goDownload(String game_url) {
		try {
			// 跳转到浏览器
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			// Uri.parse does not validate the string; if no activity can handle the result, the
			// exception is caught and a toast reports the failure.
			Uri content_url = Uri.parse(game_url);

			System.out.println("uri:" + content_url);

			intent.setData(content_url);
			context.startActivity(intent);
		} catch (Exception e) {
			Util.showToast(context, "游戏异常,下载失败.");
		}
	}

	/**
	 * 加载游戏图片
	 */
	private void loadingGamePic(String picPaths) throws Exception {
		System.out.println("pic:" + picPaths);
		System.out.println("imageWidth:" + imageWidth + "-----imageHeight:"
				+ imageHeight);

		// Paths are comma separated, and the loader is sized to the number of pieces (none for a
		// string of commas alone).
		String[] pics = picPaths.split(",");

		// An empty string splits into one empty path, so the loader is sized 1 and one ImageView
		// is still added.
		if (pics != null && pics.length > 0) {
			Vellalin.imageLoader.initImageLoader(pics.length);
		}else{
			Vellalin.imageLoader.initImageLoader(0);
		}

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < pics.length; i++) {
			ImageView pic = new ImageView(context);

			pic.setLayoutParams(lp1);
			pic.setScaleType(ImageView.ScaleType.FIT_XY);

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pic
					.getLayoutParams();
			params.height = imageHeight;
			params.width = imageWidth;
			params.gravity = Gravity.CENTER_VERTICAL;

			// Index 0 takes the first branch even when it is also the last, so a single picture
			// never reaches the last-item branch.
			if (i == 0) {
				params.setMargins((int) (12 * density), (int) (6 * density),
						(int) (6 * density), (int) (6 * density));
			} else if (i == pics.length - 1) {
				params.setMargins((int) (6 * density), (int) (6 * density),
						(int) (12 * density), (int) (6 * density));
			} else {
				params.setMargins((int) (6 * density), (int) (6 * density),
						(int) (6 * density), (int) (6 * density));
			}

			// The image is requested before the view is attached; the loader fills the ImageView
			// it is given.
			Vellalin.imageLoader.DisplayImage(pics[i], pic);

			pic.setLayoutParams(params);
			gamePicLay.addView(pic);
		}
	}
}
