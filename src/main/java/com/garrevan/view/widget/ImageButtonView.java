/*
 * Shows an ImageButton whose clickability and image come from stored attributes when show() runs.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.widget.ImageButton;

public class ImageButtonView extends BaseView {
	private String clickable = "true";
	
	public ImageButtonView(Context context) {
		super(context);
		view = new ImageButton(context);
		view.setId(viewIdCounter);
	}

	@Override
	public void show(){
		super.show();
		ImageButton button = (ImageButton) view;
		// Only the exact text true keeps it clickable; any other value, including True, disables
		// it.
		if(clickable.equals("true")){
			button.setClickable(true);
		}else{
			button.setClickable(false);
		}
		if(img!=null){
			button.setImageDrawable(loadImg(img));
		}
	}
}
