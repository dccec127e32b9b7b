/*
 * Stand-in for achartengine (org.achartengine), which no registry serves: only the members that
 * com.garrevan.view.widget.ChartView calls.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

/** Draws the dataset's series as lines or bars on the canvas it is given, inside the margins. */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer r;
	private final boolean bars;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, boolean bars) {
		super(context);
		this.dataset = dataset;
		this.r = renderer;
		this.bars = bars;
	}

	/** Repaints. */
	public void d() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[] m = r.margins;
		float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
		if (right <= left || bottom <= top) return;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(r.marginsColor);
		canvas.drawRect(0, 0, getWidth(), top, paint);
		canvas.drawRect(0, bottom, getWidth(), getHeight(), paint);
		XYSeries[] all = dataset.getSeries();
		double xMin = r.getXAxisMin(), xMax = r.getXAxisMax(), yMin = r.getYAxisMin(), yMax = r.getYAxisMax();
		for (XYSeries s : all) {
			for (int i = 0; i < s.getItemCount(); i++) {
				if (Double.isNaN(r.getXAxisMin())) xMin = Double.isNaN(xMin) ? s.getX(i) : Math.min(xMin, s.getX(i));
				if (Double.isNaN(r.getXAxisMax())) xMax = Double.isNaN(xMax) ? s.getX(i) : Math.max(xMax, s.getX(i));
				if (Double.isNaN(r.getYAxisMin())) yMin = Double.isNaN(yMin) ? s.getY(i) : Math.min(yMin, s.getY(i));
				if (Double.isNaN(r.getYAxisMax())) yMax = Double.isNaN(yMax) ? s.getY(i) : Math.max(yMax, s.getY(i));
			}
		}
		if (Double.isNaN(xMin) || Double.isNaN(yMin) || xMax == xMin || yMax == yMin) return;
		float sx = (float) ((right - left) / (xMax - xMin)), sy = (float) ((bottom - top) / (yMax - yMin));
		paint.setStrokeWidth(1);
		if (r.showGridY || r.showGridX) {
			paint.setColor(r.gridColor);
			for (int i = 0; i <= r.yLabels && r.showGridY; i++) canvas.drawLine(left, top + i * (bottom - top) / Math.max(r.yLabels, 1), right, top + i * (bottom - top) / Math.max(r.yLabels, 1), paint);
			for (int i = 0; i <= r.xLabels && r.showGridX; i++) canvas.drawLine(left + i * (right - left) / Math.max(r.xLabels, 1), top, left + i * (right - left) / Math.max(r.xLabels, 1), bottom, paint);
		}
		if (r.showAxes) {
			paint.setColor(r.axesColor);
			canvas.drawLine(left, bottom, right, bottom, paint);
			canvas.drawLine(left, top, left, bottom, paint);
		}
		paint.setTextSize(r.labelsTextSize);
		paint.setColor(r.xLabelsColor);
		paint.setTextAlign(r.xLabelsAlign);
		for (Map.Entry<Double, String> e : r.xTextLabels.entrySet()) {
			canvas.drawText(e.getValue(), left + (float) (e.getKey() - xMin) * sx, bottom + r.labelsTextSize, paint);
		}
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(r.labelsColor);
		paint.setTextSize(r.chartTitleTextSize);
		if (r.chartTitle != null) canvas.drawText(r.chartTitle, getWidth() / 2f, r.chartTitleTextSize, paint);
		paint.setTextSize(r.labelsTextSize);
		float barWidth = (right - left) / Math.max(1, maxCount(all) * all.length + 1) / (float) (1 + r.barSpacing);
		for (int k = 0; k < all.length; k++) {
			XYSeries s = all[k];
			SimpleSeriesRenderer sr = k < r.renderers.size() ? r.renderers.get(k) : new SimpleSeriesRenderer();
			paint.setColor(sr.getColor());
			Path line = new Path();
			for (int i = 0; i < s.getItemCount(); i++) {
				float x = left + (float) (s.getX(i) - xMin) * sx, y = bottom - (float) (s.getY(i) - yMin) * sy;
				if (bars) {
					float bx = x - barWidth * all.length / 2 + k * barWidth;
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(bx, Math.min(y, bottom), bx + barWidth, bottom, paint);
				} else if (i == 0) {
					line.moveTo(x, y);
				} else {
					line.lineTo(x, y);
				}
				if (sr instanceof XYSeriesRenderer && ((XYSeriesRenderer) sr).isFillPoints()) canvas.drawCircle(x, y, 3, paint);
				if (sr.isDisplayChartValues()) canvas.drawText(String.valueOf(s.getY(i)), x, y - 4, paint);
			}
			if (!bars && s.getItemCount() > 0) {
				XYSeriesRenderer lr = sr instanceof XYSeriesRenderer ? (XYSeriesRenderer) sr : new XYSeriesRenderer();
				if (lr.isFillBelowLine()) {
					Path area = new Path(line);
					area.lineTo(left + (float) (s.getX(s.getItemCount() - 1) - xMin) * sx, bottom);
					area.lineTo(left + (float) (s.getX(0) - xMin) * sx, bottom);
					area.close();
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(lr.getFillBelowLineColor());
					canvas.drawPath(area, paint);
					paint.setColor(sr.getColor());
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(lr.getLineWidth());
				canvas.drawPath(line, paint);
			}
		}
	}

	private static int maxCount(XYSeries[] all) {
		int n = 0;
		for (XYSeries s : all) n = Math.max(n, s.getItemCount());
		return n;
	}
}
