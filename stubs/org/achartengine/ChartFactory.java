/*
 * Stand-in for achartengine (org.achartengine), which no registry serves: only the members that
 * com.garrevan.view.widget.ChartView calls.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Makes the chart views; the names are the ones the calling code uses. */
public class ChartFactory {
	/** A line chart. */
	public static GraphicalView a(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		return new GraphicalView(context, dataset, renderer, false);
	}

	/** A bar chart. */
	public static GraphicalView a(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		return new GraphicalView(context, dataset, renderer, true);
	}
}
