/*
 * Maps string-valued view properties onto a WaterWave custom view, which draws wave-style progress
 * with optional floating bubble images. The value, min, max and color setters first pass the
 * string to the base class, then push the parsed number or the string to the WaterWave at once.
 * show() re-initialises the WaterWave to the rounded width and height, replays every stored
 * property and then refreshes it. The two bubble setters only act once both the image and the
 * count are stored, so either one may arrive first.
 */
package com.garrevan.lib.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.garrevan.lib.util.Util;
import com.garrevan.lib.widget.custom.WaterWave;

/**
 * 水波纹进度view
 */
public class WaterWaveView extends BaseView {
	
	/**
	 * Image reference handed to loadImg. The count below is parsed with Integer.parseInt.
	 */
	private String pupple;//泡泡
	private String puppleNum;//泡泡数量
	/**
	 * Both wave sizes are resolved through xmlContainer.getValue and truncated to int in show().
	 */
	private String waveHeight;//浪高
	private String waveWidth;//浪宽
	
	public WaterWaveView(Context context) {
		super(context);
		view = new WaterWave(context);
		view.setId(id);
	}

	@Override
	public void setValue(String value, boolean link) {
		super.setValue(value, link);
		// A non-numeric value leaves the drawn progress unchanged, although the base class has
		// already been given it.
		if(Util.isDigit(value)){
			((WaterWave)view).setProgress(Integer.parseInt(value));
	    }
	}
	
	@Override
    public void setMin (String min, boolean link){
    	super.setMin(min, link);
    	if(Util.isDigit(min)){
	    	((WaterWave)view).setMin(Integer.parseInt(min));
		}
    }
	
	@Override
    public void setMax (String max, boolean link){
    	super.setMax(max, link);
    	if(Util.isDigit(max)){
	    	((WaterWave)view).setMax(Integer.parseInt(max));
		}
    }
	
	@Override
     public void setColor(String color, boolean link){
		super.setColor(color, link);
		if(!TextUtils.isEmpty(color)){
			((WaterWave)view).setColor(color);
		}
    }
	/**
	 * With link false the argument replaces the stored count; with link true only the redraw below
	 * runs, using the count already stored.
	 */
	public void setPuppleNum(String puppleNum, boolean link) {//泡泡数量
		if(!link){
			this.puppleNum = puppleNum;
		}
		// Both fields must be set. For example, count "3" with an image set re-inits the view to
		// the rounded w and h and builds a list of 3 bubbles.
		if(!TextUtils.isEmpty(this.puppleNum) && !TextUtils.isEmpty(this.pupple)){
			int puppleCount = 0;
			if(!TextUtils.isEmpty(this.puppleNum)){
				puppleCount = Integer.parseInt(this.puppleNum);
			}
			Drawable delImgDraw = loadImg(pupple);//泡泡形式

			((WaterWave)view).init(Util.getRound(w), Util.getRound(h));
			((WaterWave)view).setPuppleList(delImgDraw,puppleCount);
		}
	}
	/**
	 * Unlike setPuppleNum, this keeps the existing bubble list and only swaps its image through
	 * changePupple.
	 */
	public void setPupple(String pupple, boolean link) {//泡泡形式
		if(!link){
			this.pupple = pupple;
		}
		if(!TextUtils.isEmpty(pupple) && !TextUtils.isEmpty(this.puppleNum)){
			Drawable delImgDraw = loadImg(pupple);			
			((WaterWave)view).init(Util.getRound(w), Util.getRound(h));
			((WaterWave)view).changePupple(delImgDraw);
		}
	}
	@Override
	public String getValue() {
		return operaValue;
	}
	@Override
	public void show() {
		super.show();
		WaterWave waterWave=(WaterWave)view;
		waterWave.init(Util.getRound(w), Util.getRound(h));
		if(!TextUtils.isEmpty(max)){
			waterWave.setMax(Integer.parseInt(max));
		}
		if(!TextUtils.isEmpty(min)){
			waterWave.setMin(Integer.parseInt(min));
		}
		if(!TextUtils.isEmpty(waveWidth)){
			waterWave.setmWaveWidth((int)xmlContainer.getValue(waveWidth));
		}
		if(!TextUtils.isEmpty(waveHeight)){
			waterWave.setmWaveHeight((int)xmlContainer.getValue(waveHeight));
		}
		if(!TextUtils.isEmpty(color)){
			waterWave.setColor(color);
		}
		if(!TextUtils.isEmpty(pupple)){
			// Defaults to one bubble when an image is set without a count, whereas setPuppleNum
			// draws nothing until a count is known.
			int puppleCount = 1;
			if(!TextUtils.isEmpty(puppleNum)){
				puppleCount = Integer.parseInt(this.puppleNum);
			}
			Drawable delImgDraw = loadImg(pupple);
			waterWave.setPuppleList(delImgDraw,puppleCount);
		}
		if(!TextUtils.isEmpty(value)){
			waterWave.setProgress(Integer.parseInt(value));
		}
		// Snapshot returned by getValue, so it reflects the value at the last show().
		operaValue = value;
		waterWave.refreshView();
	}
}
