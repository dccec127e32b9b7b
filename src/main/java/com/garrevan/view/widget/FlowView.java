/*
 * Lays out its children in a LinearLayout, vertically unless direction is set to something other
 * than "v". It combines gravity keywords into one flag set. Each child is added and shown in list
 * order after inheriting hasFit. close() closes the children, then this view, then empties the
 * layout.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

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
			int g = 0;
			// A plain "center" counts only once "hcenter" and "vcenter" are removed. Example:
			// "center" gives CENTER, while "hcenter|vcenter" gives CENTER_HORIZONTAL plus
			// CENTER_VERTICAL.
			if (gravity.replace("hcenter", "").replace("vcenter", "").contains("center")) {
				g |= Gravity.CENTER;
			}else if(gravity.contains("hcenter")){
				g |= Gravity.CENTER_HORIZONTAL;
			}
			if (gravity.contains("vcenter")) {
				g |= Gravity.CENTER_VERTICAL;
			}
			if (gravity.contains("bottom")) {
				g |= Gravity.BOTTOM;
			}
			if (gravity.contains("top")) {
				g |= Gravity.TOP;
			}
			if (gravity.contains("left")) {
				g |= Gravity.LEFT;
			}
			if (gravity.contains("right")) {
				g |= Gravity.RIGHT;
			}
			// When no keyword matched, the layout keeps its existing gravity.
			if (g != 0) {
				layout.setGravity(g);
			}
		}
		if (children!=null) {
			for (BaseView baseView : children) {
				// hasFit is passed down before show(), so the child can use it while showing.
				baseView.setHasFit(hasFit);
				layout.addView(baseView.view);
				baseView.show();
			}
		}
	}
	
	@Override
	public void close() {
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
