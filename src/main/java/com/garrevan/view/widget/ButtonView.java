/*
 * Button widget whose text, text size, colour, clickability and gravity are applied in show after
 * the base layout and styling. Its setters also update the live Button right away, and images are
 * used as the background. Gravity names found in the attribute string are OR-ed onto the button's
 * current gravity.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.garrevan.base.util.Util;
import com.garrevan.view.custom.MyButton;
import com.garrevan.view.util.ParserUtil;

/**
 * 按钮控件
 *
 */
public class ButtonView extends BaseView {
	
	private String clickable = "true"; //可以点击，为特殊显示
	
	public ButtonView(Context context) {
		super(context);
		view = new MyButton(context, null);
		view.setId(viewIdCounter);
	}
	
	@Override
	public View updateView(View view){
		// A null replacement becomes a plain Button, so the Button casts in show and in the
		// setters still hold.
		if(view == null){
			view = new Button(context);
		}
		return super.updateView(view);
	}
	
	/**
	 * 按钮图片作为背景设置
	 */
	@Override
	public void setImg(String bkImg, boolean isTemp){
		setBkImg(bkImg, isTemp);
	}
	
	/**
	 * 按钮需要重新设置，同上面方法
	 */
	@Override
	public void setText(String text, boolean isTemp){
		String parserString = Util.getParserString(text);
		super.setText(parserString, isTemp);
		((Button) view).setText(parserString);
	}
	
	/** 设置文字大小 */
	@Override
	public void setSize(String sizeString, boolean isTemp){
		// The stored size uses scaleSize, while the size applied here is scaled with scaleHeight,
		// so the two can differ.
		super.setSize(sizeString, isTemp);
		((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,
				xmlContainer.scaleHeight(sizeString));
	}
	
	/** 设置文字颜色 */
	@Override
	public void setColor(String colorString, boolean isTemp) {
		super.setColor(colorString, isTemp);
		((Button) view).setTextColor(Color.parseColor(colorString));
	}
	
	@Override
	public void show(){
		super.show();
		Button button = (Button) view;
		if (text != null){
			// The text is evaluated as an expression on each show, and the stored expression is
			// left unchanged.
			button.setText(ParserUtil.calcExpress(xmlContainer, text, 0, null));
		}

		if (size != -100000) {
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		if(color != null){
			button.setTextColor(Color.parseColor(color));
		}
		if(clickable.equals("true")){
			button.setClickable(true);
		}else{
			button.setClickable(false);
		}
		// Gravity flags are combined with OR. "hcenter" and "vcenter" are removed before testing
		// for full "center".
		if(gravity != null){
			// Example: "hcenter|bottom" is reduced to "|bottom", which has no "center", so only
			// CENTER_HORIZONTAL and BOTTOM are added. Flags are never cleared, so repeated shows
			// only add more.
			if(gravity.replace("hcenter", "").replace("vcenter", "").contains("center"))
				button.setGravity(button.getGravity() | Gravity.CENTER);
			if(gravity.contains("hcenter"))
				button.setGravity(button.getGravity() | Gravity.CENTER_HORIZONTAL);
			if(gravity.contains("vcenter"))
				button.setGravity(button.getGravity() | Gravity.CENTER_VERTICAL);
			if(gravity.contains("bottom"))
				button.setGravity(button.getGravity() | Gravity.BOTTOM);
			if(gravity.contains("top"))
				button.setGravity(button.getGravity() | Gravity.TOP);
			if(gravity.contains("left"))
				button.setGravity(button.getGravity() | Gravity.LEFT);
			if(gravity.contains("right"))
				button.setGravity(button.getGravity() | Gravity.RIGHT);
		}
	}

}
