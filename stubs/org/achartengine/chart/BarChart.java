/*
 * Stand-in for achartengine (org.achartengine), which no registry serves: only the members that
 * com.garrevan.view.widget.ChartView calls.
 */
package org.achartengine.chart;

public class BarChart {
	public enum Type {
		DEFAULT, STACKED
	}
}
