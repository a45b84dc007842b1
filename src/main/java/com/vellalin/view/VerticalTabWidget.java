/*
 * A TabWidget that stacks its tabs vertically.
 */
package com.vellalin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabWidget;

/**
 * <p>
 * 继承 TabWidget，把布局方向设为垂直，并重新定义添加的 Tab 的布局参数
 * </p>
 */
public class VerticalTabWidget extends TabWidget {

  public VerticalTabWidget(Context context, AttributeSet attrs) {
    super(context, attrs);

    setOrientation(LinearLayout.VERTICAL);

  }

  /**
   * @see android.widget.TabWidget#addView(android.view.View)
   */
  @Override
  public void addView(View child) {
    // Every tab added through this method gets the full width and a fixed height of 100 pixels,
    // replacing any layout params the caller set.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.FILL_PARENT, 100);
    child.setLayoutParams(lp);
    super.addView(child);
  }

}
