/*
 * Renders a configurable bar or line chart with the achartengine library inside a LinearLayout,
 * built from string attributes that are parsed when the chart is first assembled. show() either
 * builds the chart at once or, when a url is set, fetches JSON on a background thread, rewrites it
 * with parseData and posts to a Handler, which builds the chart or, after refresh(), updates it in
 * place. Data strings put ';' between series and ',' between values, and a '[key]' segment is
 * replaced by the matching entry of the fetched data. getRenderer must run before any dataset is
 * built, because bar data writes the renderer's Y max.
 */
package com.garrevan.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.garrevan.base.define.Server;
import com.garrevan.base.request.HttpBlockRequest;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.HttpHelper;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.view.R;
import com.garrevan.view.binding.DataProvider;
import com.garrevan.view.core.ResourceResolver;
import com.garrevan.view.domain.Condition;
import com.garrevan.lib.exception.CloudWindowException;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ParserUtil;
import com.garrevan.view.util.ViewUtil;

import java.util.Arrays;
import java.util.Comparator;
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

public class ChartView extends BaseView implements DataProvider {

	private static final String TAG = ChartView.class.getSimpleName();
	/**
	 * Created once in init and then kept; the update, label and redraw methods dereference it, so
	 * they need the chart to have been built.
	 */
	private GraphicalView mChartView;
	/**
	 * Built by getRenderer before any dataset, since addData2BarDataSet sets its Y max through
	 * setYAxisMax.
	 */
	private XYMultipleSeriesRenderer mRenderer;
	/**
	 * Holds one XYSeries per configured series, in series order; the update methods address them
	 * by index.
	 */
	private XYMultipleSeriesDataset mDataSet;
	/**
	 * Four comma-separated integers passed to setMargins; any other count is ignored.
	 */
	private String margin = "0,0,0,0";
	private String marginColor;
	private String type = "bar";// 柱型：line：线型 ,bar:柱型 ,pie:饼图
	private String xAxisMin = "0";// x轴最小值
	private String xAxisMax = "100";// x轴最大值
	private String yAxisMin = "0";// Y轴最小值
	private String yAxisMax = "100";// Y轴最大值
	private String space="0.5";//柱状图多柱条的距离
	private String showGrid="false";//显示网格
	private String showXGrid="false";//显示X轴网格
	private String showYGrid="false";//显示Y轴网格
	private String showAxes="true";//显示坐标轴
	/**
	 * Parsed as an int wherever series are built or replaced; it must match the number of ';'
	 * groups in the data and the number of colors in seriesColor.
	 */
	private String series="1";//线数
	/**
	 * Comma-separated, one color per series; a count mismatch makes getRenderer return null, so no
	 * chart is built.
	 */
	private String seriesColor="#00ff00";//线条颜色
	private String seriesName="";//线条名称
	private String showChartValues="true";//显示折线凸点处的值
	private String moveHorizontal="true";//水平拖拽
	private String moveVertical="true";//垂直拖拽
	private String zoomEnabledX="false";//水平缩放
	private String zoomEnabledY="false";//垂直缩放
	private String fitLegend="true";//图例自适应
	/**
	 * Bar data, one ';' group per series with ',' between bar values, e.g. "3,5;8,1" for two
	 * series.
	 */
	private String values="0";//柱型值
	/**
	 * Same ';' and ',' layout as values; the j-th X in a group pairs with the j-th Y of the same
	 * group in yValues.
	 */
	private String xValues="0";//折线X轴值
	private String yValues="0";//折线Y轴值
	private String axisTitleTextSize="16";//坐标轴标题大小
	private String titleTextSize="20";//主标题大小
	private String labelsTextSize="20";//坐标轴标注字体大小
	private String labelsColor="#000000";//坐标轴标注字体颜色
	private String xLabelsColor="#000000";//x轴标注字体颜色
	private String yLabelsColor="#000000";//y轴标注字体颜色
	private String xLabelsAlign="center";//x轴标注字体位置
	private String yLabelsAlign="center";//y轴标注字体位置
	private String axesColor="#ffffff";//坐标轴颜色
	private String pointStyle="circle";//节点形状
	private String fillPoint="true";//是否填充节点
	private String xTextLabels;//自定义X轴文本，逗号分隔
	private String title;//主标题文本
	private String xTitle;//X轴标题文本
	private String yTitle;//Y轴标签文本
	private String gridColor="#0000ff";//网格线颜色
	private String showSeriesName="false";//是否显示标注（线、面积的名称解释）
	private String fillBelowLine="false";//是否填充折线下方区域
	private String fillBelowLineColor="#00ff00";//填充区域颜色
	private String zoomRate="2.0";//放大缩小速率
	/**
	 * Applied only when it passes ViewUtil.isDigit.
	 */
	private String lineWidth;
	/**
	 * Either one number used for all four pan limits or four comma-separated numbers.
	 */
	private String moveLimits;
	/**
	 * Applied after any text labels, so it overrides the zero label count they set.
	 */
	private String xLabelNum;
	private String yLabelNum;
	private boolean updating=false;//图表单次还是多次更新
	/**
	 * Parsed as an int and used as the divisor for every array value in parseData.
	 */
	private String dataScale="1";//数据比例缩小值
	/**
	 * Relative path; requestData expands variables in it and prefixes Server.httpServer_V20.
	 */
	private String url;
	/**
	 * Comma-separated parameter names, paired by position with the comma-separated paramValues in
	 * makeJsonParam.
	 */
	private String params;
	private String paramValues;
	/**
	 * Comma-separated JSON keys paired by position with keyTypes: type "1" turns the array under a
	 * key into a value string, type "2" stores the 1-based indexes collected so far.
	 */
	protected String keys;
	protected String keyTypes;
	/**
	 * Response as rewritten by parseData; assigned on the request thread before the Handler is
	 * notified, then read by getRealValue and getData.
	 */
	private JSONObject data;
	private String method="post";
	/**
	 * Passed to ActionUtil.performAction after a successful fetch when the view has a name.
	 */
	private Condition callback;
	/**
	 * Set by refresh() and never cleared, so every later fetch updates the existing chart rather
	 * than building it.
	 */
	private boolean refresh=false;//刷新图表
	/**
	 * Key type codes compared against keyTypes in parseData.
	 */
	private static final String KEY_TYPE_CUSTOM = "2";
	private static final String KEY_TYPE_JSONARRAY = "1";
	private static final int SUCCESS = 1;
	private static final int FAILURE = SUCCESS - 1;
	
