/*
 * A container widget backed by a RelativeLayout. show() lays out the block, then attaches and
 * shows each child in order. close() closes the children first and then empties the layout.
 */
package com.garrevan.lib.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class BlockView extends BaseView {
	private String focusable;
	
	
	public BlockView(Context context) {
		super(context);
		view = new RelativeLayout(context);
		view.setId(idCounter);
	}
	
	public void show() {
		super.show();

		RelativeLayout layout = (RelativeLayout) view;
		if ("true".equals(focusable)) {
			layout.setFocusable(true);
			layout.setFocusableInTouchMode(true);
		}
		
		if (children != null) {

			for (BaseView view : children) {
				// Children take the block's hasFit after its layout, so a fitted block stops its
				// children fitting horizontally again.
				view.setHasFit(hasFit);
				ViewGroup p = (ViewGroup) view.view.getParent();
				if (p != null) {
					// A view can have only one parent. It is detached first so addView does not
					// throw.
					p.removeView(view.view);}
				layout.addView(view.view);
				view.show();
			}
		}
	}

	public void close() {
		RelativeLayout layout = (RelativeLayout) view;
		
		if (children != null) {
			for(BaseView v:children){
				v.close();
			}
		}
		super.close();
		layout.removeAllViews();
	}

}
