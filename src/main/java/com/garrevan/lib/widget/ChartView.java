/*
 * Shows a bar or line chart with AChartEngine, built from string options whose data is given
 * inline or fetched over HTTP. show() either builds the chart at once or starts a background
 * request. A successful response is parsed into data, and a handler message then runs init() or,
 * after refresh(), updateChart() on the handler's thread. init() builds the renderer first and
 * then the dataset from comma- and semicolon-separated strings, in which "[key]" segments are
 * replaced by values from data. The public update, axis and reset methods change mDataSet and
 * mRenderer directly, so they need init() to have built them first.
 */
package com.garrevan.lib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.garrevan.lib.R;
import com.garrevan.lib.action.Condition;
import com.garrevan.lib.core.DataSource;
import com.garrevan.lib.exception.CloudWindowException;
import com.garrevan.lib.service.I18nManager;
import com.garrevan.lib.util.ActionUtil;
import com.garrevan.lib.util.Constant;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.HttpUtil;
import com.garrevan.lib.util.Log;
import com.garrevan.lib.util.NetworkUtil;
import com.garrevan.lib.util.ParserUtil;
import com.garrevan.lib.util.Util;

import java.util.Arrays;
import java.util.Iterator;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图表显示控件
 * 
 */
public class ChartView extends BaseView implements DataSource {

	private static final String TAG = ChartView.class.getSimpleName();
	/**
	 * Message code the request thread posts after a response has been parsed into data;
	 * handleMessage acts on this code and ignores every other one.
	 */
	private static final int SUCCESS = 1;
	private final static int FAILURE = 0;
	/**
	 *(String_JSON格式数据)，interface接口获得的数据作为曲线的一个数据源，格式：“value1,value2,value3,value4”
	 */
	private static final String KEY_TYPE_JSONARRAY = "1";
	/**(自定义格式数据)，由前面JSON数组数据的序号组成的数据*/
	private static final String KEY_TYPE_CUSTOM = "2";
	/**
	 * One series per configured series. init() creates it, and the update methods change it in
	 * place rather than building a new one.
	 */
	private XYMultipleSeriesDataset mDataSet;
	/**
	 * Chart view that init() adds to the LinearLayout; it stays null for type "pie", because
	 * neither build branch creates a view for that type.
	 */
	private GraphicalView mChartView;
	private XYMultipleSeriesRenderer mRenderer;

	/**对应的json数据，用于url形式*/
	private JSONObject data;
	/**
	 * Comma-separated JSON keys that parseData rewrites; keyTypes must hold the same number of
	 * entries, each "1" or "2".
	 */
	protected String keys;
	protected String keyTypes;
	/**边框的宽度*/
	private String margin = "0,0,0,0";
	/**边框的颜色*/
	private String marginColor;
	/**图表的类型（bar/line）*/
	private String type = "bar";
	/**图表的标题*/
	private String title;
	/**自定义的x轴的label*/
	private String xTextLabels;
	/**轴标签的个数*/
	private String xLabelNum;
	private String yLabelNum;
	/**x，y轴的title*/
	private String xTitle;
	private String yTitle;
	/**x，y轴的刻度 即X轴左边和右边的限制数值*/
	private String xAxisMin = "0";
	private String xAxisMax = "100";
	private String yAxisMin = "0";
	private String yAxisMax = "100";
	/**相邻两个柱形条之间的间隔*/
	private String space = "0.5";
	/**控制是否显示格子*/
	private String showGrid = "false";
	/**控制是否显示X轴方向网格*/
	private String showXGrid = "false";
	/**控制是否显示Y轴方向网格*/
	private String showYGrid = "false";
	/**控制是否显示坐标轴*/
	private String showAxes = "true";
	/**设置动态数据源个数,或者说几条曲线*/
	private String series = "1";
	/**曲线的颜色*/
	private String seriesColor = "#00ff00";
	/**曲线的名字*/
	private String seriesName = "";
	/**是否显示柱形或点上的具体数值*/
	private String showChartValues = "true";
	/**是否支持水平移动*/
	private String moveHorizontal = "true";
	/**是否支持竖直移动*/
	private String moveVertical = "true";
	/**限制移动的范围*/
	private String moveLimits;
	/**图表是否允许X轴方向缩放*/
	private String zoomEnabledX = "false";
	/**图表是否允许Y轴方向缩放*/
	private String zoomEnabledY = "false";
	/**缩放比例*/
	private String zoomRate = "2.0";
	/**对应于X轴*/
	private String xValues = "0";
	/**对应于Y轴*/
	private String yValues = "0";
	/**对应于柱状图*/
	private String values = "0";
	/**x，y两个轴的字体大小*/
	private String axisTitleTextSize = "16";
	/**chart标题的字体大小*/
	private String titleTextSize = "20";
	private String labelsTextSize = "20";
	/**x，y两个标签字体颜色*/
	private String labelsColor = "#000000";
	private String xLabelsColor = "#000000";
	private String yLabelsColor = "#000000";
	/**x，y轴的刻度位置{left/right/center}*/
	private String xLabelsAlign = "center";//left/right/center
	private String yLabelsAlign = "center";
	/**坐标轴颜色*/
	private String axesColor = "#ffffff";
	/**点的显示样式*/
	private String pointStyle = "circle";
	/**是否用颜色填充点的中心*/
	private String fillPoint = "true";
	private String gridColor = "#0000ff";
	/**系列名字的显示状态*/
	private String showSeriesName = "false";
	/**是否填充数据的下拉线*/
	private String fillBelowLine = "false";
	/**填充数据下拉线的颜色*/
	private String fillBelowLineColor = "#00ff00";
	/**图例是否自适应*/
	private String fitLegend = "true";
	/**是否动态调整y轴*/
	private boolean updating = false;
	/**
	 * Divisor for every number parseData reads from JSON arrays; it goes through Integer.parseInt,
	 * so it must be a whole number.
	 */
	private String dataScale = "1";
	/**
	 * Applied to line series only, and only when Util.isDigit accepts it.
	 */
	private String lineWidth;

