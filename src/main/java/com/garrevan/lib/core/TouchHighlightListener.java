package com.garrevan.lib.core;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.garrevan.lib.R;

/**
 * 按下时变成高亮
 */
public class TouchHighlightListener implements View.OnTouchListener {

		private int pressColor=-1;
		private int pressResId=-1;
		private Drawable pressDrawable=null;
		
		private int releaseResId=-1;

		private boolean useColor;
		private boolean useResource;
		private boolean useDrawable;

		public TouchHighlightListener(){
			setPressResource(R.color.bg_press);
		}
		
		/**
		 * 按下时的资源id
		 * @param resId
		 */
		public void setPressResource(int resId){
			this.pressResId=resId;
			useResource=true;
		}
		
		@Override
		public boolean onTouch(View view,MotionEvent event){
			if(event.getAction()== MotionEvent.ACTION_DOWN){
				if(useColor){
					view.setBackgroundColor(pressColor);
				}else if(useResource){
					view.setBackgroundResource(pressResId);
				}else if(useDrawable){
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						view.setBackgroundDrawable(pressDrawable);
					} else {
						view.setBackground(pressDrawable);
					}
				}
			}else if(event.getAction()== MotionEvent.ACTION_UP || event.getAction()== MotionEvent.ACTION_CANCEL){
				if(releaseResId != -1) {
					view.setBackgroundResource(releaseResId);
				} else {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						view.setBackgroundDrawable(null);
					} else {
						view.setBackground(null);
					}
				}
			}
			return false;
		}
	};
