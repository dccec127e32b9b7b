/*
 * Adapts a CircleWave custom view to string attributes. Setters pass integer values to the wave as
 * they arrive. show() first sizes the wave from w and h through init, then applies max, min,
 * color, speed, border, progress and background, copies value into operaValue and redraws.
 * getValue returns operaValue.
 */
package com.garrevan.lib.widget;

import android.content.Context;
import android.text.TextUtils;

import com.garrevan.lib.util.Util;
import com.garrevan.lib.widget.custom.CircleWave;

public class CircleWaveView extends BaseView {

	private String speed;
	private String borderWidth;
	private String borderColor;


	public CircleWaveView(Context context) {
		super(context);
		view = new CircleWave(context);
		view.setId(id_2);
	}

	@Override
	public void setValue(String value, boolean tmp) {
		super.setValue(value, tmp);
		// Util.isDigit guards the parse, so non-numeric text is never passed to the wave as
		// progress.
		if(Util.isDigit(value)) {
			((CircleWave)view).setProgress(Integer.parseInt(value));
			((CircleWave)view).refreshView();
		}
	}
	
	public void setSpeed(String speed, boolean tmp) {
		// The speed is applied only when tmp is false; Integer.parseInt throws on null or
		// non-numeric text.
		if (!tmp) {
			this.speed = speed;
			((CircleWave) view).setSpeed(Integer.parseInt(speed));
		}
		
	}
	@Override
	public void setMin(String min, boolean tmp) {
		super.setMin(min, tmp);
		if(Util.isDigit(min)) {
			((CircleWave)view).setMin(Integer.parseInt(min));
		}
	}
	@Override
	public void setMax(String max, boolean tmp) {
		super.setMax(max, tmp);
		if(Util.isDigit(max)) {
			((CircleWave)view).setMax(Integer.parseInt(max));
		}
	}

	@Override
	public void setColor(String color, boolean tmp) {
		super.setColor(color, tmp);
		if (!TextUtils.isEmpty(color)) {
			((CircleWave)view).setColor(color);
		}
	}

	@Override
	public String getValue() {
		return operaValue;
	}

	@Override
	public void show() {
		super.show();
		CircleWave circleWave = (CircleWave) view;
		// init runs first with the size rounded from w and h, and the attributes below are applied
		// on top of it.
		circleWave.init(Util.getRound(w), Util.getRound(h));
		if(!TextUtils.isEmpty(max)) {
			circleWave.setMax(Integer.parseInt(max));
		}
		if(!TextUtils.isEmpty(min)) {
			circleWave.setMin(Integer.parseInt(min));
		}
		if(!TextUtils.isEmpty(color)) {
			circleWave.setColor(color);
		}
		if(!TextUtils.isEmpty(speed)) {
			circleWave.setSpeed(Integer.parseInt(speed));
		}
		if(!TextUtils.isEmpty(borderWidth)) {
			circleWave.setBorderMargin((int)xmlContainer.getValue(borderWidth));
		}
		if(!TextUtils.isEmpty(borderColor)) {
			circleWave.setBorderColor(borderColor);
		}
		// Progress is checked with isDigit rather than isEmpty, so non-numeric values are skipped.
		if(Util.isDigit(value)) {
			circleWave.setProgress(Integer.parseInt(value));
		}
		if(!TextUtils.isEmpty(bkImg)) {
			circleWave.setDrawable(loadImg(bkImg));
		}
		// operaValue is what getValue reports.
		operaValue = value;
		circleWave.refreshView();

	}
}
