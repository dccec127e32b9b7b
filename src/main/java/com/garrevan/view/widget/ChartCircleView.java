package com.garrevan.view.widget;

import android.content.Context;
import android.text.TextUtils;

import com.garrevan.view.custom.ChartCircle;

/**
 * 圆形图表
 *
 */
public class ChartCircleView extends BaseView {
	
	private String maxData; //最大值
	
	public ChartCircleView(Context context) {
		super(context);
		
		view = new ChartCircle(context);
		view.setId(viewIdCounter);
	}
	
	@Override
	public void setValue(String value, boolean isTemp){
		super.setValue(value, isTemp);
		ChartCircle chartCircle = (ChartCircle) view;
		// Empty or missing values are skipped; otherwise the value must parse as a float, and the
		// chart redraws immediately.
		if(!TextUtils.isEmpty(value)){
			chartCircle.setCurrData(Float.parseFloat(value));
		}
		chartCircle.refreshChart();
	}
	
	@Override
	public void show(){
		super.show();
		
		ChartCircle chartCircle = (ChartCircle) view;
		// Empty or null strings are skipped. Other values must parse as floats.
		if(!TextUtils.isEmpty(maxData)) chartCircle.setMaxData(Float.parseFloat(maxData));
		if(!TextUtils.isEmpty(value)) chartCircle.setCurrData(Float.parseFloat(value));
		chartCircle.refreshChart();
	}

}
