/*
 * Stacks its children in a RelativeLayout. show() detaches each child from any previous parent,
 * adds it and shows it with the inherited hasFit. close() closes the children and empties the
 * layout.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class FrameView extends BaseView {

	public FrameView(Context context) {
		super(context);
		view = new RelativeLayout(context);
		view.setId(viewIdCounter);
	}
	
	public void show() {
		super.show();
		RelativeLayout layout = (RelativeLayout)view;
		if (children!=null) {
			for (BaseView baseView : children) {
				baseView.setHasFit(hasFit);
				// A view that still has a parent cannot be added elsewhere (addView throws
				// IllegalStateException), so it is removed first; this lets show() run again.
				ViewGroup viewGroup = (ViewGroup) baseView.view.getParent();
				if(viewGroup!=null){
					viewGroup.removeView(baseView.view);
				}
				layout.addView(baseView.view);
				baseView.show();
			}
		}
	}
	
	@Override
	public void close() {
		RelativeLayout layout = (RelativeLayout)view;
		if (children!=null) {
			for (BaseView baseView : children) {
				baseView.close();
			}
		}
		super.close();
		layout.removeAllViews();
	}
}