	/**
	 * Created with the no-argument constructor, so handleMessage runs on the looper of the thread
	 * that constructs the view, keeping chart work off the request thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == SUCCESS){
				// Updates in place only after refresh() and once a chart and dataset exist;
				// otherwise init builds the chart if none has been built.
				if(refresh&&mChartView!=null&&mDataSet!=null){
					updateChart();
				}else{
					init();
				}
			}
		}
		
	};
	
	public ChartView(Context context) {
		super(context);
		// view comes from BaseView; a LinearLayout is made only when none exists, and init later
		// adds the chart to it.
		if (view == null) {
			view = new LinearLayout(context);
			view.setId(viewIdCounter);
		}
	}
	
	@Override
	public void show() {
		// With a url, building waits for the fetched data and happens from the Handler; a failed
		// request builds nothing.
		if(url!=null){
			try {
				String realUrl=ParserUtil.explainVariable(xmlContainer, url);
				requestData(realUrl,method);
			} catch (CloudWindowException e) {
				e.printStackTrace();
			}
			return;
		}
		init();
	}
	
	private void init() {
		// Assembly happens only while no renderer exists, so later show() calls go straight to
		// super.show().
		if (mRenderer==null) {
			mRenderer = getRenderer();// 获得图表配置信息
			if(mRenderer==null){
				Log.e(TAG, "chart 参数配置错误");
				return;
			}
			// Types other than "bar" and "pie" take the line branch.
			if ("bar".equals(type)) {
				mDataSet=getBarDataset();
				if(mDataSet==null){
					Log.e(TAG, "chart 数据集产生失败");
					return;
				}
				mChartView=ChartFactory.a(context, mDataSet, mRenderer, BarChart.Type.DEFAULT);//柱型
			} else if ("pie".equals(type)) {
				
			}else{
				mDataSet=getLineDataset();
				if(mDataSet==null){
					Log.e(TAG, "chart 数据集产生失败");
					return;
				}
				mChartView=ChartFactory.a(context, mDataSet, mRenderer);//折线
			}
			// The background is applied here because setBkImg does nothing until mChartView
			// exists.
			if(bkImg!=null&&mChartView!=null)setBkImg(bkImg, false);
			if(mChartView!=null)((LinearLayout) view).addView(mChartView);
		}
		
		super.show();
	}

	@Override
	public void setBkImg(String value, boolean isfocus) {
		if(mChartView==null)return;
		// A value starting with '#' is parsed as a color; anything else goes through loadImg.
		if(value.startsWith("#")){
			mChartView.setBackgroundColor(Color.parseColor(value));
		}else{
			ViewUtil.setBackgroundCompatible(mChartView, loadImg(value));
		}
	}
	
	private XYMultipleSeriesDataset getBarDataset(){
		XYMultipleSeriesDataset dataset=new XYMultipleSeriesDataset();
		// A count mismatch or a non-numeric value leaves this dataset partly or wholly empty, yet
		// it is still returned non-null, so init carries on.
		addData2BarDataSet(dataset,ParserUtil.explainVariable(xmlContainer, getRealValue(values)));
		return dataset;
	}
	
	/**
	 * 更新柱状图数据
	 * @param seriesValue
	 */
	public void updateBarChart(String seriesValue){
		// Series are removed from the last index down so the shrinking list keeps earlier indexes
		// valid.
		int seriesCount=Integer.parseInt(series);
		for(int i=seriesCount-1;i>=0;i--){
			mDataSet.removeSeries(i);
		}
		// Rebuilds every series from the new string, which may also raise the Y max.
		addData2BarDataSet(mDataSet, seriesValue);
		mChartView.d();
	}
	
	
	/**
	 * 更新折线图
	 * @param xValue x坐标
	 * @param yValue y坐标
	 * @param clear 是否先清空原有数据
	 */
	public void updateLineChart(String xValue,String yValue,boolean clear){
		// Series are addressed by position, so both strings need at least series ';' groups; with
		// clear false the new points are appended.
		int seriesCount=Integer.parseInt(series);
		String[] xvs=xValue.split(";");
		String[] yvs=yValue.split(";");
		for(int i=0;i<seriesCount;i++){
			XYSeries current=mDataSet.getSeriesAt(i);
			if(clear)current.clear();
			String[] x=xvs[i].split(",");
			String[] y=yvs[i].split(",");
			// A length mismatch or a non-numeric entry ends the whole update: series already
			// handled keep their new points and no redraw happens.
			if(x.length!=y.length){
				Log.e(TAG, "xValue="+xValue+"  yValue="+yValue+"，x轴y轴坐标个数不相等，无法渲染曲线");
				return;
			}
			for (int j = 0; j < x.length; j++) {
				if (!ViewUtil.isDigit(x[j]) || !ViewUtil.isDigit(y[j])){
					Log.e(TAG, "数据格式错误：图表控件只能处理数字数据。 xValue="
							+ xValue + "  yValue=" + yValue);
					return;
				}
				current.add(Double.parseDouble(x[j]), Double.parseDouble(y[j]));
			}
			// Only the local y copy is sorted, after its points were added, so the series keeps
			// its order while the smallest value sits at index 0 and the largest at the end.
			Arrays.sort(y, new Comparator<String>() {
				@Override
				public int compare(String left, String right) {
					return Double.compare(Double.parseDouble(left), Double.parseDouble(right));
				}
			});
			// yMaxVal is the smallest Y and can only lower the Y min; e.g. y "3,-2,7" with Y min 0
			// sets the min to -2.
			double yMaxVal= Double.parseDouble(y[0]);
			if(yMaxVal<mRenderer.getYAxisMin()){
				if(yMaxVal==mRenderer.getXAxisMin()){
					yMaxVal+=0.01;
				}
				mRenderer.setYAxisMin(yMaxVal);
			}
			double yMinVal=Double.parseDouble(y[y.length-1]);
			// The largest Y can only raise the Y max; with max 100 the same example leaves it
			// unchanged.
			if(yMinVal>mRenderer.getYAxisMax()){
				mRenderer.setYAxisMax(Double.parseDouble(y[y.length-1]));
			}
		}
		mChartView.d();
	}
	
