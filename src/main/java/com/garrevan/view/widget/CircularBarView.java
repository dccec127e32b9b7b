/*
 * Wraps a CircularSeekBar as a page widget whose value can run over several turns of the ring.
 * Value, range and enabled state are parsed from strings and pushed to the bar. show() sets up the
 * bar from the rounded size, stroke and pointer, then applies angles, range and progress. Down, up
 * and move listeners are combined into one chain registered on the bar, and up and move rewrite
 * value from progress and turn count before running their actions.
 */
package com.garrevan.view.widget;

import android.content.Context;

import com.garrevan.base.util.Util;
import com.garrevan.view.custom.CircularSeekBar;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.util.ActionUtil;

/**
 * 环形滚动条组件
 */
public class CircularBarView extends BaseView {
	
	/** 指针小圆圈是否始终显示 */
	private String pointer = null;

	/** 滚动条开始显示位置角度 */
	private String startAngle = null;

	/** 滚动条的结束位置所对应的角度 */
	private String endAngle = null;

    /** 是否可以根据用户操作进行自动更新 */
    private String opera = null;

	/** 已注册的滚动条变化回调 */
	private CircularSeekBar.OnCircularSeekBarChangeListener changeListener = null;

	public CircularBarView(Context context) {
		super(context);
		view = new CircularSeekBar(context);
		view.setId(viewIdCounter);
	}

	@Override
	public void setEnable(String ena, boolean isTemp) {
		super.setEnable(ena, isTemp);
		// Only the exact string true enables the bar; false, TRUE or anything else disables it.
		if(ena.equals("true")) {
			((CircularSeekBar)view).setEnabled(true);
		}else {
			((CircularSeekBar)view).setEnabled(false);
		}
	}

	@Override
	public void setBkImg(String bkImg, boolean isTemp) {
		// The literal text null clears the background, and a leading # passes a colour string to
		// the bar. Anything else is loaded as an image and set as the view background; isTemp is
		// not used.
		if(bkImg.equals("null")) {
			Util.setBackgroundCompatible(view, null);
		}else if(bkImg.startsWith("#")) {
			((CircularSeekBar)view).setBkImg(bkImg);
		}else {
			Util.setBackgroundCompatible(view, loadImg(bkImg));
		}
	}

	@Override
	public void setValue(String value, boolean isTemp) {
		// value must be an integer string, or Integer.parseInt throws.
		super.setValue(value, isTemp);
		((CircularSeekBar)view).setProgress(Integer.parseInt(value));
	}

	@Override
	public String getValue() {
		// String.valueOf on a null value gives the text null.
		return String.valueOf(value);
	}

	@Override
	public void setMin(String min, boolean isTemp) {
		super.setMin(min, isTemp);
		CircularSeekBar circularSeekBar = (CircularSeekBar) view;
	    circularSeekBar.setMin(Integer.parseInt(min));
	    // After the range changes, the stored value is set again so the progress is placed against
	    // the new bound; for example, max 200 followed by a value of 150.
	    if (value != null) {
	    	circularSeekBar.setProgress(Integer.parseInt(value));
	    }
	}

	@Override
	public void setMax(String max, boolean isTemp) {
		super.setMax(max, isTemp);
		CircularSeekBar circularSeekBar = (CircularSeekBar) view;
	    circularSeekBar.setMax(Integer.parseInt(max));
	    if (value != null) {
	    	circularSeekBar.setProgress(Integer.parseInt(value));
	    }
	}

	/**
	 * 设置是否显示滑动取点
	 * @param flag
	 * 			是否显示唯一小圆点
	 */
	public void setShowPointer(boolean flag) {
		((CircularSeekBar)view).setShowPointer(flag);
	}

	@Override
	public void setEventListener() {
		// show() rebinds every listener, so the chain starts afresh each time.
		changeListener = null;
		super.setEventListener();
	}

	/**
	 * Only down, up and move listeners are handled; this override binds no other types.
	 */
	@Override
	protected void setEventListener(final Listener listener) {
		if(listener.getType().equals("down")||
				listener.getType().equals("up")||
				listener.getType().equals("move")) {
			((CircularSeekBar)view).setOpera(true);
			// Each new callback wraps the previous one and calls it first, so with listeners A
			// then B registered, an event runs A's action and then B's. Only the newest wrapper is
			// set on the bar.
			final CircularSeekBar.OnCircularSeekBarChangeListener previous = changeListener;
			changeListener = new CircularSeekBar.OnCircularSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(CircularSeekBar seekBar, int progress, boolean fromUser, int cycle) {
					if(previous != null) {
						previous.onStopTrackingTouch(seekBar, progress, fromUser, cycle);
					}
					if(listener.getType().equals("up")) {
						// The value counts full cycles on top of the progress. For example,
						// progress 30 on cycle 2 with max 100 gives 30 + 1×100 = 130.
						value = String.valueOf(progress + ((cycle - 1) * seekBar.getMax()));
						ActionUtil.performAction(xmlContainer, listener.getCondition());
					}
				}

				@Override
				public void onStartTrackingTouch(CircularSeekBar seekBar) {
					if(previous != null) {
						previous.onStartTrackingTouch(seekBar);
					}
					// A down listener runs its action without changing value.
					if(listener.getType().equals("down")) {
						ActionUtil.performAction(xmlContainer, listener.getCondition());
					}
				}

				@Override
				public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser, int cycle) {
					if(previous != null) {
						previous.onProgressChanged(seekBar, progress, fromUser, cycle);
					}
					// value holds the total across cycles; for example, progress 10 on cycle 1
					// gives 10.
					if(listener.getType().equals("move")) {
						value = String.valueOf(progress + ((cycle - 1) * seekBar.getMax()));
						ActionUtil.performAction(xmlContainer, listener.getCondition());
					}
				}
			};
			((CircularSeekBar)view).setOnCircularSeekBarChangeListener(changeListener);
		}
	}
	
	@Override
	public void show() {
		super.show();
		
		CircularSeekBar circularSeekBar = (CircularSeekBar) view;
		// The device is passed on here: the constructor runs before the container is set.
		circularSeekBar.setDevice(xmlContainer.getDevice());
		// The bar is set up from the rounded width, height and stroke and the pointer string
		// before the remaining settings are applied.
		circularSeekBar.init(Util.getRound(w), Util.getRound(h), Util.getRound(stroke), pointer);
		// Only a null or exactly false opera makes the bar read-only; any other text enables it.
		if(opera == null || opera.equals("false")) {
			circularSeekBar.setOpera(false);
		}else {
			circularSeekBar.setOpera(true);
		}
		if (startAngle != null) {
			circularSeekBar.setStartAngle(Integer.parseInt(startAngle));
		}

		if (endAngle != null) {
			circularSeekBar.setEndAngle(Integer.parseInt(endAngle));
		}

		// Min and max are applied before the progress so that it is placed within the final range;
		// each must be an integer string.
		if (min != null) {
			circularSeekBar.setMin(Integer.parseInt(min));
		}

		if (max != null) {
			circularSeekBar.setMax(Integer.parseInt(max));
		}

		if (value != null) {
			circularSeekBar.setProgress(Integer.parseInt(value));
		}
	}
}
