/*
 * Wraps a custom round bar, turning text attributes into radii, angles, colours, thumb image and
 * size, range and progress. show() initialises the bar to the widget size, applies each attribute
 * that is set, sets progress last and then refreshes the bar. Touch callbacks store the current
 * progress, truncated to an int, in operaValue before running the matching listener actions, and
 * getValue returns that field. setValue, setMin and setMax forward only text accepted by
 * Util.isDigit; other text is still passed to the base class but leaves the bar unchanged.
 */
package com.garrevan.lib.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.garrevan.lib.action.Listener;
import com.garrevan.lib.util.ActionUtil;
import com.garrevan.lib.util.Util;
import com.garrevan.lib.widget.custom.RoundBar;

public class RoundBarView extends BaseView{

	/**
	 * Radii as text; only their difference reaches the bar.
	 */
	private String inRadius;
	private String outRadius;
	private String startAngle;
	private String sweepAngle;
	private String pointer;
	private String pointerWidth;
	private String pointerHeight;
	/**
	 * Comma-separated colour list for the unfilled track.
	 */
	private String bottomColor;
	/**
	 * Same meaning as enable, but applied after it in show(), so it decides when both are set.
	 */
	private String touchable;
	public RoundBarView(Context context) {
		super(context);
		view=new RoundBar(context);
		view.setId(BaseView.id_2);
	}
	
	@Override
	public void setValue(String value, boolean tmp) {
		super.setValue(value, tmp);
		if(Util.isDigit(value))
			((RoundBar)view).setProgress(Float.parseFloat(value));
	}
	
	@Override
	public void setMin(String min, boolean tmp) {
		super.setMin(min, tmp);
		if(Util.isDigit(min))
			((RoundBar)view).setmMin(Float.parseFloat(min));
	}
	
	@Override
	public void setMax(String max, boolean tmp) {
		super.setMax(max, tmp);
		if(Util.isDigit(max))
			((RoundBar)view).setmMax(Float.parseFloat(max));
	}
	
	@Override
	public void setEnable(String enable, boolean tmp) {
		super.setEnable(enable, tmp);
		// Only the exact texts "true" and "false" change touchability; empty or other text leaves
		// it as it was.
		if(!TextUtils.isEmpty(enable)){
			if("true".equals(enable))
				((RoundBar)view).setTouchable( true);
			else if("false".equals(enable))
				((RoundBar)view).setTouchable( false);
		}
	}
	
	/**
	 * Returns the last progress recorded by a touch callback or by show(), not a reading taken
	 * from the bar.
	 */
	@Override
	public String getValue() {
		return operaValue;
	}
	
	/**
	 * Listener types overlap: "move" and "change" fire on start, change and stop, while "down"
	 * fires only on start and "up" only on stop. The progress is stored before each action so the
	 * action sees it through getValue; for example 42.7 is stored as "42".
	 */
	@Override
	public void setEventListener() {
		((RoundBar)view).setOnRoundBarChangeListener(new RoundBar.OnRoundBarChangeListener() {
			@Override
			public void onStopTrackingTouch(RoundBar roundBar, float progress,float sweepAngle) {
				if(listeners!=null){
					for(Listener listener:listeners){
						if(listener.getType().equals("up")||listener.getType().equals("move")||listener.getType().equals("change")){
							operaValue=String.valueOf((int)progress);
							ActionUtil.performAction(xmlContainer, listener.getCondition());
						}
					}
				}
			}
			
			@Override
			public void onStartTrackingTouch(RoundBar roundBar, float progress,float sweepAngle){
				if(listeners!=null){
					for(Listener listener:listeners){
						if(listener.getType().equals("down")||listener.getType().equals("move")||listener.getType().equals("change")){
							operaValue=String.valueOf((int)progress);
							ActionUtil.performAction(xmlContainer, listener.getCondition());
						}
					}
				}
			}
			
			@Override
			public void onProgressChanged(RoundBar seekBar,float progress, float sweepAngle){
				if(listeners!=null){
					for(Listener listener:listeners){
						if(listener.getType().equals("move")||listener.getType().equals("change")){
							operaValue=String.valueOf((int)progress);
							ActionUtil.performAction(xmlContainer, listener.getCondition());
						}
					}
				}
			}		
		});
	}

