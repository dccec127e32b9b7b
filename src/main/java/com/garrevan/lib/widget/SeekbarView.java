/*
 * Drives a custom Seekbar from string attributes. Each setter stores its value and pushes it to
 * the widget at once. show() then reapplies every stored attribute and ends with refreshView.
 * Color attributes are comma lists parsed into int arrays, and a single color is doubled into a
 * two-element array. On touch callbacks, the current progress is copied into operaValue before the
 * actions of listeners whose type matches "up", "move" or "change" are run. So getValue returns
 * either the last progress a matching listener saw or the value applied in show.
 */
package com.garrevan.lib.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.garrevan.lib.action.Listener;
import com.garrevan.lib.util.ActionUtil;
import com.garrevan.lib.util.FileUtil;
import com.garrevan.lib.util.Util;
import com.garrevan.lib.widget.custom.Seekbar;

/**
 * @see 滑动条
 */
public class SeekbarView extends BaseView {
	/**
	 * These attribute strings are kept so show() can reapply them. Sizes are resolved through
	 * xmlContainer.getValue, and image names through loadImg or the device-scoped image cache.
	 */
	private String tag;
	private String mark;
	private String markWidth;
	private String markHeight;
	private String mode;
	private String showColor;
	private String progressHeight;
	private String pointer;
	private String pointerWidth;
	private String pointerHeight;
	private String moveMax;
	private String moveMin;
	private String showTag;
	private String tagImg;
	private String tagWidth;
	private String tagHeight;

	public SeekbarView(Context context) {
		super(context);
		view = new Seekbar(context);
		view.setId(id_2);
		// step starts as "1", which show() and setStep parse with Integer.parseInt, so the widget
		// gets a step even when none is configured.
		step = "1";
		((Seekbar) view).refreshView();
	}

	@Override
	public void setValue(String value, boolean tmp) {
		// Non-numeric input returns before super.setValue, so neither the stored value nor the
		// widget progress changes.
		if (!Util.isDigit(value)) {
			return;
		}
		super.setValue(value, tmp);
		float fvalue;
		if (Util.isDigit(value)) {
			fvalue = Float.parseFloat(value);
			((Seekbar) view).setProgress(fvalue);
		}
	}

	@Override
	public String getValue() {
		return operaValue;
	}

	@Override
	public void setEnable(String enable, boolean tmp) {
		super.setEnable(enable, tmp);
		// Only the exact strings "true" and "false" change touchability; any other non-empty value
		// still reaches super but leaves the widget as it is.
		if (!TextUtils.isEmpty(enable)) {
			if ("true".equals(enable))
				((Seekbar) view).setTouchable(true);
			else if ("false".equals(enable))
				((Seekbar) view).setTouchable(false);
		}
	}

	public void setShowTag(String showTag, boolean tmp) {
		// When tmp is true the value only reaches the widget and is not stored, so the next show()
		// restores the stored showTag.
		if (!tmp)
			this.showTag = showTag;
		if (!TextUtils.isEmpty(showTag)) {
			if ("true".equals(showTag))
				((Seekbar) view).setShowTag(true);
			else if ("false".equals(showTag))
				((Seekbar) view).setShowTag(false);
			((Seekbar) view).refreshView();
		}
	}




	public void setPointer(String pointer, boolean tmp) {

		// As with showTag, a tmp pointer is shown but not kept, and show() reloads the stored
		// pointer image.
		if (!tmp) {
			this.pointer = pointer;
		}
		if (!TextUtils.isEmpty(pointer)) {
			((Seekbar) view).setThumbImg(loadImg(pointer));
			((Seekbar) view).refreshView();
		}
	}


	@Override
	public void setColor(String color, boolean tmp) {
		super.setColor(color, tmp);
		if (!TextUtils.isEmpty(color)) {
			// Example: "#ff0000" becomes [red, red], so the widget always gets at least two stops,
			// while "#ff0000,#0000ff,#00ff00" becomes a three-element array; Color.parseColor
			// throws IllegalArgumentException on any entry it cannot parse.
			String[] colorStr = color.split(",");
			if (colorStr.length == 1) {
				int[] colorArray = new int[2];
				colorArray[0] = Color.parseColor(colorStr[0]);
				colorArray[1] = Color.parseColor(colorStr[0]);
				((Seekbar) view).setProgressColor(colorArray);
			} else if (colorStr.length >= 2) {
				int[] colorArray = new int[colorStr.length];
				for (int i = 0; i < colorStr.length; i++) {
					colorArray[i] = Color.parseColor(colorStr[i]);
				}
				((Seekbar) view).setProgressColor(colorArray);
			}
			((Seekbar) view).refreshView();
		}
	}

