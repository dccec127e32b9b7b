/*
 * Extends ChangeAction with chart-specific attributes. The generic changes run first, and the
 * chart is updated only if they succeed.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.widget.ChartView;

public class ChartChangeAction extends ChangeAction {
	private String yAxisMax;
	private String xTextLabels;
	private String xValues;
	private String yValues;
	private String updating = "false";
	private String values;
	private String reset = "false";
	private String updateOld = "false";
	
	@Override
	public boolean perform(XmlContainer xml, Context context, Object... args) {
		
		// Only when super succeeds is targetView known to be set; the cast to ChartView relies on
		// that.
		boolean ret = super.perform(xml, context, args);
		if (ret) {
			ChartView chartView = (ChartView)targetView;
			if (chartView.getmRenderer() == null) { //each chart's getmRenderer mustn't be null
				return false;
			}
			
			if (updating != null) {
				chartView.setUpdating(Boolean.parseBoolean(updating));
			}
						
			String yAxisValue = yAxisMax != null ? getRealValue(xml, yAxisMax, decimal, round) : null;
			if (yAxisValue != null) {
				double yAxisTmp = Double.parseDouble(yAxisValue);
				// While updating is true, the y-axis maximum only grows. With a current maximum of
				// 50, a new value of 40 leaves 50 and a value of 80 sets 80. Otherwise the new
				// value always replaces it.
				if(Boolean.parseBoolean(updating)){
					if(yAxisTmp > chartView.getYAxisMax())
					   chartView.setYAxisMax(yAxisTmp);
				} else {
					chartView.setYAxisMax(yAxisTmp);
				}
				
			}
			
			if (xTextLabels != null) {
				chartView.setXtextLabels(getRealValue(xml, xTextLabels, decimal, round));
			}
			
			if ("line".equals(chartView.getType())) {
				if (xValues != null && yValues != null) {
					chartView.updateLineChart(getRealValue(xml, xValues, decimal, round), getRealValue(xml, yValues, decimal, round),Boolean.parseBoolean(updateOld));
				}
			} else if ("bar".equals(chartView.getType())) {
				// Bar values are passed as written, without getRealValue, unlike the line-chart
				// values above.
				if (values != null) {
					chartView.updateBarChart(values);
				}
			}
			
			if(url != null){
				chartView.setUrl(url);
				chartView.refresh();
			}
						
			if(Boolean.parseBoolean(reset)){
				chartView.reset();
			}
		}
		// true is returned even when super.perform failed and no chart change was made.
		return true;
	}
}