	private String url;
	private Condition callback;
	/**
	 * "get" and "delete" choose those HTTP verbs; any other value sends a POST whose body comes
	 * from makeJsonParam.
	 */
	private String method = "post";
	/**
	 * Comma list of parameter names; paramValues must give the same number of values in the same
	 * order.
	 */
	private String params;
	private String paramValues;
	/**
	 * Set by refresh(). Once true, later successful responses update the existing chart instead of
	 * building one.
	 */
	private boolean refresh = false;

	/**
	 * Created without an explicit looper, so it runs on the looper of the thread that built this
	 * view; the chart is therefore built and updated there, not on the request thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// An in-place update needs both the view and the dataset; without them it falls
				// back to init(), which builds the chart only if mRenderer is still null.
				if (refresh && mChartView != null && mDataSet != null) {
					updateChart();
				} else {
					init();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 初始化图表显示区域
	 * 
	 * @param context
	 */
	public ChartView(Context context) {
		super(context);
		// Gives the view a container when BaseView has not supplied one; init() adds the chart to
		// it as a LinearLayout.
		if (view == null) {
			view = new LinearLayout(context);
			view.setId(id_2);
		}
	}

	/**
	 * 创建chart视图：图形
	 * 
	 */
	@Override
	public void show() {
		// With a url set, nothing is built here; building happens when the handler receives
		// SUCCESS. The url is resolved here and resolved again inside requestData.
		if (url != null) {
			try {
				requestData(ParserUtil.explainVariable(xmlContainer, url), method);
			} catch (CloudWindowException e) {
				e.printStackTrace();
			}
		} else {
			init();
		}
	}
	
	/**
	 * Builds the renderer, dataset and chart view only on the first call, while mRenderer is null;
	 * later calls go straight to super.show(). If the renderer cannot be built, the method returns
	 * without showing anything.
	 */
	private void init () {
		if (mRenderer == null) {
			// 根据配置项，获取Renderer
			mRenderer = getRenderer();
			if (mRenderer != null) {
				if ("bar".equals(type)) {
					mDataSet = getBarDataset();
					if (mDataSet == null) {
						Log.e(TAG, "chart 数据集产生失败");
						return;
					}
					mChartView = ChartFactory.getBarChartView(context, mDataSet,
							mRenderer, BarChart.Type.DEFAULT);
				} else if (!"pie".equals(type)) {
					mDataSet = getLineDataset();
					if (mDataSet == null) {
						Log.e(TAG, "chart 数据集产生失败");
						return;
					}
					mChartView = ChartFactory.getLineChartView(context, mDataSet,
							mRenderer);
				}
				// setBkImg dereferences mChartView, so the background is applied only after a
				// chart view exists.
				if (bkImg != null && mChartView != null) {
					setBkImg(bkImg, false);
				}
				if (mChartView != null) {
					((LinearLayout) view).addView(mChartView);
				}
			} else {
				Log.e(TAG, "chart 参数配置错误");
				return;
			}
		}
		super.show();
	}
	
	@Override
	public void setBkImg(String bkImg, boolean tmp) {
		// A value starting with "#" is parsed as a colour, such as "#ff0000"; any other value is
		// loaded as an image through loadImg.
		if (bkImg.startsWith("#")) {
			mChartView.setBackgroundColor(Color.parseColor(bkImg));
		} else {
			Util.setBackgroundCompatible(mChartView, loadImg(bkImg));
		}
	}

