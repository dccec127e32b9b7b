/*
 * Wraps a ChartCircle. show() sets the maximum from maxData and the current value from value,
 * parsing both as floats and skipping empty ones. setValue updates the current value, and both
 * paths redraw through refreshChart.
 */
package com.garrevan.lib.widget;

import android.content.Context;
import android.text.TextUtils;

import com.garrevan.lib.widget.custom.ChartCircle;

public class ChartCircleView extends BaseView {

	/**
	 * Kept as a string until show() parses it. setAttribute reaches it through its fallback to
	 * this class's own declared field.
	 */
	private String maxData;

	public ChartCircleView(Context context) {
		super(context);
		view = new ChartCircle(context);
		view.setId(idCounter);
	}

	@Override
	public void setValue(String value,boolean dynamic) {
		super.setValue(value,dynamic);
		ChartCircle chartCircle = (ChartCircle)view;
		// Empty or missing values are skipped; otherwise value must be a float string.
		if(!TextUtils.isEmpty(value)){
			chartCircle.setCurrData(Float.parseFloat(value));
		}
		chartCircle.refreshChart();
	}

	@Override
	public void show() {
		super.show();
		ChartCircle chartCircle = (ChartCircle)view;
		if(!TextUtils.isEmpty(maxData)){
			chartCircle.setMaxData(Float.parseFloat(maxData));
		}
		if(!TextUtils.isEmpty(value)){
			chartCircle.setCurrData(Float.parseFloat(value));
		}
		chartCircle.refreshChart();
		
	}

}
