/*
 * Draws a date-based chart in an Android view. It shows a title, a horizontal grid with y labels,
 * two axes, and for each x position a line through the maximum values, a line through the minimum
 * values and a bar up to the maximum value. Callers give the x positions with setCoordinateX, then
 * the per-date data with addDataMap, which fits maxY and minY to that data. refreshChart then asks
 * for a redraw. Each draw runs drawBase first because it computes the view size and grid spacing
 * that the line and bar steps read, and every drawn point's screen coordinates are written back
 * into its ChartTrend.
 */
package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.garrevan.base.util.Log;
import com.garrevan.view.domain.ChartTrend;
import com.garrevan.view.domain.ChartXCoordinate;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ChartLine extends View{
	/**
	 * Date type whose bars in drawPillor span 14 grid widths instead of two thirds of one.
	 */
	private final int DATA_TYPE_YEAR = 4;
	
	private int mWidth, mHeight; //控件长、宽
	private String maxLineColor = "#CE0000";    //显示最大值折线和点的颜色

	private String minLineColor = "#4573a7";    //显示最小值折线和点的颜色
	private String xyAxisColor = "#888878";     // 坐标轴颜色
	private String bgLineColor = "#a7a797";     // 每个坐标间的直线颜色
	private String textColor = "#666666";       //坐标轴文字颜色
	private Paint paint;
	private Path linePath;

	private float xyStrokeWidth = 2;            // 坐标轴画笔宽度
	private float xyPerStrokeWidth = 1;         //背景横线画笔宽度
	private float lineStrokeWidth = 2;          //画每条线的粗细
	private float marginLeft = 50, marginTop = 60, marginRight = 30,  marginBottom = 50;  //图表四周的边距
	private float pieceX, pieceY;                //格子宽和高
	/**
	 * The data range mapped onto the plot height; findMaxDataY replaces these defaults with the
	 * extremes of the current data.
	 */
	private float maxY = 30;                     // y轴最大值
	private float minY = 10;
	/**
	 * Set to the list size by setCoordinateX; the drawing loops index coordinateXList from 0 to
	 * countX - 1.
	 */
	private int countX = 10;                     //x轴的点数
	/**
	 * Number of grid bands; countY + 1 horizontal lines are drawn, from the x axis up to
	 * marginTop.
	 */
	private int countY = 10;                      //y轴的点数
	private int spanY = 2;                        //y轴点与点的刻度差
	private int textSize = 20;                    //坐标字体大小
	private int xTextPaddind = 0;
	private int yTextPaddind = 10;
	
	private List<ChartXCoordinate> coordinateXList;
	/**
	 * Keyed by the date string from ChartXCoordinate.getDate; x positions with no entry are
	 * skipped when drawing.
	 */
	private Map<String,ChartTrend> trendMap ;
	private boolean isFloatFlag = false;        //'y'刻度是否为浮点数
	private String title = null;                //图表统计的标题
	private int titleSize = 30;
	private String yUnit;                       //y轴的单位
	/**
	 * 是否显示线和柱形显示
	 */
	private boolean isShowLine = true;
	private boolean isShowPillar = true;
	
	public ChartLine(Context context){
		this(context,null);
	}
	public ChartLine(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public ChartLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initObj();
	}
	private void initObj(){
		paint = new Paint();
		linePath = new Path();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		// Order matters: drawBase sets mWidth, mHeight, pieceX and pieceY, which drawPath and
		// drawPillor read, and the bars come last so they are painted over the lines.
		drawTitle(canvas);
		drawBase(canvas);
		drawXY(canvas);
		drawPath(canvas);
		drawPillor(canvas);
	}
	/**
	 * 标题
	 * @param canvas
	 */
	private void drawTitle(Canvas canvas){
		if (!TextUtils.isEmpty(title)) {
			paint.setColor(Color.parseColor(textColor));
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(titleSize);
			paint.setTextAlign(Paint.Align.CENTER);
			// Centred horizontally with its baseline halfway down the top margin, so it sits above
			// the plot area.
			canvas.drawText(title, getWidth()/2, marginTop/2, paint);
		}
	}
	
	/**
	 * 画底
	 */
	private void drawBase(Canvas canvas) {
		mWidth = getWidth();
		mHeight = getHeight();
		
		// Grid width comes from the view's laid-out size. With countX of 1 the single point
		// sits at the left margin.
		pieceX = (mWidth - marginLeft - marginRight) / (countX > 1 ? countX - 1 : 1);
		pieceY = (mHeight - marginBottom - marginTop) / countY;
		
		Paint txtPaint = new Paint();
		txtPaint.setAntiAlias(true);
		txtPaint.setColor(Color.parseColor(textColor));
		txtPaint.setStyle(Paint.Style.FILL);
		txtPaint.setTextSize(textSize);
		txtPaint.setTextAlign(Paint.Align.CENTER);
		FontMetrics fm = txtPaint.getFontMetrics();
		// Full text line height, used to place x labels below the axis and to nudge the y labels
		// and the unit.
		float sub = fm.bottom-fm.top;
		
		if(null == coordinateXList || coordinateXList.size()<0){
			return;
		}
		else{
			// 画x刻度点和文字
			for (int i = 0; i < countX; i++) {
				if(coordinateXList.get(i).isShowFlag()){
					// Each label is centred on its grid x, with its baseline one text height plus
					// xTextPaddind below the x axis; entries with isShowFlag false leave their
					// position unlabelled.
					canvas.drawText(coordinateXList.get(i).getLabelDate(), marginLeft+i*pieceX, mHeight - marginBottom + sub + xTextPaddind, txtPaint);
				}
			}
			
			// 画横轴直线和和'y'文字
			for (int i = 0; i <= countY; i++) {
				txtPaint.setColor(Color.parseColor(bgLineColor));
				txtPaint.setStyle(Paint.Style.STROKE);
				txtPaint.setStrokeWidth(xyPerStrokeWidth);
				linePath.reset();
				// Line i sits i bands above the x axis, so i = countY lands exactly on marginTop;
				// it starts half an axis stroke right of marginLeft so it does not overlap the y
				// axis.
				linePath.moveTo(marginLeft+xyStrokeWidth/2, mHeight - marginBottom - i * pieceY);
				linePath.lineTo(mWidth - marginRight, mHeight - marginBottom - i * pieceY);
				canvas.drawPath(linePath, txtPaint);
				
				txtPaint.setColor(Color.parseColor(textColor));
				txtPaint.setStyle(Paint.Style.FILL);
				txtPaint.setTextAlign(Paint.Align.RIGHT);

				if (isFloatFlag){
					canvas.drawText(String.valueOf(minY + ((maxY - minY) * i / countY)), marginLeft - yTextPaddind, mHeight - marginBottom - i * pieceY + sub/4, txtPaint);
				}
				else{
					canvas.drawText(String.valueOf((int)(minY + ((maxY - minY) * i / countY))), marginLeft - yTextPaddind, mHeight - marginBottom - i * pieceY + sub/4, txtPaint);
				}
				
			}
			if(!TextUtils.isEmpty(yUnit)){
				// Reuses the paint state left by the last loop pass (text colour, fill, right
				// alignment), so the unit is right-aligned above the top grid line.
				canvas.drawText(yUnit, marginLeft - yTextPaddind, marginTop - sub, txtPaint);
			}
		}
		
		
	}
	/**
	 * 画XY轴
	 * @param canvas
	 */
	private void drawXY(Canvas canvas) {
		linePath.reset();
		paint.setColor(Color.parseColor(xyAxisColor));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(xyStrokeWidth);
		// One path draws both axes as an L, from the top of the y axis down to the origin and then
		// right along the x axis; the half-width offsets stretch both ends by half a grid-line
		// stroke.
		linePath.moveTo(marginLeft, marginTop-xyPerStrokeWidth/2);
		linePath.lineTo(marginLeft, getHeight() - marginBottom);
		linePath.lineTo(getWidth() - marginRight+xyPerStrokeWidth/2, getHeight() - marginBottom);
		canvas.drawPath(linePath, paint);
	}
	
	/**
	 * 画折线
	 * @param canvas
	 */
	private void drawPath(Canvas canvas) {
		if(!isShowLine){
			return;
		}
		Paint maxLinePath = new Paint();
		maxLinePath.setStrokeWidth(lineStrokeWidth);
		maxLinePath.setAntiAlias(true);
		maxLinePath.setColor(Color.parseColor(maxLineColor));
		
		Paint minLinePath = new Paint();
		minLinePath.setStrokeWidth(lineStrokeWidth);
		minLinePath.setAntiAlias(true);
		minLinePath.setColor(Color.parseColor(minLineColor));
		
		float tempMaxY = 0;
		float tempMinY = 0;
		float tempX = 0;
		// True once a previous point exists, so the first drawn point only starts the lines and no
		// segment leads into it.
		boolean isFirstPoint = false;
		if(null == trendMap){
			return;
		}
		for (int i = 0; i < countX; i++) {
			// A date missing from the map is skipped, so the lines join the nearest drawn points
			// on either side of it.
			String dateKey = coordinateXList.get(i).getDate();
			ChartTrend tempMap = new ChartTrend();
			tempMap = trendMap.get(dateKey);
			if(null==tempMap){
				continue;
			}
			float xPoint = marginLeft + pieceX * i;
			tempMap.setCoorX(xPoint);
			// This maps a value linearly from [minY, maxY] to [mHeight - marginBottom, marginTop].
			// With height 400, margins 60/50, minY 10, maxY 30, a value of 20 lands at y = 400 -
			// 50 - 10 * 290 / 20 = 205. When maxY equals minY the divisor falls back to 1.
			float yMaxPoint = mHeight - marginBottom - (tempMap.getMaxValue() - minY) * (mHeight - marginBottom - marginTop) / (maxY == minY ? 1 : maxY  - minY);
			float yMinPoint = mHeight - marginBottom - (tempMap.getMinValue() - minY) * (mHeight - marginBottom - marginTop) / (maxY == minY ? 1 : maxY  - minY);
			// With a single entry there are no segments to draw, so each value is marked with a
			// circle of radius 4 instead.
			if(trendMap.size() == 1){
				canvas.drawCircle(xPoint, yMaxPoint, 4, maxLinePath);
				canvas.drawCircle(xPoint, yMinPoint, 4, minLinePath);
			}
			// Stores the screen position in the ChartTrend object, and put stores the same object
			// again under the same key.
			tempMap.setCoorYMax(yMaxPoint);
			tempMap.setCoorYMin(yMinPoint);
			trendMap.put(dateKey, tempMap);
			if (isFirstPoint) {
				// Each segment joins the previous drawn point to this one, once for the min line
				// and once for the max line.
				canvas.drawLine(tempX, tempMinY, xPoint, yMinPoint, minLinePath);
				canvas.drawLine(tempX, tempMaxY, xPoint, yMaxPoint, maxLinePath);
			} else {
				isFirstPoint = true;
			}
			tempMaxY = yMaxPoint;
			tempMinY = yMinPoint;
			tempX = xPoint;
		}
		
		
		
	}
	
	/**
	 * 画柱形
	 * @param canvas
	 */
	private void drawPillor(Canvas canvas) {
		if(!isShowPillar || null == trendMap){
			return;
		}
		Paint maxLinePath = new Paint();
		maxLinePath.setStrokeWidth(lineStrokeWidth);
		maxLinePath.setAntiAlias(true);
		maxLinePath.setColor(Color.parseColor(maxLineColor));
		
		for (int i = 0; i < countX; i++) {
			String dateKey = coordinateXList.get(i).getDate();
			ChartTrend tempMap = new ChartTrend();
			tempMap = trendMap.get(dateKey);
			if(null==tempMap){
				continue;
			}
			float xPoint = marginLeft + pieceX * i;
			tempMap.setCoorX(xPoint);
			// Uses the same mapping as the max line, so each bar's top meets the max line at the
			// same x.
			float yPoint = mHeight - marginBottom - (tempMap.getMaxValue() - minY) * (mHeight - marginBottom - marginTop) / (maxY == minY ? 1 : maxY  - minY);
			tempMap.setCoorYMax(yPoint);
			trendMap.put(dateKey, tempMap);
			
			
			// Bars are centred on the point and reach down to the x axis. A year bar spans 7 grid
			// widths on each side; other bars span one third of a grid width on each side.
			if(coordinateXList.get(i).getDateType() == DATA_TYPE_YEAR ){
				RectF rectF = new RectF(xPoint-7*pieceX,yPoint,xPoint + 7*pieceX, mHeight - marginBottom);
	    		canvas.drawRect(rectF, maxLinePath);
			}else {
				RectF rectF = new RectF(xPoint-pieceX/3,yPoint,xPoint + pieceX/3, mHeight - marginBottom);
	    		canvas.drawRect(rectF, maxLinePath);
			}	
		}
	}
	
	/**
	 * refresh
	 */
	public void refreshChart() {
		// Setters only store values and do not redraw; this schedules onDraw so the changes show.
		invalidate();
	}

	/**
	 * 添加显示数据
	 */
	public void addDataMap(Map<String,ChartTrend> dataMap) {
		// The caller's map is kept by reference, and drawing later writes screen coordinates into
		// its values.
		this.trendMap = dataMap;
		Iterator<Entry<String, ChartTrend>> trendIt = dataMap.entrySet().iterator();
		while(trendIt.hasNext()){
			Entry<String, ChartTrend> trendEntry = trendIt.next();
			Log.i("ccj", "entry.getKey():"+trendEntry.getKey());
			Log.i("ccj", "entry.getValue().getMaxValue():"+trendEntry.getValue().getMaxValue());
			Log.i("ccj", "entry.getValue().getMinValue():"+trendEntry.getValue().getMinValue());
		}
		
		// The range is fitted only to dates in coordinateXList, so setCoordinateX must be called
		// first; otherwise maxY and minY keep their previous values.
		findMaxDataY();
	}

	/**
	 * 配合addDataMap函数获取数据中的最大值和最小值
	 */
	public void findMaxDataY() {
		if(null == coordinateXList || null == trendMap){
			return;
		}
		boolean isFrist = true;
		// The first date with data seeds both bounds, and later dates only widen them. The largest
		// max value then maps to marginTop and the smallest min value maps to the x axis. If no
		// date has data, the bounds are left unchanged.
		for(ChartXCoordinate coordinateX :coordinateXList){
			ChartTrend iProductTrend = trendMap.get(coordinateX.getDate());
			if(null != iProductTrend && isFrist){
				maxY = iProductTrend.getMaxValue();
				minY = iProductTrend.getMinValue();
				isFrist = false;
			}
			else {
				if(null != iProductTrend && maxY < iProductTrend.getMaxValue()){
					maxY = iProductTrend.getMaxValue();
				}
				if(null != iProductTrend && minY > iProductTrend.getMinValue()){
					minY = iProductTrend.getMinValue();
				}
			}	
		}
	}
	
	/**
	 * X坐标
	 * @param coorXList
	 */
	public void setCoordinateX(List<ChartXCoordinate> coorXList) {
		this.coordinateXList = coorXList;
		// countX follows the list size, so drawBase spreads these positions evenly from marginLeft
		// to the right margin.
		countX = coorXList.size();
	}
	

	/***
	 * 设置坐标轴颜色
	 * @param color
	 */
	public void setXYAxisColor(String color) {
		this.xyAxisColor = color;
	}
	
	/***
	 * 设置背景横线的颜色
	 * @param color
	 */
	public void setBgLineColor(String color) {
		this.bgLineColor = color;
	}

	/**
	 * 设置坐标文字颜色
	 * @param color
	 */
	public void setTextColor(String color) {
		this.textColor = color;
	}
	/**
	 * 设置坐标轴的大小
	 * @param width
	 */
	public void setXyStrokeWidth(float width) {
		this.xyStrokeWidth = width;
	}

	/**
	 * 设置折线的粗细
	 * @param width
	 */
	public void setLineStrokeWidth(float width) {
		this.lineStrokeWidth = width;
	}
	/**
	 * 设置左坐标位置
	 * @param margin
	 */
	public void setMarginLeft(float margin) {
		this.marginLeft = margin;
	}
	/**
	 * 设置顶部位置
	 * @param margin
	 */
	public void setMarginTop(float margin) {
		this.marginTop = margin;
	}
	/**
	 * 设置右坐标位置
	 * @param margin
	 */
	public void setMarginRight(float margin) {
		this.marginRight = margin;
	}
	/**
	 * 设置底边坐标位置
	 * @param margin
	 */
	public void setMarginBottom(float margin){
		this.marginBottom = margin;
	}
	/**
	 * 设置坐标轴上文字的大小
	 * @param size
	 */
	public void setTextSize(int size){
		this.textSize=size;
	}	
	/**
	 * 让X轴坐标相对于原始位置增加一点 距离，或者减少一点距离
	 * @param xTextPaddind
	 */
	public void setxTextPaddind(int xTextPaddind){
		this.xTextPaddind=xTextPaddind;
	}
	/**
	 * 让Y轴坐标相对于原始位置增加一点 距离，或者减少一点距离
	 * @param yTextPaddind
	 */
	public void setyTextPaddind(int yTextPaddind){
		this.yTextPaddind=yTextPaddind;
	}
	
	public void setFloatFlag(boolean isFloat){
		// When false, drawBase truncates the y labels to integers.
		this.isFloatFlag = isFloat;
	}
	public void setyUnit(String yUnit){
		this.yUnit = yUnit;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	//getter&setter
	public void setSpanY(int span){
		spanY = span;
	}
	public int getSpanY(){
		return spanY;
	}
	public void setShowLine(boolean isShowLine) {
		this.isShowLine = isShowLine;
	}
	public void setShowPillar(boolean isShowPillar) {
		this.isShowPillar = isShowPillar;
	}
}
