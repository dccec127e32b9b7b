/*
 * Wraps a CircleControlBarWithScale, a touchable circular control with scale, thumb and text, as a
 * page widget driven by string attributes. The setters store non-temporary values and push them to
 * the control at once, while show() applies every stored attribute, scaling sizes through
 * xmlContainer and parsing numbers, and then redraws. setEventListener() links the control's touch
 * callbacks to the page's listeners. Each callback copies the control's current data into
 * operaValue before running a listener's action, so getValue() called from that action returns the
 * touched value.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.garrevan.base.util.Log;
import com.garrevan.view.custom.CircleControlBarWithScale;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.util.ActionUtil;

/**
 * 圆形进度条组件
 */
public class CircleControlBarWithScaleView extends BaseView {

	/** 页面与圆形进度条之间距离 */
	private String margin = null;
	/** 圆形之间的宽度 */
	private String progressWidth = null;
	/** 圆形滑钮 */
	private String thumbBgImg = null;
	/** 圆形滑钮宽度 */
	private String thumbWidth = null;
	/** 圆形滑钮高度 */
	private String thumbHeight = null;
	/** 已选中时颜色 */
	private String onColor = null;
	/** 未选中时颜色 */
	private String offColor = null;
	/** 单位 */
	private String unit = null;
	/** 刻度内文字离刻度的间距 */
	private String textMargin = null;
	/** 刻度内文字的字体大小 */
	private String textSize = null;
	/** 刻度内文字颜色 */
	private String textColor = null;
	/** 相邻刻度之间角度 */
	private String perAngle = null;
	/** 起始角度 */
	private String startAngle = null;
	/** 刻度线实际显示的角度 */
	private String sweepAngle = null;
	/** 单个刻度线的宽度 */
	private String perWidth = null;
	/** 外弧线的宽度 */
	private String outArcWidth = null;
	/** 外弧线的颜色 */
	private String outArcColor = null;
	/** 是否显示进度条 */
	private String showProgress = null;

	/** 颜色百分比 */
	private String colorPercent = null;
	
	public CircleControlBarWithScaleView(Context context) {
		super(context);
		// Created once here; every method casts view back to CircleControlBarWithScale.
		view = new CircleControlBarWithScale(context);
		view.setId(viewIdCounter);
	}
	
	@Override
	public void setValue(String value, boolean isTemp) {
		super.setValue(value, isTemp);
		// The value must be an integer string, because Integer.valueOf rejects text such as 12.5.
		// A rejected value is logged, and the control redraws with its old data.
		if (!TextUtils.isEmpty(value)) {
			try {
				CircleControlBarWithScale controlBar = (CircleControlBarWithScale) view;
				if (!TextUtils.isEmpty(value)) {
					controlBar.setCurrData(Integer.valueOf(value));
				}
			}catch (NumberFormatException e) {
				Log.e("CircleControlBar", "setValue error:" + e.getMessage());
			}
			((CircleControlBarWithScale) view).refreshView();
		}
	}

	@Override
	public String getValue() {
		// In this class operaValue is written only by the touch callbacks, so this reports the
		// last position set by touch, not the text passed to setValue.
		return operaValue;
	}

	@Override
	public void setEnable(String enable, boolean isTemp) {
		super.setEnable(enable, isTemp);
		// After the base class handles the call, only the exact strings true or false change
		// touchability; other text leaves it as it was.
		if (!TextUtils.isEmpty(enable)) {
			if ("true".equals(enable)) {
				((CircleControlBarWithScale) view).setTouchable(true);
			} else if ("false".equals(enable)) {
				((CircleControlBarWithScale) view).setTouchable(false);
			}
		}
	}
	
	@Override
	public void setBkImg(String bkImg, boolean isTemp) {
		// The colour or image is applied to the control only and nothing is stored. A leading #
		// selects a colour string; anything else is an image name for loadImg.
		if (!TextUtils.isEmpty(bkImg)) {
			CircleControlBarWithScale circleControlBar = (CircleControlBarWithScale) view;
			if (bkImg.startsWith("#")) {
				circleControlBar.setmBackColor(bkImg);
			} else {
				circleControlBar.setDrawable(loadImg(bkImg));
			}
			circleControlBar.refreshView();
		}
	}

	@Override
	public void setBkRGBColor(int r, int g, int b) {
		CircleControlBarWithScale circleControlBar = (CircleControlBarWithScale) view;
		circleControlBar.setBkRGBColor(r, g, b);
		circleControlBar.refreshView();
	}
	