	@Override
	public void show() {
		super.show();
		RoundBar roundBar = (RoundBar)view;
		// init must run before the setters below, which act on the initialised bar.
		roundBar.init(Util.getRound(w), Util.getRound(h));
		
		// bkImg is handed to the bar as a colour string here, not loaded as an image.
		if(!TextUtils.isEmpty(bkImg))
			roundBar.setmBgColor(bkImg);
		
		if(!TextUtils.isEmpty(bottomColor)){
			String[] bottomColors=bottomColor.split(",");
			int [] bottomColorInt=null;
			// A single colour is doubled into a two-entry array, so "#FF0000" gives the same int
			// twice, while two or more colours are parsed in order. Color.parseColor throws on
			// unrecognised text.
			if(bottomColors.length==1){
				bottomColorInt=new int[2];
				bottomColorInt[0]=Color.parseColor(bottomColors[0]);
				bottomColorInt[1]=Color.parseColor(bottomColors[0]);
			}else if(bottomColors.length>=2){
				bottomColorInt=new int[bottomColors.length];
				for(int i=0;i<bottomColors.length;i++){
					bottomColorInt[i]=Color.parseColor(bottomColors[i]);
				}
			}
			roundBar.setmBottomColor(bottomColorInt);
		}
		
		if(!TextUtils.isEmpty(color)){
			String[] progressColor=color.split(",");
			int [] progressColorInt=null;
			// Same rule as the bottom colours: one entry is duplicated, and several are kept in
			// order.
			if(progressColor.length==1){
				progressColorInt=new int[2];
				progressColorInt[0]=Color.parseColor(progressColor[0]);
				progressColorInt[1]=Color.parseColor(progressColor[0]);
			}else if(progressColor.length>=2){
				progressColorInt=new int[progressColor.length];
				for(int i=0;i<progressColor.length;i++){
					progressColorInt[i]=Color.parseColor(progressColor[i]);
				}
			}
			roundBar.setmProgressColor(progressColorInt);
		}
		
		// The range is set before the progress at the end of show(), so the progress is placed in
		// the final range.
		if(!TextUtils.isEmpty(max))
			roundBar.setmMax(Float.parseFloat(max));
		if(!TextUtils.isEmpty(min))
			roundBar.setmMin(Float.parseFloat(min));
		
		if(!TextUtils.isEmpty(pointer))
			roundBar.setThumbImg(loadImg(pointer));
		
		if(!TextUtils.isEmpty(startAngle))
			roundBar.setmStartAngle(Float.parseFloat(startAngle));
		if(!TextUtils.isEmpty(sweepAngle))
			roundBar.setmSweepAngle(Float.parseFloat(sweepAngle));
		// The margin is applied only when both inRadius and outRadius are set. The margin is
		// the difference: outer 100 and inner 80 give 20.
		if(!TextUtils.isEmpty(inRadius)&&!TextUtils.isEmpty(outRadius))
			roundBar.setRadiusMargin(Float.parseFloat(outRadius)-Float.parseFloat(inRadius));
		
		// The thumb size is applied only when both width and height are set.
		if(!TextUtils.isEmpty(pointerWidth)&&!TextUtils.isEmpty(pointerHeight))
			roundBar.setmThumbSize(Float.parseFloat(pointerWidth),Float.parseFloat(pointerHeight));
		
		if(!TextUtils.isEmpty(enable)){
			if("true".equals(enable))
				roundBar.setTouchable( true);
			else if("false".equals(enable))
				roundBar.setTouchable( false);
		}
		if(!TextUtils.isEmpty(touchable)){
			if("true".equals(touchable))
				roundBar.setTouchable( true);
			else if("false".equals(touchable))
				roundBar.setTouchable( false);
		}

		// Progress is set only for numeric text, but operaValue below takes the value as given,
		// even when it is null.
		if(!TextUtils.isEmpty(value) && Util.isDigit(value))
			roundBar.setProgress(Float.parseFloat(value));
		
		operaValue=value;
		// Redraws once after all attributes have been applied.
		roundBar.refreshView();
		
	}
}
