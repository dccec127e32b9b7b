/*
 * Hosts child widgets in a RelativeLayout, turning a gravity keyword string into Gravity flags and
 * then attaching and showing each child. close() closes the children before this view and then
 * detaches their views.
 */
package com.garrevan.lib.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;

public class RelativeView extends BaseView {
	public RelativeView(Context context) {
		super(context);
		view=new RelativeLayout(context);
		view.setId(BaseView.id_2);
	}
	@Override
	public void show() {
		super.show();
		RelativeLayout layout=((RelativeLayout)view);
		// Keywords are matched anywhere in the string, and each match is OR'd into the layout's
		// current gravity; for example "hcenter|bottom" adds CENTER_HORIZONTAL and BOTTOM.
		if(gravity!=null){
			// contains() matches substrings, so "hcenter" and "vcenter" are removed before
			// testing for full "center".
			if(gravity.replace("hcenter","").replace("vcenter","").contains("center")){
				layout.setGravity(layout.getGravity()|Gravity.CENTER);
			}
			if(gravity.contains("hcenter")){
				layout.setGravity(layout.getGravity()|Gravity.CENTER_HORIZONTAL);
			}
			if(gravity.contains("vcenter")){
				layout.setGravity(layout.getGravity()|Gravity.CENTER_VERTICAL);
			}
			if(gravity.contains("bottom")){
				layout.setGravity(layout.getGravity()|Gravity.BOTTOM);
			}
			if(gravity.contains("top")){
				layout.setGravity(layout.getGravity()|Gravity.TOP);
			}
			if(gravity.contains("left")){
				layout.setGravity(layout.getGravity()|Gravity.LEFT);
			}
			if(gravity.contains("right")){
				layout.setGravity(layout.getGravity()|Gravity.RIGHT);
			}
				
		}
        if(children!=null){   
            for(BaseView base:children){ 
            	// The child's view is attached before its show() runs, so it is already in the
            	// layout while it sets itself up.
            	layout.addView(base.view);
    			base.show();
			}			  		    		
        }  
	}
	
	@Override
	public void close() {
		RelativeLayout layout=((RelativeLayout)view);
		// Children are closed first, then this view, and only then are their views removed from
		// the layout.
		for(BaseView base:children){
			base.close();
		}
		super.close();
		layout.removeAllViews();
	}
}
