package com.garrevan.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Linear container; "v" or no direction is vertical, anything else horizontal.
 */
public class FlowView extends BaseView {
	private String direction=null;

	public FlowView(Context context) {
		super(context);
		view = new LinearLayout(context);
		view.setId(viewIdCounter);
	}
	
	@Override
	public void show() {
		super.show();
		LinearLayout layout = (LinearLayout)view;
		if (direction==null || direction.equals("v")) {
			layout.setOrientation(LinearLayout.VERTICAL);
		}else{
			layout.setOrientation(LinearLayout.HORIZONTAL);
		}
		// 绑定位置
		if (gravity != null) {
			if (gravity.contains("center")) {
				layout.setGravity(Gravity.CENTER);
			}else if(gravity.contains("hcenter")){
				layout.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			if (gravity.contains("vcenter")) {
				layout.setGravity(Gravity.CENTER_VERTICAL);
			}
			if (gravity.contains("bottom")) {
				layout.setGravity(Gravity.BOTTOM);
			}
			if (gravity.contains("top")) {
				layout.setGravity(Gravity.TOP);
			}
			if (gravity.contains("left")) {
				layout.setGravity(Gravity.LEFT);
			}
			if (gravity.contains("right")) {
				layout.setGravity(Gravity.RIGHT);
			}
		}
		if (children!=null) {
			for (BaseView baseView : children) {
				// Children take this view's hasFit before they are shown.
				baseView.setHasFit(hasFit);
				layout.addView(baseView.view);
				baseView.show();
			}
		}
	}
	
	@Override
	public void close() {
		// Children are closed before their views are removed from the layout.
		LinearLayout layout = (LinearLayout)view;		
		if (children!=null) {
			for (BaseView baseView : children) {
				baseView.close();
			}
		}
		super.close();
		layout.removeAllViews();
	}
}
