/*
 * Draws a grid chart where each x position is a ChartXCoordinate and each date may carry a
 * ChartTrend with a maximum and a minimum value. setCoordinateX fixes the positions and their
 * count. addDataMap then stores the trends and fits the y range to dates present in both, so the
 * two calls must come in that order. onDraw draws the title, grid with labels, axes, max and min
 * polylines and bars in turn. drawBase computes the spacing that the later steps read, and the
 * line and bar steps write pixel positions back into each ChartTrend.
 */
package com.garrevan.lib.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.garrevan.lib.domain.ChartTrend;
import com.garrevan.lib.domain.ChartXCoordinate;
import com.garrevan.lib.util.Log;

import java.util.List;
import java.util.Map;

/**
 * 折线图表
 *
 */
public class ChartLine extends View{
	
	private String maxLineColor="#CE0000";//最大的一条线的颜色
	private String minLineColor="#4573a7";//最小线颜色
	private String xyAxisColor="#888878";//x,y轴线颜色
	private String bgLineColor="#a7a797";//画布背景格子颜色
	private String textColor="#666666";//文字颜色
	private float xyStrokeWidth=2;//x，y轴线宽度
	private float xyPerStrokeWidth=1;//画布格子的每条线宽度
	private float lineStrokeWidth=2;//折线图表线的宽度
	private float marginLeft=50;//左边距
	private float marginTop=60;//上边距
	private float marginRight=30;//右边距
	private float marginBottom=50;//下边距
	/**
	 * Pixel distance between x positions and between grid lines, recomputed by drawBase on each
	 * draw.
	 */
	private float pieceX;
	private float pieceY;
	
	/**
	 * View size captured by drawBase and reused by drawPath and drawPillor.
	 */
	private int mWidth;
	private int mHeight;
	
	/**
	 * Range mapped onto the plot height; these defaults apply until findMaxDataY finds data.
	 */
	private float maxY=30;//Y方向数据最大值
	private float minY=10;//Y方向数据最最小值
	
	private int spanY=2;
	
	/**
	 * Replaced by the list size in setCoordinateX; the drawing loops index coordinateXList up to
	 * it.
	 */
	private int countX=10;//x 方向计数
	/**
	 * Number of grid bands, so countY + 1 lines are drawn.
	 */
	private int countY=10;//y 方向计数
	
	private Paint paint;
	private Path linePath;
	
	private List<ChartXCoordinate> coordinateXList;//x轴坐标数据
	
	private Map<String,ChartTrend> trendMap;//每个横坐标上面的最大最小值
	
	private int textSize=20;//x y轴底部的文字的文字大小
	private int xTextPaddind=0;//x轴文字与x轴线的距离
	private int yTextPaddind=10;//y轴文字与y轴线的距离
	private boolean isFloatFlag=false;//是否带小数点,默认不带小数
	private String yUnit;
	
	private String title=null;
	private int titleSize=30;
	
	private boolean isShowLine=true;//是否显示最大最小值连线
	private boolean isShowPillar=true;//是否显示柱状图
	/**
	 * dateType value whose bars are drawn 14 steps wide instead of two thirds of a step.
	 */
	private final int DATA_TYPE_YEAR=4;
	
	public ChartLine(Context context,AttributeSet attrs,
			int defStyle) {
		super(context,attrs,defStyle);
		initObj();
	}
	
	public ChartLine(Context context) {
		this(context,null);
	}
	