	@Override
	public void setMin(String min, boolean tmp) {
		super.setMin(min, tmp);
		// Float.parseFloat throws NumberFormatException on a non-empty string that is not a
		// number.
		if (!TextUtils.isEmpty(min)) {
			((Seekbar) view).setMinData(Float.parseFloat(min));
		}
	}

	@Override
	public void setMax(String max, boolean tmp) {
		super.setMax(max, tmp);
		if (!TextUtils.isEmpty(max)) {
			((Seekbar) view).setMaxData(Float.parseFloat(max));
		}
	}

	@Override
	public void setStep(String step, boolean tmp) {
		super.setStep(step, tmp);
		// Step is parsed as an int, so a value such as "0.5" throws NumberFormatException here and
		// in show().
		if (!TextUtils.isEmpty(step)) {
			((Seekbar) view).setStep(Integer.parseInt(step));
		}
	}

	@Override
	public void setEventListener() {
		((Seekbar) view)
				.setOnLinearProgressChangeListener(new Seekbar.OnLinearProgressChangeListener() {
					@Override
					public void onStopTrackingTouch(Seekbar seekBar,
							int progress) {
						if (listeners != null) {
							for (Listener listener : listeners) {
								if (listener.getType().equals("up")) {
									// Progress is read from seekBar.getProgress() rather than the
									// int argument, and operaValue is set before each action so
									// getValue returns it inside that action.
									operaValue = String
											.valueOf(seekBar.getProgress());
									ActionUtil.performAction(xmlContainer,
											listener.getCondition());
								}
							}
						}
					}

					@Override
					public void onStartTrackingTouch(Seekbar seekBar,
							int progress) {
						if (listeners != null) {
							for (Listener listener : listeners) {
								// "move" listeners also run when touching starts, then again on
								// every progress change below; "change" listeners run only on
								// changes.
								if (listener.getType().equals("move")) {
									operaValue = String
											.valueOf(seekBar.getProgress());
									ActionUtil.performAction(xmlContainer,
											listener.getCondition());
								}
							}
						}
					}

					@Override
					public void onProgressChanged(Seekbar seekBar,
							int progress) {
						if (listeners != null) {
							for (Listener listener : listeners) {
								if (listener.getType().equals("move")||listener.getType().equals("change")) {
									operaValue = String
											.valueOf(seekBar.getProgress());
									ActionUtil.performAction(xmlContainer,
											listener.getCondition());
								}
							}
						}
					}
				});
	}

