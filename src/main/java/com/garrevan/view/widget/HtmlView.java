/*
 * Shows text in a plain TextView. Text, pixel size, colour, bold style and a gravity string are
 * applied by the setters as they change, and again by show() from the stored base fields.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;

public class HtmlView extends BaseView {
	private String style = null;

	public HtmlView(Context context) {
		super(context);
		view = new android.widget.TextView(context);
		view.setId(viewIdCounter);
	}
	

	public void setText(String text,boolean isShow) {
		super.setText(text, isShow);
		android.widget.TextView ev = (android.widget.TextView) view;
		ev.setText(text);
	}
	
	public void setSize(String size,boolean isShow) {
		super.setSize(size, isShow);
		android.widget.TextView ev = (android.widget.TextView) view;
		// Uses this.size, the number the base setter stored, rather than the size string, in pixel
		// units.
		ev.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.size);
	}
	
	public void setColor(String color,boolean isShow) {
		super.setColor(color, isShow);
		android.widget.TextView ev = (android.widget.TextView) view;
		// Color.parseColor throws IllegalArgumentException for colour text it cannot parse.
		ev.setTextColor(Color.parseColor(color));
	}
	
	public void setStyle(String style,boolean isShow) {
		super.setStyle(style, isShow);
		android.widget.TextView ev = (android.widget.TextView) view;
		TextPaint tp = ev.getPaint();
		// Only bold is handled, and a later style never turns it back off.
		if(style.equals("bold")){
			tp.setFakeBoldText(true);
		}
	}

	@Override
	public void show() {
		super.show();
		android.widget.TextView ev = (android.widget.TextView) view;
		ev.setIncludeFontPadding(false);
		if (text != null) {
			ev.setText(text);
		}
		// The size is applied only when it differs from -100000.
		if(size!=-100000){
			ev.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
		}
		if (color != null) {
			ev.setTextColor(Color.parseColor(color));
		}
		if(style!=null){
			TextPaint tp = ev.getPaint();
			if(style.equals("bold")){
				tp.setFakeBoldText(true);
			}
		}
		// The matching keywords are combined. "hcenter" and "vcenter" are removed before testing
		// for full "center".
		if(gravity!=null){
			// For example, "hcenter|bottom" contains no plain center once hcenter is removed, so g
			// becomes CENTER_HORIZONTAL | BOTTOM, while "center" alone gives CENTER.
			int g = 0;
			if(gravity.replace("hcenter", "").replace("vcenter", "").contains("center")){
				g |= Gravity.CENTER;
			}
			if(gravity.contains("hcenter")){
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
			// A gravity string with no known keyword leaves the view's gravity unchanged.
			if(g != 0){
				ev.setGravity(g);
			}
		}
	}
}