	public ChartLine(Context context,AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	private void initObj(){
		paint=new Paint();
		linePath=new Path();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The order matters: drawBase sets mWidth, mHeight, pieceX and pieceY before drawPath and
		// drawPillor use them, and the bars are drawn last, over the lines.
		paint.setAntiAlias(true);
		drawTitle(canvas);
		drawBase(canvas);
		drawXY(canvas);
		drawPath(canvas);
		drawPillor(canvas);
	}
	/*主题名称*/
	private void drawTitle(Canvas canvas){
		if(!TextUtils.isEmpty(title)){
			paint.setColor(Color.parseColor(textColor));
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(titleSize);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(title, getWidth()/2, marginTop/2, paint);
		}
	}
	
	/**画背景格子和文字*/
	private void drawBase(Canvas canvas) {
		mWidth = getWidth();
		mHeight = getHeight();
		// countX points span the plot width with countX - 1 gaps, and the max guards one or zero
		// points. Example: width 1080 with margins 50 and 30 and 11 points gives 100 pixels per
		// step.
		pieceX=(float)(mWidth - marginLeft - marginRight)/(float)Math.max(countX - 1, 1);
		pieceY=(float)(mHeight - marginBottom - marginTop)/(float)countY;
		// A local paint, so the field paint used for the title and axes keeps its own settings.
		Paint paint=new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor(textColor));
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		
		Paint.FontMetrics fm = paint.getFontMetrics();
		float fontHeight = fm.bottom - fm.top;
		// The spacing above is already set when this returns early.
		if(coordinateXList==null || coordinateXList.size()<0){
			return;
		}
		for(int i=0;i<countX;i++){//画x轴上的日期
			ChartXCoordinate bean =coordinateXList.get(i);
			// Only coordinates flagged for display get a label, while every point keeps its slot.
			if(bean.isShowFlag()){
				canvas.drawText(coordinateXList.get(i).getLabelDate(), marginLeft + i*pieceX,(mHeight - marginBottom) + fontHeight + xTextPaddind, paint);
			}
		}
		
		for(int i=0;i<=countY;i++){//画y轴上的格子和文字
			paint.setColor(Color.parseColor(bgLineColor));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(xyPerStrokeWidth);
			linePath.reset();
			// Grid lines start half an axis stroke right of the y axis so they do not paint over
			// it.
			linePath.moveTo(marginLeft + xyStrokeWidth/2, mHeight - marginBottom -i*pieceY);
			linePath.lineTo(mWidth - marginRight ,mHeight - marginBottom - i*pieceY);
			canvas.drawPath(linePath, paint);
			paint.setColor(Color.parseColor(textColor));
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.RIGHT);
			if(isFloatFlag){
			        canvas.drawText(String.valueOf(minY +(maxY - minY)*i/countY), marginLeft - yTextPaddind, mHeight - marginBottom -i*pieceY + fontHeight/4, paint);
			}else{
			        canvas.drawText(String.valueOf((int)(minY +(maxY - minY)*i/countY)), marginLeft - yTextPaddind, mHeight - marginBottom -i*pieceY + fontHeight/4, paint);
			}
		}
		if(!TextUtils.isEmpty(yUnit)){
			// Uses the paint state left by the loop, so the unit is right-aligned in text color at
			// the y labels' edge, above the plot.
			canvas.drawText(yUnit,marginLeft - yTextPaddind, marginTop - fontHeight, paint);
		}
	}
	
	/**画画布上的x，y轴*/
	private void drawXY(Canvas canvas) {
		linePath.reset();
		paint.setColor(Color.parseColor(xyAxisColor));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(xyStrokeWidth);
		// The path runs down the y axis to the origin and then right, with half a grid stroke
		// added at each end to cover the grid line ends.
		linePath.moveTo(marginLeft, marginTop - xyPerStrokeWidth/2);
		linePath.lineTo(marginLeft, getHeight() - marginBottom);
		linePath.lineTo(getWidth() - marginRight + xyPerStrokeWidth/2, getHeight() - marginBottom);
		canvas.drawPath(linePath, paint);
	}
	/**画最大最小值的连线*/
	private void drawPath(Canvas canvas) {
		if(isShowLine){
		    Paint paintMax=new Paint();
		    paintMax.setStrokeWidth(lineStrokeWidth);
		    paintMax.setAntiAlias(true);
		    paintMax.setColor(Color.parseColor(maxLineColor));
		    
		    Paint paintMin=new Paint();
		    paintMin.setStrokeWidth(lineStrokeWidth);
		    paintMin.setAntiAlias(true);
		    paintMin.setColor(Color.parseColor(minLineColor));
			// coordinateXList must be set whenever trendMap is, since it is read here without a
			// null check.
			if(trendMap!=null){
			    float lastX=0,lastYMax=0,lastYMin=0;
			    boolean startFlag=false;
			    // Dates without a trend are skipped, and the next point found connects back to the
			    // last one, bridging the gap.
			    for(int i=0;i<countX;i++){
			            String tmpDate=coordinateXList.get(i).getDate();
			            ChartTrend bean =new ChartTrend();
			            bean=trendMap.get(tmpDate);
			            if(bean!=null){
			                    float x=marginLeft + i*pieceX;
			                    // Values are mapped linearly from minY..maxY onto the plot height,
			                    // with larger values drawn higher. When all data are equal, maxY
			                    // equals minY and the values are drawn on the x axis.
			                    float yMax=mHeight  - marginBottom - (bean.getMaxValue() -minY)*(mHeight - marginBottom - marginTop)/(maxY == minY ? 1 : maxY - minY);
			                    // Same mapping for the minimum. Example: height 800, margins 60
			                    // and 50 and range 10 to 30 map a value of 20 to 750 - 10 * 690 /
			                    // 20 = 405.
			                    float yMin=mHeight  - marginBottom - (bean.getMinValue() -minY)*(mHeight - marginBottom - marginTop)/(maxY == minY ? 1 : maxY - minY);
			                    bean.setCoorX(x);
			                    // With a single trend no segment can be drawn, so both points are
			                    // marked with dots of radius 4.
			                    if(trendMap.size()==1){
			                            canvas.drawCircle(x, yMax, 4, paintMax);
			                            canvas.drawCircle(x, yMin, 4, paintMin);
			                    }
			                    bean.setCoorYMax(yMax);
			                    bean.setCoorYMin(yMin);
			                    // The pixel coordinates are stored in the bean, and the put
			                    // re-inserts it under the same key.
			                    trendMap.put(tmpDate, bean);
			                    // Segments start from the second point found; the first only
			                    // records the previous position.
			                    if(startFlag){
			                            canvas.drawLine(lastX, lastYMin, x, yMin,paintMin);
			                            canvas.drawLine(lastX, lastYMax, x, yMax,paintMax);
			                    }else{
			                            startFlag=true;
			                    }
			                    
			                    lastX=x;
			                    lastYMax=yMax;
			                    lastYMin=yMin;
			            }
			    }
			}
		}
	}
	/**画柱状图**/
	private void drawPillor(Canvas canvas){
	    if(isShowPillar && trendMap!=null){
	            Paint paintPillor=new Paint();
	            paintPillor.setStrokeWidth(lineStrokeWidth);
	            paintPillor.setAntiAlias(true);
	            paintPillor.setColor(Color.parseColor(maxLineColor));
	            for(int i=0;i<countX;i++){
                    String tmpDate=coordinateXList.get(i).getDate();
                    ChartTrend bean =new ChartTrend();
                    bean=trendMap.get(tmpDate);
                    if(bean!=null){
                            float x=marginLeft + i*pieceX;
                            // Same value mapping as drawPath; the bar runs from this height down
                            // to the x axis.
                            float yMax=mHeight  - marginBottom - (bean.getMaxValue() -minY)*(mHeight - marginBottom - marginTop)/(maxY == minY ? 1 : maxY - minY);
                            bean.setCoorX(x);
                            bean.setCoorYMax(yMax);
                            trendMap.put(tmpDate, bean);
                            // Bars are two thirds of a step wide around the point, while year-type
                            // points get 14 steps.
                            if(coordinateXList.get(i).getDateType()==DATA_TYPE_YEAR){
                                    canvas.drawRect(new RectF(x - pieceX*7, yMax, x+pieceX*7,mHeight - marginBottom), paintPillor);
                            }else{
                                    canvas.drawRect(new RectF(x - pieceX/3, yMax, x+pieceX/3,mHeight - marginBottom), paintPillor);
                            }
                            
                    }
	            }
	    }
	}
	public void refreshChart(){
		invalidate();
	}
	/**添加折线图数据*/
	public void addDataMap(Map<String,ChartTrend> trendMap){
		// The map is kept by reference, so drawing later writes coordinates into the caller's
		// beans.
		this.trendMap=trendMap;
		for (Map.Entry<String, ChartTrend> entry : trendMap.entrySet()) {
		Log.i("ccj", "entry.getKey():"+entry.getKey());
		Log.i("ccj", "entry.getValue().getMaxValue():"+entry.getValue().getMaxValue());
		Log.i("ccj", "entry.getValue().getMinValue():"+entry.getValue().getMinValue());
		}
		// The y range is only recomputed when the coordinates are already set.
		findMaxDataY();
	}
	/**通过Map数据，确定y轴的，最大最小值**/
	public void findMaxDataY(){
		if(coordinateXList==null || trendMap==null){
			return;
		}
		// The first date with a trend sets both bounds and later ones only widen them. Example:
		// trends (25, 12) and (40, 8) give maxY 40 and minY 8. With no trend found, the previous
		// range stays.
		boolean startFlag=true;
		for(ChartXCoordinate bean : coordinateXList){
			ChartTrend tmp=trendMap.get(bean.getDate());
			if(tmp!=null && startFlag){
			        maxY=tmp.getMaxValue();
				minY=tmp.getMinValue();
				startFlag=false;
			}else if(tmp!=null && maxY < tmp.getMaxValue()){
			    maxY=tmp.getMaxValue();
			}
			if(tmp!=null && minY > tmp.getMinValue()){
			    minY=tmp.getMinValue();
			}
		}
	}
	/**添加x轴坐标数据**/
	public void setCoordinateX(List<ChartXCoordinate> coordinateXList){
		this.coordinateXList=coordinateXList;
		// The y range is not recomputed here; addDataMap called after this does that.
		countX=coordinateXList.size();
	}
	/**x轴y轴颜色设置**/
	public void setXYAxisColor(String color) {
		this.xyAxisColor = color;
	}
	/**背景线颜色设置**/
	public void setBgLineColor(String bgLineColor) {
		this.bgLineColor = bgLineColor;
	}
	/**文字颜色设置**/
	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}
	/**x y轴宽度设置**/
	public void setXyStrokeWidth(float xyStrokeWidth) {
		this.xyStrokeWidth = xyStrokeWidth;
	}
	/**曲线宽度设置**/
	public void setLineStrokeWidth(float lineStrokeWidth) {
		this.lineStrokeWidth = lineStrokeWidth;
	}
	/**画布左边距设置 ，单位像素**/
	public void setMarginLeft(float marginLeft) {
		// Margins bound the plot area and change the spacing computed on the next draw.
		this.marginLeft = marginLeft;
	}
	/**画布上边距设置 ，单位像素**/
	public void setMarginTop(float marginTop) {
		this.marginTop = marginTop;
	}
	/**画布右边距设置 ，单位像素**/
	public void setMarginRight(float marginRight) {
		this.marginRight = marginRight;
	}
	/**画布下边距设置 ，单位像素**/
	public void setMarginBottom(float marginBottom) {
		this.marginBottom = marginBottom;
	}
	/** x y轴上的文字大小**/
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
	/** x轴上的文字与x轴的距离**/
	public void setxTextPaddind(int xTextPaddind) {
		this.xTextPaddind = xTextPaddind;
	}
	/** y轴上的文字与y轴的距离**/
	public void setyTextPaddind(int yTextPaddind) {
		this.yTextPaddind = yTextPaddind;
	}
	/** 是否显示小数点 **/
	public void setFloatFlag(boolean isFloatFlag) {
		// When false, y labels are truncated to whole numbers.
		this.isFloatFlag = isFloatFlag;
	}
	/** y轴上的单位,即显示在y轴左边上面的文字**/
	public void setyUnit(String yUnit) {
		this.yUnit = yUnit;
	}
	/**当前图表的主题名称**/
	public void setTitle(String title) {
		this.title = title;
	}
	public void setSpanY(int spanY) {
		this.spanY = spanY;
	}
	/**是否显示最大最小曲线，标记连线**/
	public void setShowLine(boolean isShowLine) {
		this.isShowLine = isShowLine;
	}
	/**是否显示柱状图**/
	public void setShowPillar(boolean isShowPillar) {
		this.isShowPillar = isShowPillar;
	}

}
