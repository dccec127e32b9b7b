/*
 * Wraps a custom ProgressBar as a widget whose attributes arrive as text and are parsed into the
 * bar's range, value, angles and pointer settings. show() initialises the bar with its size,
 * stroke and pointer. It then applies the operation mode, angles, min and max, and sets the value
 * last so the value lands in the final range. setValue, setMin and setMax also update a bar that
 * is already built, and applyValue re-derives progress from the stored value. In multi mode a
 * value larger than max is split into whole circles plus a remainder, and getValue joins them
 * back.
 */
package com.garrevan.lib.widget;

import android.content.Context;

import com.garrevan.lib.action.Listener;
import com.garrevan.lib.util.ActionUtil;
import com.garrevan.lib.util.Util;
import com.garrevan.lib.widget.custom.ProgressBar;

public class ProgressView extends BaseView {
	private String pointer=null;
	private String startAngle=null;
	private String endAngle=null;
	/**
	 * Operation mode read in show(): null or "false" turns it off, and any other text turns it on.
	 */
	private String opera=null; 
	/**
	 * Passed to init() as text, together with pointer.
	 */
	private String showPointer="true"; 
	/**
	 * Only the exact text "true" makes values split into a circle count and a progress; see
	 * setValue.
	 */
	private String multi="false"; 
	public ProgressView(Context context) {
		super(context);
		view=new ProgressBar(context);
		view.setId(BaseView.id_2);
	}
	
	
	@Override
	public void setEnable(String enable, boolean tmp) {
		super.setEnable(enable, tmp);
		// Only the exact text "true" enables the bar and any other text disables it; a null enable
		// throws on equals.
		if(enable.equals("true")){
    		((ProgressBar)view).setEnabled(true);
    	}else{
    		((ProgressBar)view).setEnabled(false);
    	}
	}
	
	/**
	 * Turns operation on and routes the bar's three touch callbacks to listeners by type: start
	 * goes to "down", progress change to "move" and stop to "up". Each matching listener's
	 * condition runs in list order, and none run when listeners is null.
	 */
	@Override
	public void setEventListener() {
		((ProgressBar)view).setOpera(true);
		((ProgressBar)view).setOnProgressChangeListener(new ProgressBar.OnProgressChangeListener() {
			@Override
			public void onStopTrackingTouch(ProgressBar seekBar) {
				if(listeners!=null){
					for(Listener listener:listeners){
						if(listener.getType().equals("up")){
							ActionUtil.performAction(xmlContainer, listener.getCondition());
						}
					}
				}
			}
			
			@Override
			public void onStartTrackingTouch(ProgressBar seekBar){
				if(listeners!=null){
					for(Listener listener:listeners){
						if(listener.getType().equals("down")){
							ActionUtil.performAction(xmlContainer, listener.getCondition());
						}
					}
				}
			}
			
			@Override
			public void onProgressChanged(ProgressBar seekBar,int progress, boolean fromUser){
				if(listeners!=null){
					for(Listener listener:listeners){
						if(listener.getType().equals("move")){
							ActionUtil.performAction(xmlContainer, listener.getCondition());
						}
					}
				}
			}		
		});
		
	}

	/**
	 * With tmp true the image is applied without being stored in bkImg. The text "null" clears the
	 * background, text starting with "#" is handed to the bar as a colour, and anything else is
	 * loaded as an image.
	 */
	@Override
	public void setBkImg(String bkImg, boolean tmp) {
		if(!tmp){
			this.bkImg=bkImg;
		}
		if(bkImg.equals("null")){
			Util.setBackgroundCompatible(view, null);
		}else if(bkImg.startsWith("#")){
			((ProgressBar)view).setBkImg(bkImg);
		}else{
			Util.setBackgroundCompatible(view, loadImg(bkImg));
		}
	}
	
	@Override
	public void setValue(String value, boolean tmp) {
		super.setValue(value, tmp);	
		ProgressBar progressBar=((ProgressBar)view);
		// The value is parsed as a double and truncated, so "37.9" becomes 37; non-numeric text
		// throws NumberFormatException.
		int val =(int) Double.parseDouble(value);
		if(multi.equals("true")){
			int i=(int) val;
			// Example with max 100 and value 250: the circle count is 250/100 = 2 and the progress
			// is 250%100 = 50.
			progressBar.setCircleNum(i/progressBar.getMax());
			progressBar.setProgress(i%progressBar.getMax());
		}else{
			progressBar.setProgress(val);
		}
	}
	
	/**
	 * Same conversion as setValue, but it reads the stored value field; it is used when the range
	 * changes or the bar is shown.
	 */
	private void applyValue(ProgressBar progressBar) {
		int val =(int) Double.parseDouble(value);
		if(multi.equals("true")){
			progressBar.setCircleNum(val/progressBar.getMax());
			progressBar.setProgress(val%progressBar.getMax());
		}else{
			progressBar.setProgress(val);
		}
	}
	
	@Override
	public String getValue() {
		ProgressBar bar=(ProgressBar)view;
		if(multi.equals("true")){
			// Inverse of the multi split: progress 50 with 2 circles and max 100 gives 50 + 2*100
			// = 250.
			return String.valueOf(bar.getProgress()+bar.getCircleNum()*bar.getMax());
		}else{
			return String.valueOf(((ProgressBar)view).getProgress());
		}
	}
	
	@Override
	public void setMin(String min, boolean tmp) {
		super.setMin(min, tmp);
		
		ProgressBar progressBar=((ProgressBar)view);
		progressBar.setMin(Integer.parseInt(min));
		if(value!=null){
			// Progress is set again after the range changes so it is placed against the new
			// bounds; the value is parsed as in setValue.
			applyValue(progressBar);
		}
	}
	
	@Override
	public void setMax(String max, boolean tmp) {
		super.setMax(max, tmp);	
		
		ProgressBar progressBar=((ProgressBar)view);
		progressBar.setMax(Integer.parseInt(max));
		// The value is re-applied because the multi split divides by max, so a new max changes
		// both the circle count and the remainder.
		if(value!=null){
			applyValue(progressBar);
		}
	}
	
	public void setShowPointer(boolean b){
		ProgressBar progressBar=((ProgressBar)view);
		progressBar.setShowPointer(b);
		
	}
	
	@Override
	public void show() {
		super.show();
		ProgressBar progressBar=((ProgressBar)view);
		progressBar.setDeviceId(xmlContainer.getDeviceId());
		// init runs first, and the mode, angles, range and value below are applied to the
		// initialised bar.
		progressBar.init(Util.getRound(w), Util.getRound(h), Util.getRound(stroke),pointer,showPointer);	
		// A null opera leaves operation off; setEventListener turns it on, so whichever of the two
		// runs last decides the mode.
		if(opera!=null){
			if(opera.equals("false")){
				progressBar.setOpera(false);
			}else{
				progressBar.setOpera(true);
			}
		}else{
			progressBar.setOpera(false);
		}
		if(startAngle!=null){
			progressBar.setStartAngle(Integer.parseInt(startAngle));
		}
		if(endAngle!=null){
			progressBar.setEndAngle(Integer.parseInt(endAngle));
		}
		
		if(min!=null){
			progressBar.setMin(Integer.parseInt(min));
		}
		if(max!=null){
			progressBar.setMax(Integer.parseInt(max));
		}
		if(value!=null){
			applyValue(progressBar);
			// Records the shown value as the operation value.
			operaValue=value;
		}
	}
}
