/*
 * Shows or hides the floating toolbar for the given context.
 */
package com.vellalin.appserver;

import android.content.Context;

/**
 * 蘑菇SDK悬浮工具条接口
 */
public interface MGToolbarInterface {

	public void mgShowToolbar(Context context);

	public void mgHideToolbar(Context context);
}
