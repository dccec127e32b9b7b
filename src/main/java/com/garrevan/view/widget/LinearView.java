/*
 * Lays out its children in a LinearLayout. show() sets the orientation, gravity and an optional
 * fixed height, then attaches and shows each child in order. close() closes each child before the
 * base close and before the layout is cleared.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garrevan.view.core.DeviceViewManager;

public class LinearView extends BaseView {
	private String direction = null;
	private String scroll = "true";

	public LinearView(Context context) {
		super(context);
		view = new LinearLayout(context);
		view.setId(viewIdCounter);
	}
	
	public String getScroll() {
		return scroll;
	}

	@Override
	public void show() {
		super.show();
		// With scroll false, the height is fixed to the screen height minus the status bar; this
		// only happens when layout params already exist.
		if(scroll.equals("false")){
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if(params!=null){
				params.height = DeviceViewManager.getScreenHeight()-DeviceViewManager.getStatusBarHeight();
			}
		}
		LinearLayout ly = (LinearLayout) view;
		// Null or "v" gives vertical; any other direction gives horizontal.
		if (direction != null && !direction.equals("v")) {
			ly.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			ly.setOrientation(LinearLayout.VERTICAL);
		}
		if(gravity!=null){
			int g = 0;
			// Here hcenter is checked only when no plain center matched, so "center hcenter" gives
			// just CENTER.
			if(gravity.replace("hcenter", "").replace("vcenter", "").contains("center")){
				g |= Gravity.CENTER;
			}else if(gravity.contains("hcenter")){
				g |= Gravity.CENTER_HORIZONTAL;
			}
			if(gravity.contains("vcenter")){
				g |= Gravity.CENTER_VERTICAL;
			}
			if(gravity.contains("bottom")){
				g |= Gravity.BOTTOM;
			}
			if(gravity.contains("top")){
				g |= Gravity.TOP;
			}
			if(gravity.contains("left")){
				g |= Gravity.LEFT;
			}
			if(gravity.contains("right")){
				g |= Gravity.RIGHT;
			}
			if(g != 0){
				ly.setGravity(g);
			}
		}
		if (children != null) {
			for (BaseView subview : children) {
				subview.setHasFit(hasFit);
				ViewGroup parent = (ViewGroup)subview.view.getParent();
				// A child must first be detached from any earlier parent, since addView throws
				// IllegalStateException for a view that already has one.
				if(parent!=null){
					parent.removeView(subview.view);
				}
				ly.addView(subview.view);
				subview.show();
			}
		}
	}
	
	@Override
	public void close(){
		LinearLayout ly = (LinearLayout) view;
		if(children!=null){
			for (BaseView subview : children) {
				subview.close();
			}
		}
		// Children are closed before the base close and before their views are removed from the
		// layout.
		super.close();
		ly.removeAllViews();
	}
}
