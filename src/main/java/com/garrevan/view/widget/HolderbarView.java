/*
 * Wraps a HolderBar and forwards attribute values to it. Numeric value, max and min are parsed as
 * floats, images are loaded with loadImg and handed to the bar, and each change ends with
 * refreshView().
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.garrevan.view.custom.HolderBar;

public class HolderbarView extends BaseView{
	private String showBubble;
	private String bubbleImg;

	public HolderbarView(Context context) {
		super(context);
		view = new HolderBar(context);
		view.setId(viewIdCounter);
	}

	public void setValue(String value,boolean isShow) {
		super.setValue(value, isShow);
		// Empty values are skipped; non-numeric text makes Float.parseFloat throw
		// NumberFormatException.
		if(!TextUtils.isEmpty(value)){
			HolderBar holderBar = (HolderBar)view;
			holderBar.setCurrData(Float.parseFloat(value));
			holderBar.refreshView();
		}
	}
	
	public void setColor(String color,boolean isShow) {
		// The base receives null instead of the colour, and only the bar is given the colour.
		super.setColor(null, isShow);
		HolderBar holderBar = (HolderBar)view;
		holderBar.setColor(color);
		holderBar.refreshView();
	}
	
	@Override
	public void show(){
		String tmpBkImg = bkImg;
		// bkImg is hidden from super.show() and restored right after it, so the image goes to the
		// bar through setDrawable rather than through the base class.
		bkImg = null;
		super.show();
		bkImg = tmpBkImg;
		HolderBar sb = (HolderBar)view;
		if(!TextUtils.isEmpty(bkImg)){
			Drawable img = loadImg(bkImg);
			if(img!=null){
				sb.setDrawable(img);
			}
		}
		if(!TextUtils.isEmpty(bubbleImg)){
			Drawable img = loadImg(bubbleImg);
			if(img!=null){
				sb.setBubbleDrawable(img);
			}
		}
		if(!TextUtils.isEmpty(max)){
			sb.setMax(Float.parseFloat(max));
		}
		if(!TextUtils.isEmpty(min)){
			sb.setMin(Float.parseFloat(min));
		}
		if(!TextUtils.isEmpty(color)){
			sb.setColor(color);
		}
		if(!TextUtils.isEmpty(value)){
			sb.setCurrData(Float.parseFloat(value));
		}
		if(!TextUtils.isEmpty(showBubble)){
			// Boolean.parseBoolean treats any text other than true, ignoring case, as false.
			sb.setShowBubble(Boolean.parseBoolean(showBubble));
		}
		sb.refreshView();
	}
}