	@Override
	public void setMin(String min, boolean isTemp) {
		// The parse runs before super.setMin, so a non-numeric min such as abc is printed and
		// neither the control nor the base class sees it. An empty min skips the control and goes
		// only to the base class.
		try {
			if (!TextUtils.isEmpty(min)) {
				((CircleControlBarWithScale) view).setmMin(Float.parseFloat(min));
			}
			super.setMin(min, isTemp);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setMax(String max, boolean isTemp) {
		// Same order as setMin: a bad max stops before the base class stores it.
		try {
			if (!TextUtils.isEmpty(max)) {
				((CircleControlBarWithScale) view).setmMax(Float.parseFloat(max));
			}
			super.setMax(max, isTemp);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Event types map to callbacks as follows: up fires when a touch stops, move fires when a
	 * touch starts and on every progress change, and change fires on progress change only. The
	 * data argument is not used; the value comes from cp.getCurrData().
	 */
	@Override
	public void setEventListener() {
		((CircleControlBarWithScale) view).setOnCircleProgressChangeListener(new CircleControlBarWithScale.OnCircleProgressChangeListener() {

			@Override
			public void onStopTrackingTouch(CircleControlBarWithScale cp, int data) {
				// With no listeners registered, touches move the control but update neither
				// operaValue nor any action.
				if (listeners != null) {
					for (Listener listener : listeners) {
						if (listener.getType().equals("up")) {
							// operaValue is set before performAction so that the action, reading
							// getValue(), sees the current position.
							operaValue = String.valueOf(cp.getCurrData());
							ActionUtil.performAction(xmlContainer, listener.getCondition());
						}
					}
				}
			}

			@Override
			public void onStartTrackingTouch(CircleControlBarWithScale cp, int data) {
				if (listeners != null) {
					for (Listener listener : listeners) {
						if (listener.getType().equals("move")) {
							operaValue = String.valueOf(cp.getCurrData());
							ActionUtil.performAction(xmlContainer, listener.getCondition());
						}
					}
				}
			}

			@Override
			public void onProgressChanged(CircleControlBarWithScale cp, int data) {
				if (listeners != null) {
					for (Listener listener : listeners) {
						// One progress step can run both a move and a change listener, and each
						// sees the same operaValue.
						if (listener.getType().equals("move")|| listener.getType().equals("change")) {
							operaValue = String.valueOf(cp.getCurrData());
							ActionUtil.performAction(xmlContainer, listener.getCondition());
						}
					}
				}
			}
		});
	}

	/**
	 * 设置是否显示进度
	 * @param showProgress
	 * 			是否显示进度
	 * @param isTemp
	 * 			是否为临时值，临时值不保存
	 */
	public void setShowProgress(String showProgress, boolean isTemp) {
		if(!isTemp) {
			this.showProgress = showProgress;
		}
		if (!TextUtils.isEmpty(showProgress)) {
			CircleControlBarWithScale circleControlBar = (CircleControlBarWithScale) view;
			// Only the exact strings true or false switch the mode; other non-empty text just
			// redraws.
			if ("true".equals(showProgress)) {
				((CircleControlBarWithScale) view).setShowProgress(true);
			} else if ("false".equals(showProgress)) {
				((CircleControlBarWithScale) view).setShowProgress(false);
			}
			circleControlBar.refreshView();
		}
	}

	/**
	 * 设置选中时的颜色
	 * @param onColor
	 * 			选中时颜色
	 * @param isTemp
	 * 			是否为临时值，临时值不保存
	 */
	public void setOnColor(String onColor, boolean isTemp) {
		if (!isTemp) {
			this.onColor = onColor;
		}
		if (!TextUtils.isEmpty(onColor)) {
			CircleControlBarWithScale circleControlBar = (CircleControlBarWithScale) view;
			circleControlBar.setmOnColor(onColor);
			circleControlBar.refreshView();
		}
	}
	
	/**
	 * 设置百分比颜色
	 */
	public void setColorPercent(String percent, boolean isTemp) {
		// The percent string is handed to the control unparsed, so its format is decided by
		// CircleControlBarWithScale.
		if(!isTemp) {
			this.colorPercent = percent;
		}
		if (!TextUtils.isEmpty(percent)) {
			CircleControlBarWithScale circleControlBar = (CircleControlBarWithScale) view;
			circleControlBar.setColorPercent(percent);
			circleControlBar.refreshView();
		}
	}

	@Override
	public void show() {
		// bkImg is hidden from super.show() and restored afterwards, so only the control draws it.
		// Background drawing is turned on only for a colour or for an image that loaded.
		String bkImg = this.bkImg;
		this.bkImg = null;
		super.show();
		this.bkImg = bkImg;
		
		CircleControlBarWithScale circleControlBar = (CircleControlBarWithScale) view;
		if (!TextUtils.isEmpty(bkImg)) {
			if (bkImg.startsWith("#")) {
				circleControlBar.setmBackColor(bkImg);
				circleControlBar.setShowBackground(true);
			} else {
				Drawable drawable = loadImg(bkImg);
				if (drawable != null) {
					circleControlBar.setDrawable(drawable);
					circleControlBar.setShowBackground(true);
				}
			}
		}
		// Sizes go through xmlContainer.scaleSize and are truncated to int, except textSize, which
		// stays a float.
		if (!TextUtils.isEmpty(margin)) {
			circleControlBar.setmMargin((int) xmlContainer.scaleSize(margin));
		}
		if (!TextUtils.isEmpty(thumbWidth)) {
			circleControlBar.setThumbWidth((int) xmlContainer.scaleSize(thumbWidth));
		}
		if (!TextUtils.isEmpty(thumbHeight)) {
			circleControlBar.setThumbHeight((int) xmlContainer.scaleSize(thumbHeight));
		}
		if (!TextUtils.isEmpty(unit)) {
			circleControlBar.setUnit(unit);
		}
		// The thumb image is loaded and drawn at once; the refreshView() at the end of show()
		// redraws again after the remaining attributes.
		if(!TextUtils.isEmpty(thumbBgImg)) {
			circleControlBar.setmThumbBitmap(loadImg(thumbBgImg));
			circleControlBar.refreshView();
		}
		if (!TextUtils.isEmpty(textMargin)) {
			circleControlBar.setmTextMargin((int) xmlContainer.scaleSize(textMargin));
		}
		if (!TextUtils.isEmpty(textSize)) {
			circleControlBar.setTextSize(xmlContainer.scaleSize(textSize));
		}
		if (!TextUtils.isEmpty(textColor)) {
			circleControlBar.setTextColor(textColor);
		}
		if (!TextUtils.isEmpty(progressWidth)) {
			circleControlBar.setmProgressWidth((int) xmlContainer.scaleSize(progressWidth));
		}
		if (!TextUtils.isEmpty(onColor)) {
			circleControlBar.setmOnColor(onColor);
		}
		if (!TextUtils.isEmpty(colorPercent)) {
			circleControlBar.setColorPercent(colorPercent);
		}
		if (!TextUtils.isEmpty(offColor)) {
			circleControlBar.setmOffColor(offColor);
		}
		// perAngle, startAngle and sweepAngle must be integer strings, and max and min must be
		// float strings; otherwise the parse throws and ends show() early.
		if (!TextUtils.isEmpty(perAngle)) {
			circleControlBar.setmPerAngle(Integer.parseInt(perAngle));
		}
		// The range is set before the value so the value is placed against the final min and max.
		// The value is applied only when it is an integer string.
		if (!TextUtils.isEmpty(max)) {
			circleControlBar.setmMax(Float.parseFloat(max));
		}
		if (!TextUtils.isEmpty(min)) {
			circleControlBar.setmMin(Float.parseFloat(min));
		}
		if (!TextUtils.isEmpty(value)) {
			try {
				circleControlBar.setCurrData(Integer.valueOf(value));
			} catch (NumberFormatException e) {
				Log.e("CircleControlBar", "show value error:" + e.getMessage());
			}
		}
		if (!TextUtils.isEmpty(startAngle)) {
			circleControlBar.setmStartAngle(Integer.parseInt(startAngle));
		}
		if (!TextUtils.isEmpty(sweepAngle)) {
			circleControlBar.setmSweepAngle(Integer.parseInt(sweepAngle));
		}
		if (!TextUtils.isEmpty(perWidth)) {
			circleControlBar.setmPerWidth((int) xmlContainer.scaleSize(perWidth));
		}
		if (!TextUtils.isEmpty(outArcWidth)) {
			circleControlBar.setmOutArcWidth((int) xmlContainer.scaleSize(outArcWidth));
		}
		if (!TextUtils.isEmpty(outArcColor)) {
			circleControlBar.setmOutArcColor(outArcColor);
		}
		// Boolean.parseBoolean reads only true, in any case, as true, so any other stored text
		// turns progress off here.
		if (!TextUtils.isEmpty(showProgress)) {
			circleControlBar.setShowProgress(Boolean.parseBoolean(showProgress));
		}
		circleControlBar.refreshView();
	}
	
	/**
	 * Redraws with the attributes the control already holds and does not reapply the stored
	 * fields, unlike show().
	 */
	public void refresh() {
		((CircleControlBarWithScale) view).refreshView();
	}
}