	/**
	 * 更新指定曲线
	 * @param index
	 * @param x
	 * @param y
	 */
	public void updateLineChart(int index,double x,double y){
		// Appends a single point; axis bounds are not adjusted.
		mDataSet.getSeriesAt(index).add(x, y);
		mChartView.d();
	}
	
	/**
	 * 生成柱状图数据集
	 * @param dataset
	 */
	private void addData2BarDataSet(XYMultipleSeriesDataset dataset,String value){
		// An empty seriesName gives every series the name ""; otherwise the i-th ';' part names
		// the i-th series.
		String[] seris=seriesName.split(";");
		int seriesCount=Integer.parseInt(series);
		String[] barCount=value.split(";");
		// The ';' group count must equal series; on mismatch nothing is added.
		if(seriesCount!=barCount.length){
			Log.e(TAG, "数据设置不正确，series与seriesValues个数值一致");
			return;
		}
		double max=0;
		for(int i=0;i<barCount.length;i++){
			CategorySeries s=null;
			if(!"".equals(seriesName)){
				s = new CategorySeries(seris[i]);
			}else{
				s=new CategorySeries("");
			}
			String[] vs=barCount[i].split(",");
			for(int j=0;j<vs.length;j++){
				if(ViewUtil.isDigit(vs[j])){
					s.add(Double.parseDouble(vs[j]));
					if(Double.parseDouble(vs[j])>max){
						max=Double.parseDouble(vs[j]);
					}
				}else{
					Log.e(TAG, "数据格式错误：图表控件只能处理数字数据。 value="+value);
					return;
				}
			}
			XYSeries current = s.toXYSeries();
			dataset.addSeries(current);
		}
		// The largest value across all series plus one replaces the configured Y max, e.g.
		// "3,5;8,1" gives 9; when no value exceeds 0 the Y max is untouched.
		if(max!=0)setYAxisMax(max+1);
	}
	
	
	/**
	 * 生成折线图数据集
	 */
	private XYMultipleSeriesDataset getLineDataset(){
		XYMultipleSeriesDataset dataset=new XYMultipleSeriesDataset();
		String[] seris=seriesName.split(";");
		int seriesCount=Integer.parseInt(series);
		// getRealValue first swaps '[key]' segments for fetched data, then variables are expanded.
		String xh=ParserUtil.explainVariable(xmlContainer, getRealValue(xValues));
		String yh=ParserUtil.explainVariable(xmlContainer, getRealValue(yValues));
		// && binds tighter than ||: both strings null, or the pair ";" and "[];[]", falls back to
		// two series each holding the single point (0,0).
		if (xh == null && yh == null || ";".equals(xh) && "[];[]".equals(yh)) {
			xh = "0;0";
			yh = "0;0";
		}
		String[] xs=xh.split(";");
		String[] ys=yh.split(";");
		// Unlike the bar path, every mismatch here returns null, so init stops without a chart.
		if(xs.length!=ys.length){
			Log.e(TAG, "数据设置不正确，xSeriesValue与ySeriesValue个数要一致");
			return null;
		}
		if(seriesCount!=ys.length){
			Log.e(TAG, "数据设置不正确，series与ySeriesValue个数值一致");
			return null;
		}
		for(int i=0;i<seriesCount;i++){
			XYSeries xs_data = null;
			if(!"".equals(seriesName)){
				xs_data = new XYSeries(seris[i]);
			}else{
				xs_data=new XYSeries("");
			}
			String[] x=xs[i].split(",");
			String[] y=ys[i].split(",");
			// x drives the loop, so each y group needs at least as many entries as its x group.
			for(int j=0;j<x.length;j++){
				if(ViewUtil.isDigit(x[j])&&ViewUtil.isDigit(y[j])){
					xs_data.add(Double.parseDouble(x[j]), Double.parseDouble(y[j]));
				}else{
					Log.e(TAG, "数据格式错误：图表控件只能处理数字数据。 xValues="+x+"  yValues="+y);
					return null;
				}
			}
			dataset.addSeries(xs_data);
		}
		return dataset;
	}
	
