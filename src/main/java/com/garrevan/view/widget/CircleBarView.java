/*
 * Wraps a CircleBar drawing view as a page widget whose attributes arrive as strings. The setters
 * for value, background, on-colour and progress mode store the string unless it is temporary, push
 * it straight to the bar and redraw it with refreshView(). show() then applies every stored
 * attribute in one pass, scaling sizes through xmlContainer and parsing numbers, and ends with a
 * single redraw. Null or empty fields are skipped, so the bar keeps its own defaults for them.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.garrevan.base.util.Log;
import com.garrevan.view.custom.CircleBar;

/**
 * 圆形进度条组件
 */
public class CircleBarView extends BaseView {

	/** 页面与圆形进度条之间的距离 */
	private String margin = null;
	/** 进度条宽度 */
	private String progressWidth = null;
	/** 已选中时颜色 */
	private String onColor = null;
	/** 未选中时的颜色 */
	private String offColor = null;
	/** 相邻选中部分之间间隔角度 */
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
	/** 显示进度还是刻度 */
	private String showProgress = null;

	public CircleBarView(Context context) {
		super(context);
		// The drawing view is created once here and given viewIdCounter as its id; every other
		// method casts view back to CircleBar.
		view = new CircleBar(context);
		view.setId(viewIdCounter);
	}

	@Override
	public void setValue(String value, boolean isTemp) {
		super.setValue(value, isTemp);
		// An empty value leaves the bar untouched. A non-numeric value such as abc is logged, and
		// the bar is still redrawn with its previous data.
		if (!TextUtils.isEmpty(value)) {
			CircleBar circleBar = (CircleBar) view;
			try {
				if (!TextUtils.isEmpty(value)) {
					circleBar.setCurrData(Float.parseFloat(value));
				}
			} catch (NumberFormatException e) {
				Log.e("CircleBarView", "setValue error:" + e.getMessage());
			}
			circleBar.refreshView();
		}
	}

	@Override
	public void setBkImg(String bkImg, boolean isTemp) {
		// A temporary image is drawn but not remembered, so the next show() goes back to the
		// stored bkImg.
		if (!isTemp) this.bkImg = bkImg;
		if (!TextUtils.isEmpty(bkImg)) {
			CircleBar circleBar = (CircleBar) view;
			// A leading # marks a colour string such as #FF0000; anything else is treated as an
			// image name and loaded with loadImg.
			if (bkImg.startsWith("#")) {
				circleBar.setmBackColor(bkImg);
			} else {
				circleBar.setDrawable(loadImg(bkImg));
			}
			circleBar.refreshView();
		}
	}

	@Override
	public void setBkRGBColor(int r, int g, int b) {
		CircleBar circleBar = (CircleBar) view;
		circleBar.setBkRGBColor(r, g, b);
		circleBar.refreshView();
	}

	/**
	 * 设置是否显示进度条
	 * @param showProgress
	 * 			是否进度条
	 * @param isTemp
	 * 			是否为临时值，临时值不保存
	 */
	public void setShowProgress(String showProgress, boolean isTemp) {
		if(!isTemp) {
			this.showProgress = showProgress;
		}
		if (!TextUtils.isEmpty(showProgress)) {
			CircleBar circleBar = (CircleBar) view;
			// Only the exact strings true and false change the mode; any other non-empty text just
			// redraws.
			if ("true".equals(showProgress)) {
				((CircleBar) view).setShowProgress(true);
			} else if ("false".equals(showProgress)) {
				((CircleBar) view).setShowProgress(false);
			}
			circleBar.refreshView();
		}
	}

	/**
	 * 设置选中时的颜色
	 * @param onColor
	 * 			选中时的颜色
	 * @param isTemp
	 * 			是否为临时值，临时值不保存
	 */
	public void setOnColor(String onColor, boolean isTemp) {
		if (!isTemp) {
			this.onColor = onColor;
		}
		if (!TextUtils.isEmpty(onColor)) {
			CircleBar circleBar = (CircleBar) view;
			circleBar.setmOnColor(onColor);
			circleBar.refreshView();
		}
	}

	@Override
	public void show() {
		// bkImg is cleared while super.show() runs, so the base show sees no background image. The
		// saved value is then restored and drawn by the bar itself, and background drawing is
		// switched on only for a colour or for an image that loaded.
		String bkImg = this.bkImg;
		this.bkImg = null;
		super.show();
		this.bkImg = bkImg;
		
		CircleBar circleBar = (CircleBar) view;
		if (!TextUtils.isEmpty(bkImg)) {
			if (bkImg.startsWith("#")) {
				circleBar.setmBackColor(bkImg);
				circleBar.setShowBackground(true);
			} else {
				Drawable drawable = loadImg(bkImg);
				if (drawable != null) {
					circleBar.setDrawable(drawable);
					circleBar.setShowBackground(true);
				}
			}
		}

		// Sizes pass through xmlContainer.scaleSize and are truncated to int pixels.
		if (!TextUtils.isEmpty(margin)) {
			circleBar.setmMargin((int) xmlContainer.scaleSize(margin));
		}
		if (!TextUtils.isEmpty(progressWidth)) {
			circleBar.setmProgressWidth((int) xmlContainer.scaleSize(progressWidth));
		}
		if (!TextUtils.isEmpty(onColor)) {
			circleBar.setmOnColor(onColor);
		}
		if (!TextUtils.isEmpty(offColor)) {
			circleBar.setmOffColor(offColor);
		}
		// perAngle, startAngle and sweepAngle must be integer strings, and max, min and value must
		// be float strings. A bad one makes the parse throw out of show() before the final redraw.
		if (!TextUtils.isEmpty(perAngle)) {
			circleBar.setmPerAngle(Integer.parseInt(perAngle));
		}
		if (!TextUtils.isEmpty(max)) {
			circleBar.setmMax(Float.parseFloat(max));
		}
		if (!TextUtils.isEmpty(min)) {
			circleBar.setmMin(Float.parseFloat(min));
		}
		if (!TextUtils.isEmpty(value)) {
			circleBar.setCurrData(Float.parseFloat(value));
		}
		if (!TextUtils.isEmpty(startAngle)) {
			circleBar.setmStartAngle(Integer.parseInt(startAngle));
		}
		if (!TextUtils.isEmpty(sweepAngle)) {
			circleBar.setmSweepAngle(Integer.parseInt(sweepAngle));
		}
		if (!TextUtils.isEmpty(perWidth)) {
			circleBar.setmPerWidth((int) xmlContainer.scaleSize(perWidth));
		}
		if (!TextUtils.isEmpty(outArcWidth)) {
			circleBar.setmOutArcWidth((int) xmlContainer.scaleSize(outArcWidth));
		}
		if (!TextUtils.isEmpty(outArcColor)) {
			circleBar.setmOutArcColor(outArcColor);
		}
		// Boolean.parseBoolean reads only true, in any case, as true, so any other stored text
		// turns progress mode off here. setShowProgress, by contrast, ignores unknown text.
		if (!TextUtils.isEmpty(showProgress)) {
			circleBar.setShowProgress(Boolean.parseBoolean(showProgress));
		}
		circleBar.refreshView();
	}
}
