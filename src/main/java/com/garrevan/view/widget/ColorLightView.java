/*
 * Wraps a ColorLightCircle colour picker as a page widget and combines the chosen colour with a
 * 0–100 brightness into one RGB value. The widget registers itself as the circle's listener in
 * show(), and every colour change or value change recomputes colorValue through sendColor().
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.garrevan.base.util.Log;
import com.garrevan.view.custom.ColorLightCircle;

/**
 * 彩色灯带组件
 */
public class ColorLightView extends BaseView implements ColorLightCircle.OnColorChangedListener {

	private int progress = 100; // 亮度 0-100
	private int colorValue = 0x00FFFFFF; //颜色值24位
    private int color = 0xFFFFFFFF;
    /** 组件半径 */
	private String radius = null;
	/** 灯带半径 */
    private String circleWidth = null;
	/** 指针半径 */
    private String pointerRadius = null;

	public ColorLightView(Context context) {
		super(context);
		view = new ColorLightCircle(context);
		view.setId(viewIdCounter);
	}

	@Override
	public void setValue(String value, boolean isTemp) {
		super.setValue(value, isTemp);
		if(!TextUtils.isEmpty(value)){
			// Values outside 0–100 are dropped after the base class has seen them; for example,
			// 150 leaves brightness unchanged. Non-numeric text makes Integer.parseInt throw.
			if(Integer.parseInt(value) < 0 || Integer.parseInt(value) > 100) {
				return;
			}
			progress = Integer.parseInt(value);
			sendColor();
		}
	}
	
	@Override
	public void show(){
		super.show();
		
		ColorLightCircle colorLightCircle = (ColorLightCircle) view;
		// Because the listener is registered here, colour callbacks arrive only after show().
		colorLightCircle.setmListener(this);
		if(!TextUtils.isEmpty(radius)){
			colorLightCircle.setmRadius(Float.parseFloat(radius));
		}
		if(!TextUtils.isEmpty(circleWidth)){
			// radius and pointerRadius are parsed as floats and circleWidth as an int, and none of
			// them is scaled.
			colorLightCircle.setmCircleWidth(Integer.parseInt(circleWidth));
		}
		if(!TextUtils.isEmpty(pointerRadius)){
			colorLightCircle.setmThumbRadius(Float.parseFloat(pointerRadius));
		}
		colorLightCircle.refreshView();
	}
	
	@Override
	public void colorChanged(int color) {
		this.color = color;
		sendColor();
	}

	@Override
	public void colorDone(int color) {
		
	}
	
    private void sendColor() {
        // The alpha byte is masked off, the colour is converted to HSV, and its value is replaced
        // by the brightness. So 0xFFFF0000 at progress 50 keeps red's hue and full saturation at
        // half value, and HSVToColor returns it opaque again.
        int c = color & 0x00FFFFFF;
        float [] hsv = new float[] {0, 0, 1};
        Color.colorToHSV(c, hsv);
        hsv[2] = (float)progress / 100;
        colorValue = Color.HSVToColor(hsv);

        Log.i("ColorLightView", "----colorValue & 0x00FFFFFF----:"+(colorValue & 0x00FFFFFF));
    }
}
