/*
 * Shows a vertically scrolling list of children. Android's ScrollView takes one direct child, so
 * show() wraps all children in a new vertical LinearLayout. close() empties that layout and then
 * removes it. show() should not run again before close(), or a second direct child would be added.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class ScrollView extends BaseView{

	private String scroll;
	
	public ScrollView(Context context) {
		super(context);
		view = new android.widget.ScrollView(context);
		view.setId(viewIdCounter);
	}
	
	@Override
	public void show() {
		super.show();
		android.widget.ScrollView s = (android.widget.ScrollView) view;
		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.VERTICAL);
		s.addView(l);
		s.scrollTo(0, 0); 
		// Only the value "no" hides the vertical scrollbar.
		if(scroll != null && scroll.equals("no")) {
			s.setVerticalScrollBarEnabled(false);
		}
		
		if(children == null) {
			return;
		}
		for (BaseView child : children) {
			l.addView(child.view);
			child.show();
		}
		
	}

	@Override
	public void close() {
		android.widget.ScrollView s = (android.widget.ScrollView) view;
		if(children != null) {
			for (BaseView child : children) {
				child.close();
			}
		}
		super.close();
		// The wrapper layout is the ScrollView's first child. It is null when show() never ran.
		LinearLayout l = (LinearLayout) s.getChildAt(0);
		if(l != null) {
			l.removeAllViews();
		}
		s.removeAllViews();
	}

}
