/*
 * Extends ChangeAction for chart widgets. The base change runs first, and only when it succeeds
 * are the chart settings applied to the target, which must then be a ChartView. Settings are
 * applied in order: updating, y maximum, x labels, line or bar data, url, reset. The method
 * returns false only when the chart has no renderer, and true otherwise, including when the base
 * change failed.
 */
package com.garrevan.lib.action;

import android.content.Context;

import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.widget.ChartView;

public class ChartChangeAction extends ChangeAction {
    private String updating = "false";
    private String reset = "false";
    private String xValues;
    private String yValues;
    private String updateOld = "false";
    private String url;

    private String values;
    private String xTextLabels;
    private String yAxisMax;

    public boolean perform(XmlContainer xmlContainer, Context context, Object... obj) {
        if (super.perform(xmlContainer, context, obj)) {
            ChartView chartview = (ChartView) this.targetView;

            if (chartview.getmRenderer() == null)
                return false;

          if (updating != null){
                chartview.setUpdating(Boolean.parseBoolean(updating));
            }

            if (yAxisMax != null) {
                String value = getRealValue(xmlContainer, yAxisMax, decimal, round);
                double maxY = Double.parseDouble(value);
                boolean curveupdating = Boolean.parseBoolean(updating);
                // While updating is "true", the y maximum only grows: with a current maximum of
                // 50, 40 is ignored and 60 is set. Otherwise the new value always replaces it. A
                // non-numeric value makes parseDouble throw.
                if (curveupdating) {
                    if (maxY > chartview.getYAxisMax()) {
                        chartview.setYAxisMax(maxY);
                    }
                } else {
                    chartview.setYAxisMax(maxY);
                }
            }

            if (xTextLabels != null) {
                String value = getRealValue(xmlContainer, xTextLabels, decimal, round);
                chartview.setXtextLabels(value);
            }

            // A line chart needs both xValues and yValues. Bar values are passed raw, without
            // getRealValue.
            if ("line".equals(chartview.getType())
                    && (xValues != null && yValues != null)) {
                String value = getRealValue(xmlContainer, xValues, decimal, round);
                String value1 = getRealValue(xmlContainer, yValues, decimal, round);
                chartview.updateLineChart(value, value1,
                        Boolean.parseBoolean(updateOld));

            } else if ("bar".equals(chartview.getType())
                    && values != null) {
                chartview.updateBarChart(values);
            }

            if (url != null){
                chartview.setUrl(url);
                ((ChartView) this.targetView).refresh();
            }

            if (Boolean.parseBoolean(reset)){
                ((ChartView) this.targetView).reset();
            }
        }

        return true;
    }
}
