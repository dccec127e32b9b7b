package com.garrevan.view.domain;

/**
 * One mark of a trend chart's x axis: its date key and the kind of date (ChartLine's DATA_TYPE_*).
 */
public class ChartXCoordinate {
	private String date;
	private int dateType;
	private boolean showFlag;
	private String labelDate;

	public String getDate() {
		return date;
	}

	public boolean isShowFlag() {
		return showFlag;
	}

	public String getLabelDate() {
		return labelDate;
	}

	public int getDateType() {
		return dateType;
	}
}
