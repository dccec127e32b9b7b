/*
 * Wraps a CircularSeekBar, a circular slider whose position is counted together with a turn
 * number. Min, max and value are parsed as ints and pushed to the bar. Setting min or max applies
 * value again so the progress is set against the new range. Listeners of type down, up and move
 * are chained: each one wraps the callback registered before it, and setEventListener() empties
 * the chain first. On up and move the stored value becomes the position across turns before the
 * bound action runs.
 */
package com.garrevan.lib.widget;

import android.content.Context;

import com.garrevan.lib.action.Listener;
import com.garrevan.lib.util.ActionUtil;
import com.garrevan.lib.util.Util;
import com.garrevan.lib.widget.custom.CircularSeekBar;

public class CircularBarView extends BaseView {

	private String pointer = null;
	private String startAngle = null;
	private String endAngle = null;
	private String opera = null;

	/** 已注册的滚动条变化回调 */
	private CircularSeekBar.OnCircularSeekBarChangeListener changeListener = null;

	public CircularBarView(Context context) {
		super(context);
		view = new CircularSeekBar(context);
		view.setId(id_2);
		CircularSeekBar cSeekBar = (CircularSeekBar)view;
		// The device id from xmlContainer is handed to the bar when it is constructed.
		cSeekBar.setDeviceId(xmlContainer.getDeviceId());
	}

	@Override
	public void setEnable(String enable, boolean tmp) {
		super.setEnable(enable, tmp);
		// enable must not be null; any text other than "true" disables the bar.
		if (enable.equals("true")) {
			((CircularSeekBar) view).setEnabled(true);
		} else {
			((CircularSeekBar) view).setEnabled(false);
		}
	}

	@Override
	public void setBkImg(String bkImg, boolean tmp) {
		// The literal text "null" removes the background, a "#" colour goes to the bar, and
		// anything else becomes the view's background image; tmp is ignored and nothing is stored.
		if (bkImg.equals("null")) {
			Util.setBackgroundCompatible(view, null);
		} else if (bkImg.startsWith("#")) {
			((CircularSeekBar) view).setBkImg(bkImg);
		} else {
			Util.setBackgroundCompatible(view, loadImg(bkImg));
		}
		
	}

	@Override
	public void setValue(String value, boolean tmp) {
		// value must be an integer string; Integer.parseInt throws on null or other text.
		super.setValue(value, tmp);
		((CircularSeekBar) view).setProgress(Integer.parseInt(value));
	}

	@Override
	public String getValue() {
		// When value is null this returns the four-letter string "null".
		return String.valueOf(value);
	}

	@Override
	public void setMin(String min, boolean tmp) {
		super.setMin(min, tmp);
		CircularSeekBar cSeekBar = (CircularSeekBar) view;
		cSeekBar.setMin(Integer.parseInt(min));
		// Progress is applied again after the range changes.
		if (value != null) {
			cSeekBar.setProgress(Integer.parseInt(value));
		}
	}

	@Override
	public void setMax(String max, boolean tmp) {
		super.setMax(max, tmp);
		CircularSeekBar cSeekBar = (CircularSeekBar) view;
		cSeekBar.setMax(Integer.parseInt(max));
		if (value != null) {
			cSeekBar.setProgress(Integer.parseInt(value));
		}
	}

	public void setShowPointer(boolean show) {
		((CircularSeekBar) view).setShowPointer(show);
	}

	@Override
	public void setEventListener() {
		// show() rebinds every listener, so the chain starts afresh each time.
		changeListener = null;
		super.setEventListener();
	}

	@Override
	protected void setEventListener(final Listener listener) {
		if (listener.getType().equals("down") || listener.getType().equals("up") || listener.getType().equals("move")) {
			((CircularSeekBar) view).setOpera(true);
			// The earlier callback is captured so that registering another listener keeps it. Each
			// wrapper calls previous first and then handles its own type.
			final CircularSeekBar.OnCircularSeekBarChangeListener previous = changeListener;
			changeListener = new CircularSeekBar.OnCircularSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(CircularSeekBar circularSeekBar, int progress, boolean fromUser, int circleNum) {
					if (previous != null) {
						previous.onStopTrackingTouch(circularSeekBar, progress, fromUser, circleNum);
					}
					if (listener.getType().equals("up")) {
						// Example: with max 100, circleNum 2 and progress 30, value becomes
						// (2-1)*100+30 = 130. max must already be set, or parseInt throws.
						value = String.valueOf((circleNum - 1) * Integer.parseInt(max) + progress);
						ActionUtil.performAction(xmlContainer, listener.getCondition());
					}
				}

				@Override
				public void onStartTrackingTouch(CircularSeekBar seekBar) {
					if (previous != null) {
						previous.onStartTrackingTouch(seekBar);
					}
					if (listener.getType().equals("down")) {
						ActionUtil.performAction(xmlContainer, listener.getCondition());
					}
				}

				@Override
				public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser, int circleNum) {
					if (previous != null) {
						previous.onProgressChanged(circularSeekBar, progress, fromUser, circleNum);
					}
					if (listener.getType().equals("move")) {
						value = String.valueOf((circleNum - 1) * Integer.parseInt(max) + progress);
						ActionUtil.performAction(xmlContainer, listener.getCondition());
					}
				}
			};
			((CircularSeekBar) view).setOnCircularSeekBarChangeListener(changeListener);
		}
	}

	@Override
	public void show() {
		super.show();
		CircularSeekBar cSeekBar = (CircularSeekBar) view;
		cSeekBar.init(Util.getRound(w), Util.getRound(h), Util.getRound(stroke), pointer);
		// A null opera or the text "false" turns touch operation off; any other text turns it on.
		if (opera == null || opera.equals("false")) {
			cSeekBar.setOpera(false);
		} else {
			cSeekBar.setOpera(true);
		}
		if (startAngle != null) {
			cSeekBar.setStartAngle(Integer.parseInt(startAngle));
		}
		if (endAngle != null) {
			cSeekBar.setEndAngle(Integer.parseInt(endAngle));
		}
		if (min != null) {
			cSeekBar.setMin(Integer.parseInt(min));
		}
		if (max != null) {
			cSeekBar.setMax(Integer.parseInt(max));
		}
		if (value != null) {
			cSeekBar.setProgress(Integer.parseInt(value));
		}
	}

}