	/**
	 * 设置X轴最大值，X数据对应的长度
	 * @param xAxisMax
	 */
	public void setXAxisMax(double xAxisMax) {
		// These setters write mRenderer directly and do not redraw.
		mRenderer.setXAxisMax(xAxisMax);
	}

	public void setXAxisMin(double xAxisMin) {
		mRenderer.setXAxisMin(xAxisMin);
	}
	/**
	 * 设置Y轴最大值，Y值最大值
	 * @param yAxisMax
	 */
	public void setYAxisMax(double yAxisMax) {
		mRenderer.setYAxisMax(yAxisMax);
	}
	
	public void setXtextLabels(String txt){
		// Replaces all X text labels, putting the i-th text at X = i+1, and sets the numeric X
		// label count to zero so only these texts show.
		String[] txts=txt.split(",");
		mRenderer.clearXTextLabels();
		mRenderer.setXLabels(0);
		for(int i=0;i<txts.length;i++){
			mRenderer.addXTextLabel(i+1, txts[i]);
		}
		mChartView.d();
	}
	
	public double getXAxisMax(){
		return mRenderer.getXAxisMax();
	}
	
	public double getYAxisMax(){
		return mRenderer.getYAxisMax();
	}
	
	private void updateChart() {
		// Only "line" takes the line path, appending rather than clearing; every other type
		// rebuilds the bars.
		if ("line".equals(type)) {
			updateLineChart(ParserUtil.explainVariable(xmlContainer, getRealValue(xValues)),
					ParserUtil.explainVariable(xmlContainer, getRealValue(yValues)), false);
		} else {
			updateBarChart(ParserUtil.explainVariable(xmlContainer, getRealValue(values)));
		}
	}
	