	/**
	 * 根据配置的values生成柱状图数据集
	 * @return
	 */
	private XYMultipleSeriesDataset getBarDataset() {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// The values string is first stripped of "[key]" references by getRealValue, then
		// variables are resolved. The dataset is returned even if addData2BarDataSet logs an error
		// and stops early, so it may hold fewer series than configured.
		String tmpValues = ParserUtil.explainVariable(xmlContainer,getRealValue(values));
		addData2BarDataSet(dataset, tmpValues);
		return dataset;
	}

	public void updateBarChart (String seriesValues) {
		// Expects the dataset to hold at least series entries. Removing from the highest index
		// down keeps the indices still to be removed valid.
		int seriesCount = Integer.parseInt(series);
		// 从后往前移除，避免移除后下标变化
		for (int i = seriesCount - 1; i >= 0; i--) {
			mDataSet.removeSeries(i);
		}
		addData2BarDataSet(mDataSet, seriesValues);
		mChartView.repaint();

	}

	/**
	 * Each ";" group feeds one series in order, so "1,2;1,2" and "5,6;7,8" give two series of two
	 * points. With isUpdateOld false the points are appended; with true each series is cleared
	 * first. An error returns before repaint, leaving earlier series already changed.
	 */
	public void updateLineChart(String xValue, String yValue, boolean isUpdateOld){
		// xValue 与 yValue 中 ";" 之前的个数表示曲线条数, 同一条曲线中 ","之前表示x轴,之后表示y轴的值
		int seriesCount = Integer.parseInt(series);
		String[] xArray = xValue.split(";");
		String[] yArray = yValue.split(";");
		for (int i = 0; i < seriesCount; i++) {
			XYSeries series = mDataSet.getSeriesAt(i);
			if (isUpdateOld) {
				series.clear();
			}
			String[] xVal = xArray[i].split(",");
			String[] yVal = yArray[i].split(",");
			// Every x needs a y; for example "1,2,3" against "4,5" stops the whole update at this
			// series.
			if(xVal.length != yVal.length){
				Log.e(TAG, "xValue=" + xValue + "  yValue=" + yValue + "，x轴y轴坐标个数不相等，无法渲染曲线");
				return ;
			}
			for(int j=0; j<xVal.length; j++){
				if(Util.isDigit(xVal[j]) && Util.isDigit(yVal[j])){
					series.add(Double.parseDouble(xVal[j]), Double.parseDouble(yVal[j]));
				} else {
					Log.e(TAG, "数据格式错误：图表控件只能处理数字数据。 xValue=" + xValue + "  yValue=" + yValue);
					return ;
				}
			}
			// 按数值排序，取最小值和最大值
			double[] sortedY = new double[yVal.length];
			for (int k = 0; k < yVal.length; k++) {
				sortedY[k] = Double.parseDouble(yVal[k]);
			}
			// The y range can only widen, never shrink. For y values "3,-2,7" and a current range
			// of 0..5, the minimum becomes -2 and the maximum 7.
			Arrays.sort(sortedY);
			double tmp = sortedY[0];
			if(tmp < mRenderer.getYAxisMin()){
				// When the new minimum equals the x-axis minimum it is raised by 0.01; for example
				// -2 becomes -1.99 when the x minimum is also -2.
				if (tmp == mRenderer.getXAxisMin()) {
					tmp += 0.01;
				}
				mRenderer.setYAxisMin(tmp);
			}
			if(sortedY[sortedY.length-1] > mRenderer.getYAxisMax()){
				mRenderer.setYAxisMax(sortedY[sortedY.length-1]);
			}
		}
		mChartView.repaint();
	}
	
	
	/**
	 * Appends one point to an existing series and redraws; seriesIndex must be below the number of
	 * series in mDataSet.
	 */
	public void updateLineChart(int seriesIndex, double xval, double yval){
		XYSeries series = mDataSet.getSeriesAt(seriesIndex);
		series.add(xval, yval);
		mChartView.repaint();
	}

