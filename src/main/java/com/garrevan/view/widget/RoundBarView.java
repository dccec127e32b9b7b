/*
 * Wraps a custom circular RoundBar. show() copies string attributes onto it: colour lists, range,
 * angles, radii, thumb, touchability and value. It finishes with a refresh. The value setters pass
 * a number on only when Util.isDigit accepts it. getValue() returns operaValue, which show() sets
 * and the touch callbacks overwrite with the truncated current value before running matching
 * listeners.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.garrevan.base.util.Util;
import com.garrevan.view.custom.RoundBar;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.util.ActionUtil;

public class RoundBarView extends BaseView{
	private String touchable;
	private String bottomColor;
	private String startAngle;
	private String sweepAngle;
	private String outRadius;
	private String inRadius;
	private String pointer;
	private String pointerWidth;
	private String pointerHeight;

	public RoundBarView(Context context) {
		super(context);
		this.view = new RoundBar(context);
		view.setId(viewIdCounter);
	}
	
	/**
	 * Unlike setMin and setMax in the progress widget, range changes here do not reapply the
	 * value.
	 */
	@Override
	public void setValue(String value, boolean hide) {
		super.setValue(value, hide);
		RoundBar bar = (RoundBar) view;
		if (Util.isDigit(value)) {
			bar.setProgress(Float.parseFloat(value));
		}
	}
	
	@Override
	public void setMin(String min, boolean update) {
		super.setMin(min, update);
		RoundBar bar = (RoundBar) view;
		if (Util.isDigit(min)) {
			bar.setmMin(Float.parseFloat(min));
		}
	}
	
	@Override
	public void setMax(String max, boolean update) {
		super.setMax(max, update);
		RoundBar bar = (RoundBar) view;
		if (Util.isDigit(max)) {
			bar.setmMax(Float.parseFloat(max));
		}
	}
	
	/**
	 * Empty input changes nothing; only the exact strings "true" and "false" change touchability.
	 */
	@Override
	public void setEnable(String enable,
			boolean hide) {
		super.setEnable(enable, hide);
		if(!TextUtils.isEmpty(enable)){
			RoundBar bar = (RoundBar) view;
			if("true".equals(enable)){
				bar.setTouchable(true);
			}else if ("false".equals(enable)){
				bar.setTouchable(false);
			}
		}
	}
	
	@Override
	public String getValue() {
		return this.operaValue;
	}

	/**
	 * Stop fires "up", "move" and "change" listeners. Start fires "down", "move" and "change". A
	 * progress change fires "move" and "change". In each case curValue 42.8 is stored as "42"
	 * before the matching action runs.
	 */
	@Override
	public void setEventListener() {
		((com.garrevan.view.custom.RoundBar) view).setOnRoundBarChangeListener(new RoundBar.OnRoundBarChangeListener() {
			@Override
			public void onStopTrackingTouch(RoundBar seekBar,
					float curValue, float target) {
				if(listeners == null) {
					return;
				}
				for(Listener listener : listeners) {
					if(listener.getType().equals("up") || listener.getType().equals("move") || listener.getType().equals("change")) {
						RoundBarView.this.operaValue = String.valueOf((int)curValue);
						ActionUtil.performAction(xmlContainer, listener.getCondition());
					}
				}
			}

			@Override
			public void onStartTrackingTouch(RoundBar seekBar,
					float curValue, float target) {
				if(listeners == null) {
					return;
				}
				for(Listener listener : listeners) {
					if(listener.getType().equals("down") || listener.getType().equals("move") || listener.getType().equals("change")) {
						RoundBarView.this.operaValue = String.valueOf((int)curValue);
						ActionUtil.performAction(xmlContainer, listener.getCondition());
					}
				}
			}

			@Override
			public void onProgressChanged(RoundBar seekBar,
					float curValue, float target) {
				if(listeners == null) {
					return;
				}
				for(Listener listener : listeners) {
					if(listener.getType().equals("move") || listener.getType().equals("change")) {
						RoundBarView.this.operaValue = String.valueOf((int)curValue);
						ActionUtil.performAction(xmlContainer, listener.getCondition());
					}
				}
			}

		});
	}

	@Override
	public void show() {
		super.show();
		RoundBar bar = (RoundBar) view;
		bar.init(Util.getRound(w), Util.getRound(h));
		if(!TextUtils.isEmpty(bkImg)) {
			bar.setmBgColor(bkImg);
		}
		// One colour is doubled into a two-entry array, while "a,b,c" gives three entries.
		// Color.parseColor throws on any entry it cannot read.
		if(!TextUtils.isEmpty(bottomColor)) {
			String[] temp = bottomColor.split(",");
			int[] target = null;
			if(temp.length == 1) {
				target = new int[]{Color.parseColor(temp[0]), Color.parseColor(temp[0])};
			} else if(temp.length >= 2) {
				target = new int[temp.length];
				for(int i=0; i<temp.length; i++) {
					target[i] = Color.parseColor(temp[i]);
				}
			}
			bar.setmBottomColor(target);
		}
		if(!TextUtils.isEmpty(color)) {
			String[] temp = color.split(",");
			int[] target = null;
			if(temp.length == 1) {
				target = new int[]{Color.parseColor(temp[0]), Color.parseColor(temp[0])};
			} else if(temp.length >= 2) {
				target = new int[temp.length];
				for(int i=0; i<temp.length; i++) {
					target[i] = Color.parseColor(temp[i]);
				}
			}
			bar.setmProgressColor(target);
		}
		// Max is applied before min, and both are set before the value further down.
		if(!TextUtils.isEmpty(max)){
			bar.setmMax(Float.parseFloat(max));
		}
		if(!TextUtils.isEmpty(min)){
			bar.setmMin(Float.parseFloat(min));
		}
		if(!TextUtils.isEmpty(pointer)){
			bar.setThumbImg(loadImg(pointer));
		}
		if(!TextUtils.isEmpty(startAngle)){
			bar.setmStartAngle(Float.parseFloat(startAngle));
		}
		if(!TextUtils.isEmpty(sweepAngle)){
			bar.setmSweepAngle(Float.parseFloat(sweepAngle));
		}
		if(!TextUtils.isEmpty(inRadius) && !TextUtils.isEmpty(outRadius)){
			// Applied only when both radii are set; the margin is their difference, e.g. 100 and
			// 80 give 20.
			float margin = Float.parseFloat(outRadius) - Float.parseFloat(inRadius);
			bar.setRadiusMargin(margin);
		}
		// The thumb size is set only when both width and height are given.
		if(!TextUtils.isEmpty(pointerWidth) && !TextUtils.isEmpty(pointerHeight)){
			bar.setmThumbSize(Float.parseFloat(pointerWidth), Float.parseFloat(pointerHeight));
		}
		if(!TextUtils.isEmpty(enable)){
			if("true".equals(enable)){
				bar.setTouchable(true);
			}else if ("false".equals(enable)){
				bar.setTouchable(false);
			}
		}

		// touchable is checked after enable, so when both are set touchable wins.
		if(!TextUtils.isEmpty(touchable)){
			if("true".equals(touchable)){
				bar.setTouchable(true);
			}else if ("false".equals(touchable)){
				bar.setTouchable(false);
			}
		}
		if(!TextUtils.isEmpty(value) && Util.isDigit(value)){
			bar.setProgress(Float.parseFloat(value));
		}
		// operaValue is stored even when the value is empty or not numeric. getValue then returns
		// that raw string.
		this.operaValue = value;
		bar.refreshView();

	}

}
