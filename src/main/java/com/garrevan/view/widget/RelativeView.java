/*
 * Hosts child views in a RelativeLayout. show() turns gravity keywords into Gravity flags, then
 * adds each child's view before calling that child's show(). close() closes the children first,
 * then the base, then detaches the child views.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;

public class RelativeView extends BaseView{

	public RelativeView(Context context) {
		super(context);
		view = new RelativeLayout(context);
		view.setId(viewIdCounter);
	}
	
	@Override
	public void show() {
		super.show();
		RelativeLayout l = (RelativeLayout) view;
		// Keywords are matched as substrings, so "hcenter|bottom" sets CENTER_HORIZONTAL and
		// BOTTOM, and plain "center" sets CENTER.
		if(gravity != null){
			// "hcenter" and "vcenter" are removed before testing for full "center"; flags are
			// OR-ed with what is already set.
			if(gravity.replace("hcenter", "").replace("vcenter", "").contains("center")){
				l.setGravity(l.getGravity()|Gravity.CENTER);
			}
			if(gravity.contains("hcenter")){
				l.setGravity(l.getGravity()|Gravity.CENTER_HORIZONTAL);
			}
			if(gravity.contains("vcenter")){
				l.setGravity(l.getGravity()|Gravity.CENTER_VERTICAL);
			}
			if(gravity.contains("bottom")){
				l.setGravity(l.getGravity()|Gravity.BOTTOM);
			}
			if(gravity.contains("top")){
				l.setGravity(l.getGravity()|Gravity.TOP);
			}
			if(gravity.contains("left")){
				l.setGravity(l.getGravity()|Gravity.LEFT);
			}
			if(gravity.contains("right")){
				l.setGravity(l.getGravity()|Gravity.RIGHT);
			}
		}
		if(children == null) {
			return;
		}
		// Each child's view must be attached before the child's show() runs.
		for (BaseView child : children) {
			l.addView(child.view);
			child.show();
		}
	}

	@Override
	public void close() {
		RelativeLayout l = (RelativeLayout) view;
		if(children != null) {
			for (BaseView child : children) {
				child.close();
			}
		}
		super.close();
		l.removeAllViews();
	}

}
