/*
 * Wraps a custom ProgressBar and drives it from string attributes. show() sets the bar up in a
 * fixed order: size and pointer, operability, angles, range, then value. When multi is "true", one
 * numeric value is split into a whole-circle count and a remainder. getValue() joins them back the
 * same way. setEventListener() maps touch start, stop and change on the bar to listeners of type
 * "down", "up" and "move". Each matching listener's condition is run through ActionUtil.
 */
package com.garrevan.view.widget;

import android.content.Context;

import com.garrevan.base.util.Util;
import com.garrevan.view.custom.ProgressBar;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.util.ActionUtil;

public class ProgressView extends BaseView{
	private String pointer = null;
	private String startAngle = null, endAngle = null, opera = null,
			showPointer = "true", multi = "false";

	public ProgressView(Context context) {
		super(context);
		this.view = new com.garrevan.view.custom.ProgressBar(context);
		view.setId(viewIdCounter);
	}


	/**
	 * enable must be non-null, because equals is called on it. Only the exact string "true"
	 * enables the bar; any other text disables it.
	 */
	@Override
	public void setEnable(String enable, boolean hide) {
		super.setEnable(enable, hide);
		if(enable.equals("true")) {
			((com.garrevan.view.custom.ProgressBar) view).setEnabled(true);
		} else {
			((com.garrevan.view.custom.ProgressBar) view).setEnabled(false);
		}

	}
	
	/**
	 * Makes the bar operable before attaching the callbacks. Each callback runs every listener of
	 * its type, in list order.
	 */
	@Override
	public void setEventListener() {
		((com.garrevan.view.custom.ProgressBar) view).setOpera(true);
		((com.garrevan.view.custom.ProgressBar) view)
				.setOnProgressChangeListener(new ProgressBar.OnProgressChangeListener() {
					@Override
					public void onStopTrackingTouch(
							com.garrevan.view.custom.ProgressBar seekBar) {
						if(listeners != null) {
							for(Listener listener : listeners) {
								if(listener.getType().equals("up")) {
									ActionUtil.performAction(xmlContainer, listener.getCondition());
								}
							}
						}
					}

					@Override
					public void onStartTrackingTouch(
							com.garrevan.view.custom.ProgressBar seekBar) {
						if(listeners != null) {
							for(Listener listener : listeners) {
								if(listener.getType().equals("down")) {
									ActionUtil.performAction(xmlContainer, listener.getCondition());
								}
							}
						}
					}

					@Override
					public void onProgressChanged(
							com.garrevan.view.custom.ProgressBar seekBar,
							int progress, boolean fromUser) {
						if(listeners != null) {
							for(Listener listener : listeners) {
								if(listener.getType().equals("move")) {
									ActionUtil.performAction(xmlContainer, listener.getCondition());
								}
							}
						}
						
					}
				});

	}
	
	/**
	 * When hide is true the image is applied but not stored in bkImg. The literal "null" clears
	 * the background. A value starting with "#" is handed to the bar itself; anything else is
	 * loaded as an image.
	 */
	@Override
	public void setBkImg(String img, boolean hide) {
		if(!hide) {
			this.bkImg = img;
		}
		if (img.equals("null")) {
			Util.setBackgroundCompatible(view, null);
		} else {
			if(img.startsWith("#")) {
				((com.garrevan.view.custom.ProgressBar) view).setBkImg(img);
			} else {
				Util.setBackgroundCompatible(view, loadImg(img));
			}
		}
	}

	@Override
	public void setValue(String value, boolean hide) {
		super.setValue(value, hide);
		applyValue((com.garrevan.view.custom.ProgressBar) view, value);
	}

	/**
	 * Reverses applyValue when multi is "true": progress 50, circle count 2 and max 100 give
	 * "250".
	 */
	@Override
	public String getValue() {
		com.garrevan.view.custom.ProgressBar bar = (com.garrevan.view.custom.ProgressBar) view;
		if (multi.equals("true")) {
			return String.valueOf(bar.getProgress() + bar.getCircleNum()
					* bar.getMax());
		} else {
			return String.valueOf(((com.garrevan.view.custom.ProgressBar) view)
					.getProgress());
		}
	}
	
	@Override
	public void setMin(String min, boolean update) {
		super.setMin(min, update);
		com.garrevan.view.custom.ProgressBar bar = (com.garrevan.view.custom.ProgressBar) view;
		bar.setMin(Integer.parseInt(min));
		// Progress is reapplied after the range changes so the bar shows it against the new
		// bounds.
		if (value != null) {
			applyValue(bar, value);
		}
	}
	
	@Override
	public void setMax(String max, boolean update) {
		super.setMax(max, update);
		com.garrevan.view.custom.ProgressBar bar = (com.garrevan.view.custom.ProgressBar) view;
		bar.setMax(Integer.parseInt(max));
		if (value != null) {
			applyValue(bar, value);
		}
	}

	/**
	 * The value is parsed as a double and truncated, so "250.7" becomes 250. With multi "true" and
	 * max 100 this gives circle count 2 and progress 50. In that mode max must be non-zero, or the
	 * division throws.
	 */
	private void applyValue(com.garrevan.view.custom.ProgressBar bar, String value) {
		int temp = (int) Double.parseDouble(value);
		if (multi.equals("true")) {
			bar.setCircleNum(temp / bar.getMax());
			bar.setProgress(temp % bar.getMax());
		} else {
			bar.setProgress(temp);
		}
	}

	public void setShowPointer(boolean flag) {
		((com.garrevan.view.custom.ProgressBar) view).setShowPointer(flag);
	}
	
	/**
	 * init runs before everything else. min and max are set before applyValue, so the value is
	 * split against the final range. operaValue records the value that was applied.
	 */
	@Override
	public void show() {
		super.show();
		com.garrevan.view.custom.ProgressBar bar = (com.garrevan.view.custom.ProgressBar) view;
		bar.setDevice(xmlContainer.getDevice());
		bar.init(Util.getRound(w), Util.getRound(h), Util.getRound(stroke), pointer, showPointer);
		// A null opera or the string "false" disables interaction; any other string enables it.
		if (opera == null || opera.equals("false")) {
			bar.setOpera(false);
		} else {
			bar.setOpera(true);
		}
		if (startAngle != null) {
			bar.setStartAngle(Integer.parseInt(startAngle));
		}
		if (endAngle != null) {
			bar.setEndAngle(Integer.parseInt(endAngle));
		}
		if (min != null) {
			bar.setMin(Integer.parseInt(min));
		}
		if (max != null) {
			bar.setMax(Integer.parseInt(max));
		}
		if (value != null) {
			applyValue(bar, value);
			this.operaValue = value;
		}
	}

}
