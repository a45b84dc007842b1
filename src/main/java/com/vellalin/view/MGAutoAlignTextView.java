/*
 * TextView that draws its own text one character at a time, wrapping whenever the next character
 * would pass the available width. It also resizes its height to fit the text. The width is the
 * parent's width minus padding, the margins read from XML attributes and one line height. onDraw
 * first asks checkTextHeight for the needed height. If a resize is needed, it sets the height and
 * skips drawing on that pass, leaving the redraw to the next pass.
 */
package com.vellalin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MGAutoAlignTextView extends TextView{

	private final String namespace = "http://schemas.android.com/apk/res/android";

	private float marginLeft;
	private float marginRight;
	/**文字大小（px）*/
	private float textSize;
	private String text;
	private Paint paint = new Paint();
	/**左内边距*/
	private float paddingLeft;
	/**右内边距*/
	private float paddingRight;
    /**文字显示的宽度*/
	private float textShowWidth;


	private int textColor;
	
	public MGAutoAlignTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Each value falls back to the default here when the attribute is absent: 15 for the
		// margins and gray for the color.
		marginLeft = attrs.getAttributeIntValue(namespace, "layout_marginLeft",15);
		marginRight = attrs.getAttributeIntValue(namespace, "layout_marginRight",15);
		textColor = attrs.getAttributeIntValue(namespace, "textColor", Color.parseColor("#7d7d7d"));
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		textSize = this.getTextSize();
		paddingLeft = this.getPaddingLeft();
		paddingRight = this.getPaddingRight();
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setAntiAlias(true); //去除锯齿
		// Example: with a parent 720 wide, paddings 10 each, margins 15 each and a line height of
		// 40, the width is 720 - 10 - 10 - 15 - 15 - 40 = 630.
		textShowWidth = ((View)this.getParent()).getWidth() - paddingLeft - paddingRight - marginLeft - marginRight - this.getLineHeight();
		float drawedWidth = 0;
		int lineCount = 0;
		text = this.getText().toString();
		if (text != null) {
			char[] textCharArray = text.toCharArray();
			int viewHeight = ((View)this.getParent()).getHeight();
			int textHight = checkTextHeight(viewHeight,this.getLineHeight(), textCharArray);
			// -1 means the current height fits, so drawing goes ahead.
			if(textHight > -1 && textHight != this.getMaxHeight()){
				//需要改变控件的高度
				this.setHeight(textHight);
				return;
			}
			for(int i = 0;i < textCharArray.length;i++){
				//以当前的画笔测量出绘制完参数字符所占的宽度
				float charWidth = paint.measureText(textCharArray,i,1);
				// A newline starts a new line and is never drawn itself.
				if(textCharArray[i] == '\n'){
					lineCount ++;
	            	drawedWidth = 0;
	            	continue;
	            }
				if((textShowWidth - drawedWidth) < charWidth){
					 lineCount ++;
	                 drawedWidth = 0;
	            }
				
                // The baseline sits at (lineCount + 1) × line height, so the first line's baseline
                // is one line height down, and x starts at the left padding.
                canvas.drawText(textCharArray, i, 1, paddingLeft + drawedWidth, (lineCount + 1) * this.getLineHeight(), paint);
                drawedWidth += charWidth;
			}
			System.out.println("控件高度:"+((View)this.getParent()).getHeight()+">>文本高度:"+((lineCount + 1) * this.getLineHeight() + 5));
		}
	}
	
	/**
	 * Repeats the same wrapping as onDraw to count lines, so both agree on the height, and returns
	 * the height to set or -1 to keep it. Example: 3 lines at a line height of 40 need 3 × 40 + 5
	 * = 125. A parent height of 100 grows it to 125, a height of 200 shrinks it (200 - 125 = 75,
	 * over 50), and a height of 150 returns -1.
	 */
	private int checkTextHeight(int viewHeight,int textHeight,char[] textCharArray){
		int lineCount = 0;
		float drawedWidth = 0;
		
		for(int i = 0;i < textCharArray.length;i++){
			//以当前的画笔测量出绘制完参数字符所占的宽度
			float charWidth = paint.measureText(textCharArray,i,1);
			if(textCharArray[i] == '\n'){
				lineCount ++;
            	drawedWidth = 0;
            	continue;
            }
			if((textShowWidth - drawedWidth) < charWidth){
				 lineCount ++;
                 drawedWidth = 0;
            }
			drawedWidth += charWidth;
		}
		int txtHeight = (lineCount + 1) * this.getLineHeight() + 5;
		int returnHeight = -1;
		//当控件高度不够填充字符是，将控件高度设置为所需高度
		if(viewHeight < txtHeight){
			returnHeight = txtHeight;
		}else if((viewHeight - txtHeight) > 50){
			returnHeight = txtHeight;
		}
		return returnHeight;
	}

}
