/*
 * Wraps a CircleBar custom view so it can be driven by string attributes. Each setter stores its
 * string when tmp is false, then pushes the parsed value to the CircleBar and redraws it at once.
 * show() lets the base class run and then applies every stored attribute again in one pass.
 * Dimensions go through xmlContainer.getValue, numbers through Integer or Float parsing, and the
 * bar is refreshed once at the end.
 */
package com.garrevan.lib.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.garrevan.lib.widget.custom.CircleBar;

public class CircleBarView extends BaseView {
	/**
	 * Raw attribute strings kept for show(); a null or empty string means that attribute is
	 * skipped there.
	 */
	private String onColor;
	private String offColor;
	private String perAngle;
	private String startAngle;
	private String margin;
	private String progressWidth;
	private String sweepAngle;
	private String perWidth;
	private String outArcColor;
	private String outArcWidth;
	private String showProgress;

	public CircleBarView(Context context) {
		super(context);
		view = new CircleBar(context);
		view.setId(id_2);
	}

	/**
	 * A null or empty value leaves the bar as it is; non-numeric text makes Float.parseFloat throw
	 * NumberFormatException.
	 */
	public void setValue(String value, boolean tmp) {
		super.setValue(value, tmp);
		if (!TextUtils.isEmpty(value)) {
			CircleBar circleBar = (CircleBar) view;
			circleBar.setCurrData(Float.parseFloat(value));
			circleBar.refreshView();
		}
	}

	public void setBkImg(String bkImg, boolean tmp) {
		// With tmp true the background is applied but not stored, so the next show() puts back the
		// stored one.
		if(!tmp) {
			this.bkImg = bkImg;
		}
		if (!TextUtils.isEmpty(bkImg)) {
			CircleBar circleBar = (CircleBar) view;
			// A leading "#" marks a colour string; anything else is treated as an image name and
			// loaded through loadImg.
			if (bkImg.startsWith("#")) {
				circleBar.setmBackColor(bkImg);
			} else {
				Drawable drawable = loadImg(bkImg);
				circleBar.setDrawable(drawable);
			}
			circleBar.refreshView();
		}
	}

	public void setBkRGBColor(int r, int g, int b) {
		CircleBar circleBar = (CircleBar) view;
		circleBar.setBkRGBColor(r, g, b);
		circleBar.refreshView();
	}

	public void setShowProgress(String showProgress, boolean tmp) {
		if(!tmp) {
			this.showProgress = showProgress;
		}
		if (!TextUtils.isEmpty(showProgress)) {
			// Only the exact texts "true" and "false" change the flag; any other non-empty text
			// just redraws.
			if("true".equals(showProgress)) {
				((CircleBar) view).setShowProgress(true);
			}else if("false".equals(showProgress)){
				((CircleBar) view).setShowProgress(false);
			}
			
			((CircleBar) view).refreshView();
		}

	}
	public void setOnColor(String onColor, boolean tmp) {
		if(!tmp) {
			this.onColor = onColor;
		}
		if (!TextUtils.isEmpty(onColor)) {
			((CircleBar) view).setmOnColor(onColor);
			((CircleBar) view).refreshView();
		}

	}

	public void show() {
		String tmpBkImg = bkImg;
		// bkImg is cleared around super.show() so the base class sees no background, then restored
		// so the CircleBar draws it itself.
		bkImg = null;
		super.show();
		bkImg = tmpBkImg;
		CircleBar circleBar = (CircleBar) view;
		if (!TextUtils.isEmpty(bkImg)) {
			if (bkImg.startsWith("#")) {
				circleBar.setmBackColor(bkImg);
				circleBar.setShowBackground(true);
			} else {
				Drawable drawable = loadImg(bkImg);
				// If the image fails to load, the background is left switched off.
				if (drawable != null) {
					circleBar.setDrawable(drawable);
					circleBar.setShowBackground(true);
				}
			}
		}
		if (!TextUtils.isEmpty(margin)) {
			circleBar.setmMargin((int) xmlContainer.getValue(margin));
		}
		if (!TextUtils.isEmpty(progressWidth)) {
			circleBar.setmProgressWidth((int) xmlContainer.getValue(progressWidth));
		}
		if (!TextUtils.isEmpty(onColor)) {
			circleBar.setmOnColor(onColor);
		}
		if (!TextUtils.isEmpty(offColor)) {
			circleBar.setmOffColor(offColor);
		}
		if (!TextUtils.isEmpty(perAngle)) {
			circleBar.setmPerAngle(Integer.parseInt(perAngle));
		}
		// Max and min are set before the current value is applied.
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
			circleBar.setmPerWidth((int) xmlContainer.getValue(perWidth));
		}
		if (!TextUtils.isEmpty(outArcWidth)) {
			circleBar.setmOutArcWidth((int) xmlContainer.getValue(outArcWidth));
		}
		if (!TextUtils.isEmpty(outArcColor)) {
			circleBar.setmOutArcColor(outArcColor);
		}
		if(!TextUtils.isEmpty(showProgress)) {
			// Boolean.parseBoolean turns any text other than "true" (in any case) into false,
			// whereas setShowProgress ignores unknown text.
			circleBar.setShowProgress(Boolean.parseBoolean(showProgress));
		}
		circleBar.refreshView();
	}

}
