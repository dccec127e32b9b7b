package com.garrevan.lib.core;

import android.view.View;

/**
 * Lets callers bind controls inside an inflated popup layout.
 */
public interface IPopupwindow {
	/**
	 * 通过contentView查找要显示的控件并进行相应的事件处理
	 * 
	 * @param contentView
	 *            Content view
	 */
	void initContentView(View contentView);
}