	public void refresh(){
		// The flag makes the Handler update the existing chart instead of building it.
		refresh=true;
		try {
			// The url is passed unexpanded; requestData expands variables itself.
			requestData(url,method);
		} catch (CloudWindowException e) {
			e.printStackTrace();
		}
	}
	
	private XYMultipleSeriesRenderer getRenderer() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		int seriesCount=Integer.parseInt(series);
		String[] colors=seriesColor.split(",");
		// A color count that differs from series returns null, and init logs and stops.
		if(colors.length!=seriesCount) {
			Log.e(TAG, "颜色个数与柱形系列数不一致，绘制柱形表格出错");
			return null;
		}
		for (int i = 0; i < seriesCount; i++) {
			
			SimpleSeriesRenderer renderer_i=new SimpleSeriesRenderer();
			// Line series need XYSeriesRenderer for point style, fill and width; bar series keep
			// SimpleSeriesRenderer. Unknown pointStyle values fall back to CIRCLE.
			if("line".equals(type)){
				renderer_i=new XYSeriesRenderer();
				if("x".equals(pointStyle)){
					((XYSeriesRenderer)renderer_i).setPointStyle(PointStyle.X);
				}else if("diamond".equals(pointStyle)){
					((XYSeriesRenderer)renderer_i).setPointStyle(PointStyle.DIAMOND);
				}else if("point".equals(pointStyle)){
					((XYSeriesRenderer)renderer_i).setPointStyle(PointStyle.POINT);
				}else if("square".equals(pointStyle)){
					((XYSeriesRenderer)renderer_i).setPointStyle(PointStyle.SQUARE);
				}else if("triangle".equals(pointStyle)){
					((XYSeriesRenderer)renderer_i).setPointStyle(PointStyle.TRIANGLE);
				}else{
					((XYSeriesRenderer)renderer_i).setPointStyle(PointStyle.CIRCLE);
				}
				XYSeriesRenderer r=((XYSeriesRenderer)renderer_i);
				r.setFillPoints(Boolean.parseBoolean(fillPoint));
				r.setFillBelowLine(Boolean.parseBoolean(fillBelowLine));
				r.setFillBelowLineColor(Color.parseColor(fillBelowLineColor));
				if(lineWidth!=null&&ViewUtil.isDigit(lineWidth))r.setLineWidth(Float.parseFloat(lineWidth));
			}
			renderer_i.setColor(Color.parseColor(colors[i]));
			renderer_i.setDisplayChartValues(Boolean.parseBoolean(showChartValues));//显示数值
			renderer.addSeriesRenderer(renderer_i);
		}
		setChartSettings(renderer);
		return renderer;
	}

	

	private void setChartSettings(XYMultipleSeriesRenderer renderer) {
		if(title!=null)renderer.setChartTitle(ParserUtil.calcExpress(xmlContainer, title, 0, null));// 设置表格的主标题
		renderer.setChartTitleTextSize(xmlContainer.scaleSize(titleTextSize));
		renderer.setAxisTitleTextSize(xmlContainer.scaleSize(axisTitleTextSize));
		if(xTitle!=null)renderer.setXTitle(ParserUtil.calcExpress(xmlContainer, xTitle, 0, null));
		if(yTitle!=null)renderer.setYTitle(ParserUtil.calcExpress(xmlContainer, yTitle, 0, null));
		if(margin!=null){
			String[] ss=margin.split(",");
			// Exactly four comma-separated integers are needed, e.g. "10,20,10,20"; other counts
			// are skipped.
			if(ss.length==4){
				int[] margins=new int[ss.length];
				for(int i=0;i<margins.length;i++){
					margins[i]=Integer.parseInt(ss[i]);
				}
				renderer.setMargins(margins);
			}
		}
		if(marginColor!=null)renderer.setMarginsColor(Color.parseColor(marginColor));
		// A NumberFormatException skips the remaining range settings, so a bad X min leaves X max
		// and the Y range unset.
		try {
			renderer.setXAxisMin(Double.parseDouble(ParserUtil.calcExpress(xmlContainer, getRealValue(xAxisMin), 0, null)));
			renderer.setXAxisMax(Double.parseDouble(ParserUtil.calcExpress(xmlContainer, getRealValue(xAxisMax), 0, null)));
			renderer.setYAxisMin(Double.parseDouble(ParserUtil.calcExpress(xmlContainer, getRealValue(yAxisMin), 0, null)));
			if(!TextUtils.isEmpty(yAxisMax)){
				double maxVal_y=Double.parseDouble(ParserUtil.calcExpress(xmlContainer, getRealValue(yAxisMax), 0, null));
				// With updating set, the configured Y max can only raise the renderer's current
				// maximum.
				if(updating){
					if(maxVal_y>renderer.getYAxisMax()){
						renderer.setYAxisMax(maxVal_y);
					}
				}else{
					renderer.setYAxisMax(maxVal_y);
				}
				
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		//设置柱形图多个柱条之间的空格
		if("bar".equals(type)){
			renderer.setBarSpacing(Double.parseDouble(space));
		}
		
		// 设置表格内部可否拖动移动
		renderer.setPanEnabled(Boolean.parseBoolean(moveHorizontal), Boolean.parseBoolean(moveVertical));
		// 设置表格内部可否缩放
		renderer.setZoomEnabled(Boolean.parseBoolean(zoomEnabledX), Boolean.parseBoolean(zoomEnabledY));
		//设置是否显示x、y轴网格
		renderer.setShowGrid(Boolean.parseBoolean(showGrid));
		renderer.setGridColor(Color.parseColor(gridColor));
		//设置是否显示x轴线网格
		renderer.setShowGridX(Boolean.parseBoolean(showXGrid));
		//设置是否显示y轴网格
		renderer.setShowGridY(Boolean.parseBoolean(showYGrid));
		// An "@" value is resolved once through ResourceResolver and the field keeps the result; a
		// null result logs and returns, skipping every setting below, from label colors to legend.
		if(xTextLabels!=null){
			if(xTextLabels.startsWith("@")){
				xTextLabels=ResourceResolver.resolve(xmlContainer.getDevice(), xTextLabels);
			}
			if(xTextLabels==null){
				Log.e(TAG, "init ChartView fail, please check your xml setting!");
				return;
			}
			String[] txts=xTextLabels.split(",");
			// Numeric X labels are turned off and text i goes at X = i+1, as in setXtextLabels.
			renderer.setXLabels(0);
			for(int i=0;i<txts.length;i++){
				renderer.addXTextLabel(i+1, txts[i]);
			}
		}
		if(xLabelNum!=null){
			renderer.setXLabels(Integer.parseInt(xLabelNum));
		}
		if(yLabelNum!=null){
			renderer.setYLabels(Integer.parseInt(yLabelNum));
		}
		renderer.setXLabelsColor(Color.parseColor(xLabelsColor));
		renderer.setYLabelsColor(0, Color.parseColor(yLabelsColor));
		// Any value other than "left" or "right" centers the labels; the Y alignment below follows
		// the same rule.
		if("right".equals(xLabelsAlign)){
			renderer.setXLabelsAlign(Paint.Align.RIGHT);
		}else if("left".equals(xLabelsAlign)){
			renderer.setXLabelsAlign(Paint.Align.LEFT);
		}else{
			renderer.setXLabelsAlign(Paint.Align.CENTER);
		}
		if("right".equals(yLabelsAlign)){
			renderer.setYLabelsAlign(Paint.Align.RIGHT);
		}else if("left".equals(yLabelsAlign)){
			renderer.setYLabelsAlign(Paint.Align.LEFT);
		}else{
			renderer.setYLabelsAlign(Paint.Align.CENTER);
		}
		if(moveLimits!=null){
			String[] moveLimitsStr=moveLimits.split(",");
			// One value fills all four pan limits, e.g. "0" gives {0,0,0,0}; four values are used
			// in order; other counts only log.
			if(moveLimitsStr.length==1){
				double d=Double.parseDouble(moveLimitsStr[0]);
				renderer.setPanLimits(new double[]{d,d,d,d});
			}else if(moveLimitsStr.length==4){
				renderer.setPanLimits(new double[]{Double.parseDouble(moveLimitsStr[0]),Double.parseDouble(moveLimitsStr[1]),Double.parseDouble(moveLimitsStr[2]),Double.parseDouble(moveLimitsStr[3])});
			}else{
				Log.e(TAG, "moveLimits setting error");
			}
		}
		renderer.setZoomRate(Float.parseFloat(zoomRate));
		//如果设置为false，则坐标轴不显示出来
		renderer.setShowAxes(Boolean.parseBoolean(showAxes));
		renderer.setAxesColor(Color.parseColor(axesColor));
		renderer.setLabelsTextSize(xmlContainer.scaleSize(labelsTextSize));
		renderer.setLabelsColor(Color.parseColor(labelsColor));
		renderer.setShowLegend(Boolean.parseBoolean(showSeriesName));//是否显示标注（线、面积的名称解释）
		renderer.setFitLegend(Boolean.parseBoolean(fitLegend));
		
	}
	
	public String getType() {
		return type;
	}

	public void reset(){
		// The array is a snapshot, so each series in turn is removed and re-added at the end,
		// which restores the original order; each ends holding only (0,0).
		XYSeries[] series_r=mDataSet.getSeries();
		for(int i=0;i<series_r.length;i++){
			series_r[i].clear();
			mDataSet.removeSeries(series_r[i]);
			series_r[i].add(0, 0);
			mDataSet.addSeries(series_r[i]);
		}
		// Axis ranges return to the configured values through explainVariable, not the calcExpress
		// that setChartSettings uses.
		mRenderer.setXAxisMin(Double.parseDouble(ParserUtil.explainVariable(xmlContainer, getRealValue(xAxisMin))));
		mRenderer.setXAxisMax(Double.parseDouble(ParserUtil.explainVariable(xmlContainer, getRealValue(xAxisMax))));
		mRenderer.setYAxisMin(Double.parseDouble(ParserUtil.explainVariable(xmlContainer, getRealValue(yAxisMin))));
		mRenderer.setYAxisMax(Double.parseDouble(ParserUtil.explainVariable(xmlContainer, getRealValue(yAxisMax))));
		// The current data is then drawn again: line values are appended after (0,0), bar series
		// are rebuilt.
		updateChart();
	}
	
	public XYMultipleSeriesRenderer getmRenderer() {
		return mRenderer;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setUpdating(boolean updating) {
		this.updating = updating;
	}

	public void setCallback(Condition callback) {
		this.callback = callback;
	}

	private void requestData(String out_url,final String method) throws CloudWindowException {
		// Variables are expanded here as well, so show() hands over an already expanded url and
		// refresh() a raw one.
		out_url=ParserUtil.explainVariable(xmlContainer, out_url);
		final String realUrl = Server.httpServer_V20 + out_url;
		// Without a network only a toast is shown and the Handler receives no message.
		if (!NetworkUtil.isNetworkAvailable(Global.context)) {
			ViewUtil.showToast(R.string.tip_network_unavailable);
			return;
		}
		// The blocking request runs on its own thread; chart changes are left to mHandler.
		new Thread() {
			public void run() {
				HttpBlockRequest request = new HttpBlockRequest(realUrl,
						method, makeJsonParam());
				HttpHelper.sendRequest(request);
				if (request.isSuccess()) {
					Log.i(TAG, "Request data ok");
					// data must be assigned before the message is sent, since init or updateChart
					// reads it through getRealValue.
					data = parseData(request.getData());
					mHandler.sendEmptyMessage(SUCCESS);
					// operaValue records the outcome: "1" on success, "0" on failure.
					operaValue="1";
					// The callback runs on this request thread, and only when the view has a name.
					if(!TextUtils.isEmpty(ChartView.this.name)){//callback方法
						ActionUtil.performAction(xmlContainer, callback, ChartView.this.name);
					}
				} else {
					Log.i(TAG, "Request data fail" + request.getError());
					operaValue="0";
					ActionUtil.showToast(ViewUtil
							.getString(R.string.tip_server_unconnect));
				}
			};
		}.start();
	}
	
	private String makeJsonParam(){
		// Without both names and values no body is sent.
		if(params==null||paramValues==null)return null;
		String real_params = ParserUtil.explainVariable(
				xmlContainer, paramValues);
		String[] param = params.split(",");
		String[] paramValue = real_params.split(",");
		 // Builds an object literal such as params "id,type" with values "5,a" giving
		 // {id:'5',type:'a'}; deleteCharAt drops the trailing comma.
		 StringBuffer sb=new StringBuffer("{");
		 if (param.length == paramValue.length) {
			 for (int i = 0; i < param.length; i++) {
				 sb.append(param[i]).append(":").append("'").append(paramValue[i]).append("',");
				 }
			}
		 sb.deleteCharAt(sb.length()-1);
		 sb.append("}");
		 return sb.toString();
	}
	
	
	/**
	 * 解析云平台返回的json数据，按key对应的类型转换取值
	 * key类型 1：jsonarray   2：自定义
	 * @param data 服务器返回的数据
	 * @return
	 */
	
	private JSONObject parseData(JSONObject data) {
		// Without a key mapping the raw response is kept as is.
		if (keys == null || keyTypes == null) {
			Log.e(TAG, "没有配置相应json数据的key");
			return data;
		}
		String[] keys_v = keys.split(",");
		String[] keyTypes_v = keyTypes.split(",");
		// Mismatched counts return null, so data becomes null.
		if (keys_v.length != keyTypes_v.length) {
			Log.e(TAG, "key与对应的type个数不匹配");
			return null;
		}
		try {
			StringBuffer key_names=new StringBuffer();
			for (int i = 0; i < keys_v.length; i++) {
				// Each element supplies the value under the first key its iterator yields, divided
				// by dataScale, and its 1-based index is added to key_names.
				if (KEY_TYPE_JSONARRAY.equals(keyTypes_v[i])) {
					StringBuffer sb=new StringBuffer();
					JSONArray json = data.getJSONArray(keys_v[i]);
					for (int j = 0; j < json.length(); j++) {
						JSONObject json_1 = json.getJSONObject(j);
						Iterator<String> keys = json_1.keys();
						if (keys.hasNext()) {
							String next = keys.next();
							// Field values are read as numbers; a non-numeric value throws
							// JSONException, which is caught below.
							double val = json_1.getDouble(next);
							sb.append(val/Integer.parseInt(dataScale)).append(",");
							key_names.append(j+1).append(",");
						}
					}
					// E.g. keys "y,x", types "1,2", {"y":[{"v":10},{"v":20}]}: y becomes
					// "10.0,20.0", key_names "1,2;", and x then gets "1,2". key_names is shared
					// across keys, so a second array key adds another group, giving "1,2;1,2".
					if(sb.length()>1&&key_names.length()>1){
						data.put(keys_v[i], sb.deleteCharAt(sb.length()-1).toString());
						key_names.replace(key_names.length()-1, key_names.length(), ";");
					}
				}else if(KEY_TYPE_CUSTOM.equals(keyTypes_v[i])){
					// The trailing ';' is dropped before storing; with no earlier array key an
					// empty string is stored.
					if(key_names.length()>1){
						key_names.deleteCharAt(key_names.length()-1);
					}
					data.put(keys_v[i], key_names.toString());
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "服务器返回数据格式不正确:" + data.toString());
			e.printStackTrace();
		}
		return data;
	}
	
	private String getRealValue(String value){
		String value_new=value;
		String[] v=value_new.split(";");
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<v.length;i++){
			// A segment like "[y]0" reads key "y" from data and appends the text after ']'; the
			// key starts at index 1, so '[' must open the segment. E.g. "[y];5,6" with y
			// "10.0,20.0" gives "10.0,20.0;5,6".
			if(v[i].contains("[")&&v[i].contains("]")){
				String keySub=v[i];
				try {
					keySub=(String) v[i].subSequence(1, v[i].indexOf("]"));
					sb.append(data.get(keySub)+(v[i].substring(v[i].indexOf("]")+1)));
					sb.append(";");
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}else{
				sb.append(v[i]).append(";");
			}
		}
		// Removes the ';' added after the last segment.
		if(sb.length()>1)sb.deleteCharAt(sb.length()-1);
		Log.i(TAG, "解析后的坐标："+sb.toString());
		return sb.toString();
	}
	
	/**
	 * Hands out the response as rewritten by parseData; null before any successful fetch or after
	 * a key and type count mismatch.
	 */
	@Override
	public JSONObject getData() {
		return data;
	}
	
	public void removeData() {
		
	}
}
