/*
 * Builds one popup per instance, holding a single image with a scale animation, and shows it above
 * an anchor view, aligned to the anchor's right edge. The constructor creates the layout and the
 * PopupWindow once. showPop and hidePop then reuse them, starting and clearing the same animation
 * each time.
 */
package com.vellalin.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.vellalin.utils.ResourceUtil;

public class MGPopWindowView {
	private PopupWindow pWindow;

	private LinearLayout lay;

	private Animation anim;

	private Context context;

	private int imageWidth;

	private int imageHeight;

	public MGPopWindowView(Context context, int imageWidth, int imageHeight) {
		this.context = context;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		buildPopupWindow();
	}

	private PopupWindow buildPopupWindow() {
		createLayout();
		pWindow = new PopupWindow(context);
		pWindow.setContentView(lay);
		pWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background drawable is set so that, with setOutsideTouchable, a touch outside the
		// popup closes it.
		pWindow.setBackgroundDrawable(new BitmapDrawable());
		pWindow.setOutsideTouchable(true);
		pWindow.setFocusable(true);
		return pWindow;
	}

	private void createLayout() {
		lay = new LinearLayout(context);
		ImageView image = new ImageView(context);
		image.setMaxHeight(imageHeight);
		image.setMaxWidth(imageWidth);
		image.setAdjustViewBounds(true);
		image.setImageResource(ResourceUtil.getDrawableId(context, "float_not_open"));
		// The image is sized to exactly imageWidth by imageHeight, and showPop uses those same
		// values to compute its offsets.
		image.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
		lay.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		lay.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		lay.addView(image);
		anim = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId(context, "float_scale"));
		lay.setAnimation(anim);
	}

	/**
	 * 在attachView上方显示PopupWindow
	 */
	public void showPop(View attachView) {
		// The x offset lines up the popup's right edge with the anchor's, and the y offset lifts
		// the popup above the anchor. For a 200x80 anchor and a 100x60 image, the offsets are 100
		// and -140.
		pWindow.showAsDropDown(attachView, attachView.getWidth() - imageWidth, -attachView.getHeight() - imageHeight);
		pWindow.update();
		lay.startAnimation(anim);
	}

	/**
	 * 隐藏
	 */
	public void hidePop() {
		lay.clearAnimation();
		pWindow.dismiss();
	}
}
