/*
 * Shows child widgets in a vertically scrolling container. show() creates a vertical LinearLayout
 * as the scroll view's single child and places the children inside it. close() closes the children
 * and this view, then empties that inner layout and removes it.
 */
package com.garrevan.lib.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class ScrollView extends BaseView {
	private String scroll;
	public ScrollView(Context context) {
		super(context);
		view=new android.widget.ScrollView(context);
		view.setId(BaseView.id_2);
	}
	@Override
	public void show() {
		super.show();
		android.widget.ScrollView layout=((android.widget.ScrollView)view);
		LinearLayout linear=new LinearLayout(context);
		linear.setOrientation(LinearLayout.VERTICAL);
		layout.addView(linear);
		// Only "no" hides the vertical scrollbar; other values keep the default.
		if(scroll!=null&&scroll.equals("no")){
			layout.setVerticalScrollBarEnabled(false);
		}
        if(children!=null){   
            for(BaseView base:children){ 
            	// Children go into the inner layout, not the scroll view, and each is attached
            	// before its show() runs.
            	linear.addView(base.view);
    			base.show();
			}			  		    		
        }  
	}
	
	@Override
	public void close() {
		android.widget.ScrollView layout=((android.widget.ScrollView)view);
		for(BaseView base:children){
			base.close();
		}
		super.close();
		// The inner layout is the scroll view's first child, as added in show(); it is null when
		// show() has not added one.
		LinearLayout linear=(LinearLayout) layout.getChildAt(0);
		if(linear!=null){
			linear.removeAllViews();
		}
		layout.removeAllViews();
	}
}
