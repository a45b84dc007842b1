/*
 * Builds a popup that shows a red 18sp message on a drawable background with a scale animation,
 * positioned against an anchor view. The constructor builds the layout and PopupWindow at once, so
 * setMessage, showPop and hidePop can be called afterwards in any order. showPop estimates the
 * popup size from the current text, right-aligns it with the anchor and can place it above the
 * anchor.
 */
package com.vellalin.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellalin.utils.ResourceUtil;

/**
 * 自定义pop view
 */
public class MGCustomPopView {

	private String message;
	/**
	 * The width and height passed to the constructor are replaced by an estimate on every showPop.
	 */
	private int imageWidth;
	private int imageHeight;
	private PopupWindow pWindow;
	private LinearLayout lay;
	private TextView text;
	private Context context;
	private Animation anim;
	
	public MGCustomPopView(Context c,int width,int height,String message){
		context = c;
		imageWidth = width;
		imageHeight = height;
		this.message = message;
		buildPopupWindow();
	}
	
	private PopupWindow buildPopupWindow(){
		this.createLayout();
		pWindow = new PopupWindow(context);
		pWindow.setContentView(lay);
		pWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		pWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background is set together with outside touch so that touches outside the popup
		// dismiss it.
		pWindow.setBackgroundDrawable(new BitmapDrawable());
		pWindow.setOutsideTouchable(true);
		pWindow.setFocusable(true); 
		return pWindow;
	}
	
	public void setMessage(String message){
		this.message = message;
		// Also updates the TextView, so a popup that is already open shows the new text at once.
		if(text != null){
			text.setText(message);
		}
	}
	
	private void createLayout(){
		lay = new LinearLayout(context);
		text = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(20, 10, 20,10);
		text.setLayoutParams(lp);
		text.setText(message);
		text.setTextColor(Color.RED);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lay.setLayoutParams(params);
		lay.setBackgroundResource(ResourceUtil.getDrawableId(context, "mg_error_pop"));
		lay.addView(text);
		anim = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId(context, "float_scale"));
		lay.setAnimation(anim);
	}

	/**
	 * 展示pop
	 * @param parent 依附的view
	 * @param isUp 是否向上展示
	 */
	public void showPop(View parent,boolean isUp){
		//改变imageWidth和imageHeight
		imageWidth = ((int)(text.getText().toString().length() * text.getTextSize())) + 40;
		imageHeight = ((int)text.getTextSize()) + 20;
		System.out.println("imageWidth:"+imageWidth+">>imageHeight:"+imageHeight);
		// An x offset of anchor width minus popup width lines the popup's right edge up with the
		// anchor's. When isUp is set, a y offset of minus (anchor height + popup height) moves it
		// from below the anchor to above it.
		pWindow.showAsDropDown(parent, parent.getWidth() - imageWidth, isUp?(-parent.getHeight()) - imageHeight:0);
		pWindow.update();
		lay.startAnimation(anim);
	}
	
	/**
	 * 隐藏pop
	 */
	public void hidePop(){
		// The animation is cleared before dismissing so it does not keep running on the removed
		// layout.
		lay.clearAnimation();
		pWindow.dismiss();
	}
	
		
}