	/**
	 * Turns "5,8;3,4" with series "2" into two category series, one per ";" group. When seriesName
	 * is not empty, it needs at least series ";"-separated names. A non-numeric entry stops the
	 * loop, leaving earlier series added and the y maximum unchanged.
	 */
	private void addData2BarDataSet(XYMultipleSeriesDataset dataset, String seriesValues) {
		CategorySeries series; // 向柱状序列加入向量数据
		String[] seriesNameArray = this.seriesName.split(";");
		int seriesCount = Integer.parseInt(this.series);
		String[] seriesValueArray = seriesValues.split(";");
		// The largest value over all series sets the y-axis maximum to max+1; a largest value of 8
		// gives 9. Because max starts at 0, all-negative data gives a maximum of 1.
		double max = 0;
		if (seriesCount == seriesValueArray.length) {
			for (int i = 0; i < seriesCount; i++) {
				if (!"".equals(seriesName)) {
					series = new CategorySeries(seriesNameArray[i]);
				} else {
					series = new CategorySeries("");
				}
				String[] values = seriesValueArray[i].split(",");
				for (int loop = 0; loop < values.length; loop++) {
					if (Util.isDigit(values[loop])) {
						series.add(Double.parseDouble(values[loop]));
						if (Double.parseDouble(values[loop]) > max) {
							max = Double.parseDouble(values[loop]);
						}
					} else {
						Log.e(TAG, "数据格式错误：图表控件只能处理数字数据。 value="
								+ value);
						return;
					}
				}
				dataset.addSeries(series.toXYSeries());
			}
			// Uses mRenderer, which init() has already assigned before it builds the dataset. This
			// overrides any yAxisMax applied by setChartSettings.
			setYAxisMax(1+max);
		} else {
			Log.e(TAG, "数据设置不正确，series与seriesValues个数值一致");
			return;
		}
	}
	
	/**
	 * Pairs x and y by position inside each ";" group, so x "1,2,3" and y "4,5,6" give points
	 * (1,4), (2,5) and (3,6). Returns null when the group counts differ from each other or from
	 * series, or when a value is not numeric; init() then logs the failure and stops.
	 */
	private XYMultipleSeriesDataset getLineDataset() {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeries series;
		String[] seriesNameArray = seriesName.split(";");
		int seriesCount = Integer.parseInt(this.series);
		String tmpXValues = ParserUtil.explainVariable(xmlContainer,getRealValue(xValues));
		String tmpYValues = ParserUtil.explainVariable(xmlContainer,getRealValue(yValues));
		String[] xSeriesValueArray = tmpXValues.split(";");
		String[] ySeriesValueArray = tmpYValues.split(";");
		if (xSeriesValueArray.length != ySeriesValueArray.length) {
			Log.e(TAG, "数据设置不正确，xSeriesValue与ySeriesValue个数要一致");
			return null;
		}
		if (seriesCount == ySeriesValueArray.length) {
			for (int i = 0; i < seriesCount; i++) {
				if (!"".equals(seriesName)) {
					series = new XYSeries(seriesNameArray[i]);
				} else {
					series = new XYSeries("");
				}
				String[] xValues = xSeriesValueArray[i].split(",");
				String[] yValues = ySeriesValueArray[i].split(",");
				// The x list sets the number of points, so each group's y list needs at least as
				// many entries.
				for (int j = 0; j < xValues.length; j++) {
					if (Util.isDigit(xValues[j]) && Util.isDigit(yValues[j])) {
						series.add(Double.parseDouble(xValues[j]),
								Double.parseDouble(yValues[j]));
					} else {
						Log.e(TAG, "数据格式错误：图表控件只能处理数字数据。 xValues="
								+ xValues + "  yValues=" + yValues);
						return null;
					}
				}
				dataset.addSeries(series);
			}
		} else {
			Log.e(TAG, "数据设置不正确，series与ySeriesValue个数值一致");
			return null;
		}
		return dataset;
	}

	/**
	 * Thin wrappers on the renderer, which stays null until init() has built it or after close().
	 */
	public void setXAxisMax(double max) {
		mRenderer.setXAxisMax(max);
	}
	
	public void setXAxisMin(double min) {
		mRenderer.setXAxisMin(min);
	}

	public void setYAxisMax(double max) {
		mRenderer.setYAxisMax(max);
	}

	/**
	 * setXLabels(0) turns off the numeric x labels so only these text labels show. They go at x =
	 * 1, 2, …, so "Jan,Feb" labels x=1 and x=2, matching the 1-based indices parseData produces.
	 */
	public void setXtextLabels(String labels) {
		String[] labelArray = labels.split(",");
		mRenderer.clearXTextLabels();//清空x轴标注
		mRenderer.setXLabels(0);
		for (int i = 0; i < labelArray.length; i++) {
			mRenderer.addXTextLabel(i+1, labelArray[i]);
		}
	}

	public double getXAxisMax() {
		return mRenderer.getXAxisMax();
	}
	
	public double getYAxisMax() {
		return mRenderer.getYAxisMax();
	}

