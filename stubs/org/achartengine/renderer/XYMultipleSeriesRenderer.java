/*
 * Stand-in for achartengine (org.achartengine), which no registry serves: only the members that
 * com.garrevan.view.widget.ChartView calls.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The chart's axes, labels, margins and the renderer of each series, read by GraphicalView. */
public class XYMultipleSeriesRenderer {
	public final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	public final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	public double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
	public String chartTitle = "", xTitle = "", yTitle = "";
	public float chartTitleTextSize = 15, axisTitleTextSize = 12, labelsTextSize = 10;
	public int axesColor = Color.LTGRAY, gridColor = Color.argb(75, 200, 200, 200), labelsColor = Color.LTGRAY;
	public int xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY, marginsColor = Color.TRANSPARENT;
	public int[] margins = {20, 30, 10, 20};
	public int xLabels = 5, yLabels = 5;
	public boolean showAxes = true, showGridX, showGridY, showLegend = true, fitLegend;
	public boolean panX = true, panY = true, zoomX = true, zoomY = true;
	public double barSpacing;
	public double[] panLimits;
	public float zoomRate = 1.5f;
	public Paint.Align xLabelsAlign = Paint.Align.CENTER, yLabelsAlign = Paint.Align.CENTER;

	public void addSeriesRenderer(SimpleSeriesRenderer r) { renderers.add(r); }
	public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
	public void clearXTextLabels() { xTextLabels.clear(); }
	public double getXAxisMin() { return xMin; }
	public double getXAxisMax() { return xMax; }
	public double getYAxisMin() { return yMin; }
	public double getYAxisMax() { return yMax; }
	public void setXAxisMin(double v) { xMin = v; }
	public void setXAxisMax(double v) { xMax = v; }
	public void setYAxisMin(double v) { yMin = v; }
	public void setYAxisMax(double v) { yMax = v; }
	public void setChartTitle(String t) { chartTitle = t; }
	public void setXTitle(String t) { xTitle = t; }
	public void setYTitle(String t) { yTitle = t; }
	public void setChartTitleTextSize(float s) { chartTitleTextSize = s; }
	public void setAxisTitleTextSize(float s) { axisTitleTextSize = s; }
	public void setLabelsTextSize(float s) { labelsTextSize = s; }
	public void setAxesColor(int c) { axesColor = c; }
	public void setGridColor(int c) { gridColor = c; }
	public void setLabelsColor(int c) { labelsColor = c; }
	public void setXLabelsColor(int c) { xLabelsColor = c; }
	public void setYLabelsColor(int scale, int c) { yLabelsColor = c; }
	public void setMargins(int[] m) { margins = m; }
	public void setMarginsColor(int c) { marginsColor = c; }
	public void setXLabels(int n) { xLabels = n; }
	public void setYLabels(int n) { yLabels = n; }
	public void setXLabelsAlign(Paint.Align a) { xLabelsAlign = a; }
	public void setYLabelsAlign(Paint.Align a) { yLabelsAlign = a; }
	public void setShowAxes(boolean b) { showAxes = b; }
	public void setShowGrid(boolean b) { showGridX = b; showGridY = b; }
	public void setShowGridX(boolean b) { showGridX = b; }
	public void setShowGridY(boolean b) { showGridY = b; }
	public void setShowLegend(boolean b) { showLegend = b; }
	public void setFitLegend(boolean b) { fitLegend = b; }
	public void setPanEnabled(boolean x, boolean y) { panX = x; panY = y; }
	public void setPanLimits(double[] limits) { panLimits = limits; }
	public void setZoomEnabled(boolean x, boolean y) { zoomX = x; zoomY = y; }
	public void setZoomRate(float r) { zoomRate = r; }
	public void setBarSpacing(double s) { barSpacing = s; }
}
