/*
 * Shows a ColorLightCircle colour wheel and combines the hue the user picks with a brightness
 * percentage. show() registers this view as the wheel's listener and sets its size attributes.
 * colorChanged stores the picked colour and setValue stores the brightness from 0 to 100; both
 * then rebuild colorValue through sendColor.
 */
package com.garrevan.lib.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.garrevan.lib.util.Log;
import com.garrevan.lib.widget.custom.ColorLightCircle;

public class ColorLightView extends BaseView implements ColorLightCircle.OnColorChangedListener{

	private String radius;
	private String circleWidth;
	private String pointerRadius;
	private int progress = 100;
	private int colorValue = 0XFFFFFF;
	private int color = 0XFFFFFFFF;

	public ColorLightView(Context context) {
		super(context);
		view = new ColorLightCircle(context);
		view.setId(id_2);
	}

	@Override
	public void setValue(String value, boolean tmp) {
		super.setValue(value, tmp);
		if (!TextUtils.isEmpty(value)) {
			// Values outside 0..100 are ignored and progress is unchanged; non-numeric text makes
			// parseInt throw.
			if (Integer.parseInt(value) < 0 || Integer.parseInt(value) > 100) {
				return;
			}
			progress = Integer.parseInt(value);
			sendColor();
		}

	}

	@Override
	public void show() {
		super.show();
		ColorLightCircle colorLight = (ColorLightCircle) view;
		colorLight.setmListener(this);
		if (!TextUtils.isEmpty(radius)) {
			colorLight.setmRadius(Float.parseFloat(radius));
		}
		if (!TextUtils.isEmpty(circleWidth)) {
			colorLight.setmCircleWidth(Integer.parseInt(circleWidth));
		}
		if (!TextUtils.isEmpty(pointerRadius)) {
			colorLight.setmThumbRadius(Float.parseFloat(pointerRadius));
		}
		colorLight.refreshView();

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
		// Alpha is dropped and the HSV brightness is replaced by progress/100. For example,
		// progress 50 gives a brightness of 0.5 whatever the picked colour.
		int realColor = color & 0x00FFFFFF;
		float[] colorHsv = { 0, 0, 1.0f };
		Color.colorToHSV(realColor, colorHsv);
		colorHsv[2] = (float) progress / 100;
		colorValue = Color.HSVToColor(colorHsv);
		Log.i("ccj", "----colorValue & 0x00FFFFFF----:" + (colorValue & 0x00FFFFFF));
	}

}
