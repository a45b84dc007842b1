/*
 * A ScrollView that notifies optional listeners after each draw and when a scroll leaves the view
 * at its top or bottom edge. Both listeners are set through setters and may stay null.
 */
package com.vellalin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 自定义ScrollView，提供滚动事件进行监听
 */
public class MgScrollView extends ScrollView {

  private OnDrawComplete dc;

  private OnScrollStateChanged sc;

  public interface OnDrawComplete {
    /**
     * 是否完全绘制
     */
    void onDrawFinished();
  }

  public interface OnScrollStateChanged {
    /**
     * 是否处于底部
     */
    void ScrollBottom();

    /**
     * 是否处于顶部
     */
    void ScrollTop();
  }

  public MgScrollView(Context context) {
    super(context);
  }

  public MgScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onDraw(Canvas c) {
    super.onDraw(c);
    // The draw listener is optional. It is called on every draw, not just once.
    if (dc != null) {
      dc.onDrawFinished();
    }
  }

  @Override
  public int computeVerticalScrollRange() {
    return super.computeVerticalScrollRange();
  }

  /**
   * 设置完成接口
   */
  public void setOnDrawComplete(OnDrawComplete _dc) {
    dc = _dc;
  }

  /**
   * 滚动状态改变接口
   */
  public void setOnScrollStateChanged(OnScrollStateChanged _sc) {
    sc = _sc;
  }

  @Override
  public void onScrollChanged(int x, int y, int oldX, int oldY) {
    // The bottom test runs first, so content shorter than the view reports bottom and never top.
    // For example, height 500, range 1200 and scrollY 700 give 1200 >= 1200, so bottom fires.
    // Either callback fires on every scroll event that ends at that edge.
    if (getScrollY() + getHeight() >= computeVerticalScrollRange()) {
      // The scroll-state listener is optional.
      if (sc != null) {
        sc.ScrollBottom();
      }
    } else if (getScrollY() <= 0) {
      if (sc != null) {
        sc.ScrollTop();
      }
    }
    super.onScrollChanged(x, y, oldX, oldY);
  }

}
