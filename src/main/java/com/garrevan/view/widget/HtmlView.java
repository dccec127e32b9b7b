package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * Plain TextView driven by string attributes. A colour that Color.parseColor cannot read throws
 * IllegalArgumentException.
 */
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
		ev.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.size);
	}
	
	public void setColor(String color,boolean isShow) {
		super.setColor(color, isShow);
		android.widget.TextView ev = (android.widget.TextView) view;
		ev.setTextColor(Color.parseColor(color));
	}
	
	public void setStyle(String style,boolean isShow) {
		super.setStyle(style, isShow);
		android.widget.TextView ev = (android.widget.TextView) view;
		TextPaint tp = ev.getPaint();
		// Only "bold" changes the paint; any other style leaves it as it was. A null style throws
		// here.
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
		// -100000 marks a size that was never set.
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
		// Each matching keyword replaces the previous gravity instead of combining with it, so the
		// last match wins. "hcenter" and "vcenter" also contain "center", so both branches run for
		// them.
		if(gravity!=null){
			if(gravity.contains("center")){
				ev.setGravity(Gravity.CENTER);
			}
			if(gravity.contains("hcenter")){
				ev.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			if(gravity.contains("vcenter")){
				ev.setGravity(Gravity.CENTER_VERTICAL);
			}
			if(gravity.contains("bottom")){
				ev.setGravity(Gravity.BOTTOM);
			}
			if(gravity.contains("top")){
				ev.setGravity(Gravity.TOP);
			}
			if(gravity.contains("left")){
				ev.setGravity(Gravity.LEFT);
			}
			if(gravity.contains("right")){
				ev.setGravity(Gravity.RIGHT);
			}
		}
	}
}