	/**
	 * 刷新曲线
	 */
	private void updateChart() {
		// Only type "line" takes the line path. It appends the resolved points without clearing;
		// every other type replaces its series through updateBarChart.
		if (mRenderer == null) {
			init();
		}
		if ("line".equals(type)) {
			String tmpXValues = ParserUtil.explainVariable(xmlContainer,getRealValue(xValues));
			String tmpYValues = ParserUtil.explainVariable(xmlContainer,getRealValue(yValues));
			updateLineChart(tmpXValues, tmpYValues, false);
		} else {
			String tmpValues = ParserUtil.explainVariable(xmlContainer,getRealValue(values));
			updateBarChart(tmpValues);
		}
	}

	/**
	 * 数据刷新，设置refresh=true，再发起网络请求
	 */
	public void refresh(){
		// The flag is set before the request so that the handler updates the existing chart
		// instead of building a new one.
		refresh = true;
		try {
			requestData(url, method);
		} catch (CloudWindowException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据从配置文件中解析的配置信息，创建一个XYMultipleSeriesRenderer对象并返回
	 * @return
	 */
	private XYMultipleSeriesRenderer getRenderer() {
		// seriesColor must list exactly one colour per series; for example series "2" needs
		// "#ff0000,#00ff00". Otherwise the method returns null and init() aborts. Line charts get
		// an XYSeriesRenderer with point and fill options, and all other types get a plain
		// SimpleSeriesRenderer.
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		int seriesCount = Integer.parseInt(series);
		String[] colorArray = this.seriesColor.split(",");
		if (colorArray.length == seriesCount) {
			for (int i = 0; i < seriesCount; i++) {
				SimpleSeriesRenderer r = new SimpleSeriesRenderer();
				
				if("line".equals(type)){
					r = new XYSeriesRenderer();
					if("x".equals(pointStyle)){
						((XYSeriesRenderer)r).setPointStyle(PointStyle.X);
					} else if("diamond".equals(pointStyle)){
						((XYSeriesRenderer)r).setPointStyle(PointStyle.DIAMOND);
					} else if("point".equals(pointStyle)){
						((XYSeriesRenderer)r).setPointStyle(PointStyle.POINT);
					} else if("square".equals(pointStyle)){
						((XYSeriesRenderer)r).setPointStyle(PointStyle.SQUARE);
					} else if("triangle".equals(pointStyle)){
						((XYSeriesRenderer)r).setPointStyle(PointStyle.TRIANGLE);
					} else { // "circle"
						((XYSeriesRenderer)r).setPointStyle(PointStyle.CIRCLE);
					}
					((XYSeriesRenderer)r).setFillPoints(Boolean.parseBoolean(fillPoint));
					((XYSeriesRenderer)r).setFillBelowLine(Boolean.parseBoolean(fillBelowLine));
					((XYSeriesRenderer)r).setFillBelowLineColor(Color.parseColor(fillBelowLineColor));
					if(lineWidth != null && Util.isDigit(lineWidth)){
						((XYSeriesRenderer)r).setLineWidth(Float.parseFloat(lineWidth));
					}
				}

				r.setColor(Color.parseColor(colorArray[i]));
				r.setDisplayChartValues(Boolean.parseBoolean(showChartValues));
				renderer.addSeriesRenderer(r);
			}
			// Chart-wide settings are applied once every series renderer has been added.
			setChartSettings(renderer);
			return renderer;
		} else {
			Log.e(TAG, "颜色个数与柱形系列数不一致，绘制柱形表格出错");
			return null;
		}
	}

	private void setChartSettings(XYMultipleSeriesRenderer renderer) {
		if (title != null) {
			renderer.setChartTitle(ParserUtil.calcExpress(xmlContainer, title, 0, null));
		}
		// Text sizes are converted through xmlContainer.getValue rather than parsed directly.
		renderer.setChartTitleTextSize(xmlContainer.getValue(titleTextSize));// 标题
		renderer.setAxisTitleTextSize(xmlContainer.getValue(axisTitleTextSize));// 轴标题
		if (xTitle != null) {
			renderer.setXTitle(ParserUtil.calcExpress(xmlContainer, xTitle, 0, null));// x轴坐标的标题
		}
		if (yTitle != null) {
			renderer.setYTitle(ParserUtil.calcExpress(xmlContainer, yTitle, 0, null));// y轴坐标的标题
		}
		if (margin != null) {
			String[] margins = margin.split(",");
			// A margin is applied only with exactly four comma-separated integers; any other count
			// leaves the renderer's default margins.
			if (margins.length == 4) {
				int[] marginInt = new int[4];
				for (int i = 0; i < 4; i++) {
					marginInt[i] = Integer.parseInt(margins[i]);
				}
				renderer.setMargins(marginInt);
			}
		}
		if (marginColor != null) {
			renderer.setMarginsColor(Color.parseColor(marginColor));
		}
		try {
			// Axis bounds may contain "[key]" references and expressions. A NumberFormatException
			// skips every bound after the failing one; for example, a bad xAxisMax leaves the y
			// bounds at the renderer's defaults.
			renderer.setXAxisMin(Double.parseDouble(ParserUtil.calcExpress(xmlContainer, getRealValue(xAxisMin), 0, null)));
			renderer.setXAxisMax(Double.parseDouble(ParserUtil.calcExpress(xmlContainer, getRealValue(xAxisMax), 0, null)));
			renderer.setYAxisMin(Double.parseDouble(ParserUtil.calcExpress(xmlContainer, getRealValue(yAxisMin), 0, null)));
			if (!TextUtils.isEmpty(yAxisMax)) {
				double max = Double.parseDouble(ParserUtil.calcExpress(xmlContainer, getRealValue(yAxisMax), 0, null));
				// With updating true, the configured y maximum only replaces the renderer's
				// current maximum when it is larger.
				if (updating) {
					if (max > renderer.getYAxisMax()) {
						renderer.setYAxisMax(max);
					}
				} else {
					renderer.setYAxisMax(max);
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if ("bar".equals(type)) {
			renderer.setBarSpacing(Double.parseDouble(space));
		}
		renderer.setPanEnabled(Boolean.parseBoolean(moveHorizontal), Boolean.parseBoolean(moveVertical));
		renderer.setZoomEnabled(Boolean.parseBoolean(zoomEnabledX), Boolean.parseBoolean(zoomEnabledY));
		renderer.setShowGrid(Boolean.parseBoolean(showGrid));
		renderer.setGridColor(Color.parseColor(gridColor));
		renderer.setShowGridX(Boolean.parseBoolean(showXGrid));
		renderer.setShowGridY(Boolean.parseBoolean(showYGrid));
		if (xTextLabels != null) {
			// A value starting with "@" is looked up through I18nManager. The result is written
			// back to the field, so the lookup happens only the first time.
			if (xTextLabels.startsWith("@")) {
				xTextLabels = I18nManager.getString(xmlContainer.getDeviceId(), xTextLabels);
			}
			String[] labelArray = xTextLabels.split(",");
			renderer.setXLabels(0);
			for (int i = 0; i < labelArray.length; i++) {
				renderer.addXTextLabel(i + 1, labelArray[i]);
			}
		}
		// Runs after the text labels, so a configured xLabelNum turns the numeric x labels back on
		// next to them.
		if (xLabelNum != null) {
			renderer.setXLabels(Integer.parseInt(xLabelNum));
		}
		if (yLabelNum != null) {
			renderer.setYLabels(Integer.parseInt(yLabelNum));
		}
		renderer.setXLabelsColor(Color.parseColor(xLabelsColor));
		renderer.setYLabelsColor(0, Color.parseColor(yLabelsColor));
		if ("right".equals(xLabelsAlign)) {
			renderer.setXLabelsAlign(Paint.Align.RIGHT);
		} else if ("left".equals(xLabelsAlign)) {
			renderer.setXLabelsAlign(Paint.Align.LEFT);
		} else {// center
			renderer.setXLabelsAlign(Paint.Align.CENTER);
		}
		if ("right".equals(yLabelsAlign)) {
			renderer.setYLabelsAlign(Paint.Align.RIGHT);
		} else if ("left".equals(yLabelsAlign)) {
			renderer.setYLabelsAlign(Paint.Align.LEFT);
		} else {// center
			renderer.setYLabelsAlign(Paint.Align.CENTER);
		}
		if (moveLimits != null) {
			String[] digits = moveLimits.split(",");
			// A single value is used for all four pan limits; for example "10" gives
			// {10,10,10,10}. Four values are read as minX, maxX, minY, maxY; any other count only
			// logs.
			if (digits.length == 1) {
				double limit = Double.parseDouble(digits[0]);
				double[] limits = { limit, limit, limit, limit };
				renderer.setPanLimits(limits);
			} else if (digits.length == 4) {
				double[] limits = { Double.parseDouble(digits[0]), // minX
						Double.parseDouble(digits[1]), // maxX
						Double.parseDouble(digits[2]), // minY
						Double.parseDouble(digits[3]) }; // maxY
				renderer.setPanLimits(limits);
			} else {
				Log.e(TAG, "moveLimits setting error");
			}
		}
		// zoomRate must parse as a float.
		renderer.setZoomRate(Float.parseFloat(zoomRate));
		renderer.setShowAxes(Boolean.parseBoolean(showAxes));
		renderer.setAxesColor(Color.parseColor(axesColor));
		renderer.setLabelsTextSize(xmlContainer.getValue(labelsTextSize));
		renderer.setLabelsColor(Color.parseColor(labelsColor));
		renderer.setShowLegend(Boolean.parseBoolean(showSeriesName));
		renderer.setFitLegend(Boolean.parseBoolean(fitLegend));
	}

	/**
	 * 获取图表类型
	 * @return
	 */
	public String getType(){
		return type;
	}
	
	/**
	 * 重置图表数据，横坐标、纵坐标等
	 */
	public void reset() {
		// Loops over a snapshot array: each series is cleared, given the single point (0,0), then
		// removed and appended, so the series end in their original order. The axes are then reset
		// from the configured bounds, and updateChart adds the current values back.
		XYSeries[] series = mDataSet.getSeries();
		for (int i = 0; i < series.length; i++) {
			series[i].clear();
			mDataSet.removeSeries(series[i]);
			series[i].add(0, 0);
			mDataSet.addSeries(series[i]);
		}
		mRenderer.setXAxisMin(Double.parseDouble(ParserUtil.explainVariable(xmlContainer, getRealValue(xAxisMin))));
		mRenderer.setXAxisMax(Double.parseDouble(ParserUtil.explainVariable(xmlContainer, getRealValue(xAxisMax))));
		mRenderer.setYAxisMin(Double.parseDouble(ParserUtil.explainVariable(xmlContainer, getRealValue(yAxisMin))));
		mRenderer.setYAxisMax(Double.parseDouble(ParserUtil.explainVariable(xmlContainer, getRealValue(yAxisMax))));
		updateChart();
	}

	/**
	 * 获取图表渲染对象
	 * @return
	 */
	public XYMultipleSeriesRenderer getmRenderer() {
		return mRenderer;
	}
	
	
	/**
	 * The url must be set before show() for the chart to be built from a request instead of inline
	 * values.
	 */
	public void setUrl(String url){
		this.url = url;
	}
	
	public void setMethod(String method){
		this.method = method;
	}
	
	/**
	 * 是否采用动态y轴设置
	 * @param updating
	 */
	public void setUpdating(boolean updating) {
		// Read by setChartSettings, so it only affects a renderer built after this call.
		this.updating = updating;
	}
	
	public void setCallback(Condition callback){
		this.callback = callback;
	}
	
	/**
	 * The resolved url is appended to Constant.HTTP_SERVER. Without a network only a toast is
	 * shown and no message is posted, so the chart is not built. Otherwise the request runs on a
	 * new thread.
	 */
	private void requestData(String url, String method) throws CloudWindowException {
		String tmp = ParserUtil.explainVariable(xmlContainer, url);
		final String realUrl = Constant.HTTP_SERVER + tmp;
		if (!NetworkUtil.isNetworkAvailable(Global.instance().getContext())) {
			Util.showToast(R.string.tip_network_unavailable);
		} else {
			new Thread() {

				@Override
				public void run() {
					String result = null;
					if ("get".equals(method)) {
						result = HttpUtil.get(realUrl);
					} else if ("delete".equals(method)) {
						result = HttpUtil.delete(realUrl);
					} else {
						result = HttpUtil.post(realUrl, makeJsonParam());
					}
					if (result != null) {
						try {
							JSONObject json = new JSONObject(result);
							// A response counts as successful only when its "success" field is 1.
							// A missing field throws JSONException and takes the failure path.
							if(json.getInt("success") == 1){
								Log.i(TAG, "Request data ok");
								// data is assigned before the message is sent, because init() and
								// updateChart() read it through getRealValue on the handler's
								// thread.
								data = parseData(json);
								mHandler.sendEmptyMessage(SUCCESS);
								operaValue = "1";
								if (!TextUtils.isEmpty(name)) {
									// The callback runs on the request thread, and only when this
									// view has a non-empty name.
									ActionUtil.performAction(xmlContainer, callback, name);
								}
							} else {
								Log.i(TAG, "Request data fail");
								operaValue = "0";
								ActionUtil.showToast(Util.getString(R.string.tip_server_unconnect));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							operaValue = "0";
							ActionUtil.showToast(Util.getString(R.string.tip_server_unconnect));
						}
					} else {
						Log.e(TAG, "Request data error");
						operaValue = "0";
						ActionUtil.showToast(Util.getString(R.string.tip_server_unconnect));
					}
				}

			}.start();
		}
	}
	
	
	/**
	 * 封装发送给云端的JSON数据 eg: {key1:'value1',key2:'value2'}
	 * 
	 * @return
	 */
	private String makeJsonParam() {
		// Builds a brace-wrapped body such as "{a:'1',b:'2'}" from params "a,b" and paramValues
		// "1,2". Values are resolved before they are split on commas. Returns null when either
		// list is missing.
		String s = null;
		if (params != null && paramValues != null) {
			String tmpValues = paramValues;
			tmpValues = ParserUtil.explainVariable(xmlContainer,tmpValues);
			String[] paramArray = params.split(",");
			String[] valueArray = tmpValues.split(",");
			StringBuffer sendParams = new StringBuffer("{");
			if (paramArray.length == valueArray.length) {
				for (int i = 0; i < paramArray.length; i++) {
					sendParams.append(paramArray[i]).append(":").append("'").append(valueArray[i]).append("',");
				}
			}
			sendParams.deleteCharAt(sendParams.length() - 1);
			sendParams.append("}");
			s = sendParams.toString();
		}
		return s;
	}

	/**
	 * 按keys与keyTypes的配置，把服务器返回的数据转换为坐标字符串
	 */
	private JSONObject parseData(JSONObject data) {
		// Each type-"1" key names an array of objects. It is replaced in data by the scaled values
		// joined with commas, and its 1-based element indices are added to customSB, ending with
		// ";". A type-"2" key receives the indices gathered so far, so it must come after the
		// type-"1" keys it refers to. For arrays of 2 and 3 elements, it gets "1,2;1,2,3".
		if(keys != null && keyTypes != null){
			String[] key = keys.split(",");
			String[] keyType = this.keyTypes.split(",");
			if(key.length == keyType.length){
				try {
					StringBuffer customSB = new StringBuffer();
					for(int i=0; i<key.length; i++){
						if(KEY_TYPE_JSONARRAY.equals(keyType[i])){
							StringBuffer sb = new StringBuffer();
							JSONArray array = data.getJSONArray(key[i]);
							for(int j=0; j<array.length(); j++){
								JSONObject item = array.getJSONObject(j);
								@SuppressWarnings("unchecked")
								Iterator<String> iter = item.keys();
								if(iter.hasNext()){
									// Only the first key of each array element is read, its value
									// must be a number, and it is divided by dataScale. With
									// dataScale "10", an element holding 25 contributes 2.5.
									sb.append(((Number)item.get(iter.next())).doubleValue()/Integer.parseInt(dataScale)).append(",");
									customSB.append(j+1 + ",");
								}
							}
							if(sb.length() > 1 && customSB.length() > 1){
								// Drops the trailing comma; for example "2.5,4.0," is stored as
								// "2.5,4.0".
								data.put(key[i], sb.deleteCharAt(sb.length()-1).toString());//将不断添加的数据替换
								customSB.replace(customSB.length()-1, customSB.length(), ";");//将不断叠加的数据中间的逗号改为分号
							}
						} else if(KEY_TYPE_CUSTOM.equals(keyType[i])){
							// Removes the final ";" left by the last array.
							if(customSB.length() > 1){
								customSB.deleteCharAt(customSB.length()-1);
							}
							data.put(key[i], customSB.toString());
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, "服务器返回数据格式不正确");
					e.printStackTrace();
				}
			} else {
				// When the two lists differ in length, the method returns null, which replaces the
				// previous data.
				Log.e(TAG, "key与对应的type个数不匹配");
				data = null;
			}
		} else {
			Log.e(TAG, "没有配置相应json数据的key");
		}
		return data;
	}
	
	/**
	 * Each ";" segment containing "[" and "]" is read as a key starting after its first character
	 * and ending at the first "]", and any text after that is kept. With data holding x = "1,2,3",
	 * the segment "[x]" becomes "1,2,3". Segments are left unchanged while data is null, and a
	 * missing key returns null.
	 */
	private String getRealValue (String value) { // [key].value --> data中key对应的值.value
		String[] valArray = value.split(";");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < valArray.length; i++) {
			if (valArray[i].contains("[") && valArray[i].contains("]") && data != null) {
				String tmp = valArray[i];
				try {
					String realVal = String.valueOf(data.get((String)valArray[i].subSequence(1, valArray[i].indexOf("]"))));
					sb.append(realVal + tmp.substring(valArray[i].indexOf("]") + 1)).append(";");
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			} else {
				sb.append(valArray[i]).append(";");
			}
		}
		// Removes the trailing ";" added after the last segment.
		if(sb.length()>1){
			sb.deleteCharAt(sb.length()-1);
		}
		Log.i(TAG,"解析后的坐标："+sb.toString());
		return sb.toString();
	}

	@Override
	public JSONObject getData() {
		// The parsed response, which stays null until a request succeeds.
		return data;
	}
	
	@Override
	public void removeData() {
		
	}

	@Override
	public void close() {
		// Clearing the renderer makes the next init() rebuild the renderer, dataset and chart
		// view. Clearing the url makes a later show() use inline values instead of requesting.
		super.close();
		url = null;
		mRenderer = null;
		((LinearLayout) view).removeAllViews();
	}

}
