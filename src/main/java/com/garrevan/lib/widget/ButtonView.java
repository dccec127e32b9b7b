/*
 * A button widget. show() runs the base setup, then sets the text (evaluated through
 * ParserUtil.calcExpress), pixel text size, text colour, clickability and gravity keywords. The
 * text, size and colour setters update the button at once and keep the base rule that dynamic
 * changes are not stored.
 */
package com.garrevan.lib.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.garrevan.lib.util.ParserUtil;
import com.garrevan.lib.util.Util;
import com.garrevan.lib.widget.custom.MyButton;

public class ButtonView extends BaseView {
	private String clickable = "true";

	public ButtonView(Context context) {
		super(context);
		view = new MyButton(context,null);
		view.setId(idCounter);
	}
	
	
	@Override
	public View updateView(View viewUpdate) {
		// A null view is replaced with a new plain Button.
		return super.updateView(viewUpdate ==null? new Button(context):viewUpdate);
	}
	
	/**
	 * An image on a button is set as its background.
	 */
	public void setImg(String bkImg,boolean dynamic) {
		this.setBkImg(bkImg, dynamic);
	}

	/**
	 * The parsed text is shown as is, while show() evaluates the stored text through calcExpress.
	 */
	public void setText(String text,boolean dynamic){
		text = Util.getParserString(text);
		super.setText(text, dynamic);
		((Button)view).setText(text);
	}

	
	public void setSize(String size,boolean dynamic){
		// The base stores getValue(size), but the button gets getHeight(size) as pixels. show()
		// uses the stored value.
		super.setSize(size, dynamic);		
		((Button)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, xmlContainer.getHeight(size));
	}
	
	
	public void setColor(String color,boolean dynamic){
		super.setColor(color, dynamic);
			((Button)view).setTextColor(Color.parseColor(color));
	}
	
	public void show() {
		super.show();

		Button button = (Button) view;
		if (text != null) {
			button.setText(ParserUtil.calcExpress(xmlContainer, text, 0,null));
		}
		if (size != -100000) {
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		if (color != null) {
			button.setTextColor(Color.parseColor(color));
		}

		// Any value other than "true" makes the button not clickable.
		if(clickable.equals("true")){
			button.setClickable(true);
		}else{
			button.setClickable(false);
		}
		
		if(gravity != null){
			// "hcenter" and "vcenter" are removed before testing for full "center", and the flags
			// are ORed onto the existing gravity.
			if(gravity.replace("hcenter", "").replace("vcenter", "").contains("center")){
				button.setGravity(button.getGravity() | Gravity.CENTER);
			}
			// Example: "hcenter|top" leaves "|top" after the removal, so there is no full CENTER;
			// CENTER_HORIZONTAL and then TOP are ORed in. Keywords are matched as substrings.
			if(gravity.contains("hcenter")){
				button.setGravity(button.getGravity() | Gravity.CENTER_HORIZONTAL);
			}
			if(gravity.contains("vcenter")){
				button.setGravity(button.getGravity() | Gravity.CENTER_VERTICAL);
			}
			if(gravity.contains("bottom")){
				button.setGravity(button.getGravity() | Gravity.BOTTOM);
			}
			if(gravity.contains("top")){
				button.setGravity(button.getGravity() | Gravity.TOP);
			}
			if(gravity.contains("left")){
				button.setGravity(button.getGravity() | Gravity.LEFT);
			}
			if(gravity.contains("right")){
				button.setGravity(button.getGravity() | Gravity.RIGHT);
			}
		}
	}
}