	@Override
	public void show() {

		// super.show() runs with bkImg null; the value is then restored and read here as a
		// comma-separated color list for the track's bottom color rather than as an image.
		String tmpBkImg = bkImg;
		this.bkImg = null;
		super.show();
		this.bkImg = tmpBkImg;
		Seekbar seekBar = (Seekbar) view;
		if (!TextUtils.isEmpty(bkImg)) {
			String[] colorStr = bkImg.split(",");
			if (colorStr.length == 1) {
				int[] colorArray = new int[2];
				colorArray[0] = Color.parseColor(colorStr[0]);
				colorArray[1] = Color.parseColor(colorStr[0]);
				seekBar.setBottomColor(colorArray);
			} else if (colorStr.length >= 2) {
				int[] colorArray = new int[colorStr.length];
				for (int i = 0; i < colorStr.length; i++) {
					colorArray[i] = Color.parseColor(colorStr[i]);
				}
				seekBar.setBottomColor(colorArray);
			}
		}
		if (!(TextUtils.isEmpty(color))) {
			String[] colorStr = color.split(",");
			if (colorStr.length == 1) {
				int[] colorArray = new int[2];
				colorArray[0] = Color.parseColor(colorStr[0]);
				colorArray[1] = Color.parseColor(colorStr[0]);
				seekBar.setProgressColor(colorArray);
			} else if (colorStr.length >= 2) {
				int[] colorArray = new int[colorStr.length];
				for (int i = 0; i < colorStr.length; i++) {
					colorArray[i] = Color.parseColor(colorStr[i]);
				}
				seekBar.setProgressColor(colorArray);
			}

		}
		if (!(TextUtils.isEmpty(showColor))) 
			seekBar.setShowProgress(Boolean.parseBoolean(showColor));
		if (!(TextUtils.isEmpty(max))) {
			seekBar.setMaxData(Float.parseFloat(max));
		}
		if (!(TextUtils.isEmpty(min))) {
			seekBar.setMinData(Float.parseFloat(min));
		}
		if (!(TextUtils.isEmpty(step))) {
			seekBar.setStep(Integer.parseInt(step));
		}

		if (!TextUtils.isEmpty(pointer)) {
			seekBar.setThumbImg(loadImg(pointer));
		}
		if (!TextUtils.isEmpty(pointerWidth)) {
			seekBar.setmThumbWidth(this.xmlContainer.getValue(pointerWidth));
		}
		if (!TextUtils.isEmpty(pointerHeight)) {
			seekBar.setmThumbHeight(this.xmlContainer.getValue(pointerHeight));
		}
					
		if (!TextUtils.isEmpty(tagImg)) {
			seekBar.setTagImg(loadImg(tagImg));
		}
		if (!TextUtils.isEmpty(tagWidth)) {
			seekBar.setTagWidth(this.xmlContainer.getValue(tagWidth));
		}
		if (!TextUtils.isEmpty(tagHeight)) {
			seekBar.setTagHeight(this.xmlContainer.getValue(tagHeight));
		}


		// Only null is tested here: one name sets just the first drawable, and two or more set the
		// first two and ignore the rest.
		if (mark != null) {
			String[] markArray = mark.split(",");
			Drawable b;
			Drawable f;
			if (markArray.length == 1) {
				b = FileUtil.loadImgFromCache(this.xmlContainer.getDeviceId(),mark);
				seekBar.setMark(b, null);
			} else if (markArray.length >= 2) {
				b = FileUtil.loadImgFromCache(this.xmlContainer.getDeviceId(), markArray[0]);
				f = FileUtil.loadImgFromCache(this.xmlContainer.getDeviceId(), markArray[1]);
				seekBar.setMark(b, f);
			}
		}
		
		// A missing mark width or height resets the widget to 0 instead of keeping an earlier
		// size; getValue's result is truncated to int.
		if (markWidth == null) {
			seekBar.setMarkWidth(0);
		} else {
			int w = (int) this.xmlContainer.getValue(markWidth);
			seekBar.setMarkWidth(w);
		}
		if (markHeight == null) {
			seekBar.setMarkHeight(0);
		} else {
			int h = (int) this.xmlContainer.getValue(markHeight);
			seekBar.setMarkHeight(h);
		}
		if (!TextUtils.isEmpty(progressHeight)) {
			seekBar.setmProgressHeight(this.xmlContainer.getValue(progressHeight));
		}
		if (!TextUtils.isEmpty(mode)) {
			 seekBar.setMode(Integer.parseInt(mode));
		}
		if (!TextUtils.isEmpty(showTag)) {
			if ("true".equals(showTag))
				seekBar.setShowTag(true);
			else if ("false".equals(showTag))
				seekBar.setShowTag(false);
		}
		// size is skipped when it equals -100000, the value these views compare against to detect
		// an unset size.
		if (size != -100000) {
			seekBar.setTagTextSize(Util.getRound(size));
		}
		// Progress is applied after max, min and step have been set on the widget.
		if (!TextUtils.isEmpty(value)) {
			seekBar.setProgress(Float.parseFloat(value));
		}
		if (!TextUtils.isEmpty(enable)) {
			if ("true".equals(enable))
				seekBar.setTouchable(true);
			else if ("false".equals(enable))
				seekBar.setTouchable(false);
		}
		if (tag != null) {
			seekBar.setTag(tag);
		}
		// moveMax falls back to max when moveMax is not numeric; for example, with moveMax unset
		// and max "100", setMoveMax(100) is called. moveMin falls back to min in the same way.
		if(Util.isNumeric(moveMax)){
			seekBar.setMoveMax(Integer.parseInt(moveMax));
		}else if(Util.isNumeric(max)){
			seekBar.setMoveMax(Integer.parseInt(max));
		}
		if(Util.isNumeric(moveMin)){
			seekBar.setMoveMin(Integer.parseInt(moveMin));
		}else if(Util.isNumeric(min)){
			seekBar.setMoveMin(Integer.parseInt(min));
		}
		// operaValue takes the configured value, even when empty, and holds it until a touch
		// callback overwrites it.
		operaValue = value;
		seekBar.refreshView();

	}

	public void setTag(String tag) {
		this.tag = tag;
		Seekbar progressBar = (Seekbar) view;
		// The tag is pushed to the widget at once and also kept, so show() sets it again.
		progressBar.setTag(tag);
		((Seekbar) view).refreshView();
	}
	public String getMoveMax() {
		return moveMax;
	}

	public void setMoveMax(String moveMax) {
		// The string is stored even when not numeric; in that case the widget bound stays as it
		// was, and show() falls back to max.
		this.moveMax = moveMax;
		if(Util.isNumeric(moveMax)){
			((Seekbar) view).setMoveMax(Integer.parseInt(moveMax));
		}
	}

	public String getMoveMin() {
		return moveMin;
	}

	public void setMoveMin(String moveMin) {
		this.moveMin = moveMin;
		if(Util.isNumeric(moveMin)){
			((Seekbar) view).setMoveMin(Integer.parseInt(moveMin));
		}
	}

	/**
	 * Redraws the widget without reapplying any stored attribute.
	 */
	public void refresh() {
		((Seekbar) view).refreshView();
		
	}
}
