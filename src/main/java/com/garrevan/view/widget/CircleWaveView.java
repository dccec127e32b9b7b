/*
 * Wraps a CircleWave view as a page widget that shows an integer progress inside a circle. show()
 * sizes the wave from the widget's rounded width and height first, then applies range, colour,
 * speed, border and progress from the stored strings; the setters apply single changes between
 * shows.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.garrevan.base.util.Util;
import com.garrevan.view.custom.CircleWave;

/**
 * 圆形波浪组件
 */
public class CircleWaveView extends BaseView {
	/** 进度显示的动画，动画一次显示多少进度 */
	private String speed = null;	
	/** 边框宽度 */
	private String borderWidth = null;
	/** 边框颜色 */
	private String borderColor = null;
	
	public CircleWaveView(Context context) {
		super(context);
		view = new CircleWave(context);
		view.setId(viewIdCounter);
	}

	@Override
	public void setValue(String value, boolean isTemp) {
		super.setValue(value, isTemp);
		// Only a value accepted by Util.isDigit reaches the wave, though the base class receives
		// every value. operaValue is not updated here, so getValue() keeps the value from the last
		// show().
		if (Util.isDigit(value)) {
			((CircleWave) view).setProgress(Integer.parseInt(value));
			((CircleWave) view).refreshView();
		}
	}
	
	/**
	 * 设置进度动画速度
	 */
	public void setSpeed(String sp, boolean isTemp) {
		// A temporary speed is ignored entirely. A stored one is scaled through scaleSize like a
		// size and then applied.
		if(!isTemp) {
			speed = sp;
			((CircleWave) view).setSpeed((int) xmlContainer.scaleSize(sp));
		}
	}

	@Override
	public void setMin(String min, boolean isTemp) {
		super.setMin(min, isTemp);
		// The range setters use the same Util.isDigit check as setValue and do not redraw; the
		// next setValue or show() does.
		if(Util.isDigit(min)) {
			((CircleWave) view).setMin(Integer.parseInt(min));
		}
	}

	@Override
	public void setMax(String max, boolean isTemp) {
		super.setMax(max, isTemp);
		if(Util.isDigit(max)) {
			((CircleWave) view).setMax(Integer.parseInt(max));
		}
	}
	
	/**
	 * 设置进度显示的颜色
	 */
	@Override
	public void setColor(String color, boolean isTemp) {
		super.setColor(color, isTemp);
		if(!TextUtils.isEmpty(color)) {
			((CircleWave) view).setColor(color);
		}
	}

	/**
	 * 设置边框颜色
	 */
	public void setBorderColor(String bc, boolean isTemp) {
		if(!TextUtils.isEmpty(bc)) {
			((CircleWave) view).setBorderColor(bc);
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
		
		// init() runs before the other setters so that they act on a wave sized to w and h,
		// rounded by Util.getRound.
		int radius = Util.getRound(w); 
		circleWave.init(radius, Util.getRound(h));
		
		// Here max and min are only checked for emptiness, so they must be integer strings or
		// Integer.parseInt throws.
		if (!TextUtils.isEmpty(max)) {
			circleWave.setMax(Integer.parseInt(max));
		}
		if (!TextUtils.isEmpty(min)) {
			circleWave.setMin(Integer.parseInt(min));
		}
		if (!TextUtils.isEmpty(color)) {
			circleWave.setColor(color);
		}
		if (!TextUtils.isEmpty(speed)) {
			circleWave.setSpeed((int) xmlContainer.scaleSize(speed));
		}
		if (!TextUtils.isEmpty(borderWidth)) {
			circleWave.setBorderMargin((int) xmlContainer.scaleSize(borderWidth));
		}
		if (!TextUtils.isEmpty(borderColor)) {
			circleWave.setBorderColor(borderColor);
		}
		if (Util.isDigit(value)) {
			circleWave.setProgress(Integer.parseInt(value));
		}
		if(!TextUtils.isEmpty(bkImg)) {
			Drawable drawable = loadImg(bkImg);
			circleWave.setDrawable(drawable);
		}
		// Because getValue() returns operaValue, it reports the value that was current at this
		// show().
		operaValue = value;
		circleWave.refreshView();
	}
}
