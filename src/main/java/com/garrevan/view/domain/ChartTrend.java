package com.garrevan.view.domain;

/**
 * One date's values in a trend chart and the screen points ChartLine computes for them.
 */
public class ChartTrend {
	private float maxValue;
	private float minValue;
	private float coorX;
	private float coorYMax;
	private float coorYMin;

	public float getMaxValue() {
		return maxValue;
	}

	public float getMinValue() {
		return minValue;
	}

	public void setCoorX(float coorX) {
		this.coorX = coorX;
	}

	public void setCoorYMax(float coorYMax) {
		this.coorYMax = coorYMax;
	}

	public void setCoorYMin(float coorYMin) {
		this.coorYMin = coorYMin;
	}
}
