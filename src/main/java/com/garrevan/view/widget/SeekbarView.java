/*
 * Wraps a custom Seekbar so that string attributes can drive it: colors, range, step, thumb, tag,
 * mark images and sizes, and touch enablement. Most setters store the raw string and push it to
 * the bar at once. show() replays every stored attribute onto the bar after the base class has
 * run, and then calls refreshView. The listener bridge copies the bar's progress into operaValue
 * before it runs the matching actions, so getValue returns the live position to those actions.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Util;
import com.garrevan.view.custom.Seekbar;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.util.ActionUtil;

/***
 * SeekbarView layout组件布局
 * 
 */
public class SeekbarView extends BaseView {
	/**
	 * Raw attribute strings kept until show() replays them. Sizes go through
	 * xmlContainer.scaleSize, and images go through loadImg.
	 */
	private String progressHeight;
	private String mode;
	private String showTag;
	private String tag;
	private String pointer;
	private String pointerWidth;
	private String pointerHeight;
	private String tagImg;
	private String tagWidth;
	private String tagHeight;
	private String mark;
	private String markWidth;
	private String markHeight;
	private String showColor;
	
	/**
	 * Optional drag limits. When one is not numeric, show() falls back to max or min.
	 */
	private String moveMax; 
	private String moveMin;
	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public SeekbarView(Context context) {
		super(context);
		view = new Seekbar(context);
		view.setId(viewIdCounter);
		// Defaults the step to one unit, so show() always has a step to parse even when none is
		// configured.
		step = "1";
		((Seekbar) view).refreshView();

	}

	/**
	 * @param value
	 *            值
	 * @param root 是否是模块根属性
	 */
	public void setValue(String value,boolean root) {
		// Non-digit input is dropped before the base class sees it, so the stored value and the
		// bar's progress never disagree.
		if (!Util.isDigit(value)) {
			return;
		}
		super.setValue(value,root);
		boolean isNumeric = Util.isDigit(value);
		if (isNumeric) {
			((Seekbar) view).setProgress(Float.parseFloat(value));
		}
	}

	public String getValue() {
		return operaValue;
	}

	@Override
	public void setEnable(String enable,boolean root) {
		super.setEnable(enable, root);
		// Only the exact strings "true" and "false" change touchability. Any other value is stored
		// by the base class but leaves the bar as it is.
		if (!TextUtils.isEmpty(enable)) {
			if ("true".equals(enable)) {
				((Seekbar) view).setTouchable(true);
			} else if ("false".equals(enable)) {
				((Seekbar) view).setTouchable(false);
			}
		}
	}

	/***
	 * 设置是否显示标签
	 * 
	 * @param showTag
	 *            是否显示
	 * @param root 是否是模块根属性
	 */
	public void setShowTag(String showTag,boolean root) {
		// A root (module-level) value is applied to the bar but not stored here, so a later show()
		// will not replay it.
		if(!root){
			this.showTag = showTag;
		}
		if (!TextUtils.isEmpty(showTag)) {
			if ("true".equals(showTag)) {
				((Seekbar) view).setShowTag(true);
			} else if ("false".equals(showTag)) {
				((Seekbar) view).setShowTag(false);
			}
			((Seekbar) view).refreshView();
		}
	}

	/**
	 * 设置指针
	 * 
	 * @param pointer
	 *            图片名称
	 * @param root 是否是模块根属性
	 */
	public void setPointer(String pointer,boolean root) {
		// As with showTag, a root pointer is drawn now but is not kept for show() to replay.
		if(!root){
			this.pointer = pointer;
		}
		if (!TextUtils.isEmpty(pointer)) {
			((Seekbar) view).setThumbImg(loadImg(pointer));
			((Seekbar) view).refreshView();
		}
	}

	/**
	 * 设置背景图
	 * 
	 * @param bkImg
	 *            图片名称
	 * @param root 是否是模块根属性
	 */
	public void setBkImg(String bkImg,boolean root) {
		// Applied straight to the bar's track. This method does not assign the bkImg field that
		// show() reads. One color such as "#FF0000" becomes the pair {red, red}, and
		// "#F00000,#00F000,#0000F0" becomes a three-stop array. A color string that cannot be
		// parsed makes Color.parseColor throw.
		if (!TextUtils.isEmpty(bkImg)) {
			String[] ss = bkImg.split(",");
			if(ss.length == 1){
				int[] colors = new int[]{Color.parseColor(ss[0]),Color.parseColor(ss[0])};
				((Seekbar) view).setBottomColor(colors);
			} else if(ss.length >= 2){
				int[] colors = new int[ss.length];
				for(int i=0; i<ss.length;i++){
					colors[i] = Color.parseColor(ss[i]);
				}
				((Seekbar) view).setBottomColor(colors);
			}
			((Seekbar) view).refreshView();
		}
	}
	
	 public void setColor(String color,boolean root){
		 // Base class stores the color first, so show() can reapply it from color.
		 super.setColor(color, root);
		 // Same comma-split rule as setBkImg, but the colors go to the filled progress part of the
		 // bar.
		 if (!TextUtils.isEmpty(color)) {
			 String[] ss = color.split(",");
				if(ss.length == 1){
					int[] colors = new int[]{Color.parseColor(ss[0]),Color.parseColor(ss[0])};
					((Seekbar) view).setProgressColor(colors);
				} else if(ss.length >= 2){
					int[] colors = new int[ss.length];
					for(int i=0; i<ss.length;i++){
						colors[i] = Color.parseColor(ss[i]);
					}
					((Seekbar) view).setProgressColor(colors);
				}
				((Seekbar) view).refreshView();
			}
	 }
	

	@Override
	public void setMin(String min, boolean root) {
		// The bar is set first. If parsing throws, super.setMin is skipped, so for "abc" the base
		// min keeps its previous value.
		try {
			if (!TextUtils.isEmpty(min)) {
				((Seekbar) view).setMinData(Float.parseFloat(min));
			}
			super.setMin(min, root);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setMax(String max, boolean root) {
		// Same ordering as setMin: an unparseable max leaves both the bar and the base max
		// unchanged.
		try {
			if (!TextUtils.isEmpty(max)) {
				((Seekbar) view).setMaxData(Float.parseFloat(max));
			}
			super.setMax(max, root);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setStep(String step, boolean root) {
		super.setStep(step, root);
		// The step is parsed as an int, so a value such as "0.5" throws NumberFormatException
		// here.
		if (!TextUtils.isEmpty(step)) {
			((Seekbar) view).setStep(Integer.parseInt(step));
		}
	}

	@Override
	public void setEventListener() {
		((Seekbar) view).setOnLinearProgressChangeListener(new Seekbar.OnLinearProgressChangeListener() {

			// Releasing the thumb runs only "up" listeners.
			@Override
			public void onStopTrackingTouch(Seekbar seekbar, int progress) {
				if(listeners == null){
					return;
				}
				for (Listener listener : listeners) {
					if (listener.getType().equals("up")) {
						operaValue = String.valueOf(seekbar.getProgress());
						ActionUtil.performAction(xmlContainer, listener.getCondition());
					}
				}

			}

			@Override
			public void onStartTrackingTouch(Seekbar seekbar, int progress) {
				if(listeners == null){
					return;
				}
				for (Listener listener : listeners) {
					if (listener.getType().equals("move")) {
						operaValue = String.valueOf(seekbar.getProgress());
						ActionUtil.performAction(xmlContainer, listener.getCondition());
					}
				}

			}

			@Override
			public void onProgressChanged(Seekbar seekbar, int progress) {
				if(listeners == null){
					return;
				}
				for (Listener listener : listeners) {
					if (listener.getType().equals("move")
							|| listener.getType().equals("change")) {
						operaValue = String.valueOf(seekbar.getProgress());
						ActionUtil.performAction(xmlContainer, listener.getCondition());
					}
				}

			}
		});

	}

	/**
	 * 显示方法
	 */
	public void show() {
		
		////////////基类优先/////////////
		String color1 = this.bkImg;
		// The base show() runs with bkImg cleared, and the value is restored right after, so the
		// colors here go to the bar's track instead of being handled by the base class.
		bkImg = null;
		super.show();//先调用基类
		this.bkImg = color1;
		
		Seekbar bar = (Seekbar) view;
		if (!TextUtils.isEmpty(bkImg)) {
			String[] ss = bkImg.split(",");
			if(ss.length == 1){
				int[] colors = new int[]{Color.parseColor(ss[0]),Color.parseColor(ss[0])};
				bar.setBottomColor(colors);
			} else if(ss.length >= 2){
				int[] colors = new int[ss.length];
				for(int i=0; i<ss.length;i++){
					colors[i] = Color.parseColor(ss[i]);
				}
				bar.setBottomColor(colors);
			}
		}
		
		if (!TextUtils.isEmpty(color)) {
			String[] ss = color.split(",");
			if(ss.length == 1){
				int[] colors = new int[]{Color.parseColor(ss[0]),Color.parseColor(ss[0])};
				bar.setProgressColor(colors);
			} else if(ss.length >= 2){
				int[] colors = new int[ss.length];
				for(int i=0; i<ss.length;i++){
					colors[i] = Color.parseColor(ss[i]);
				}
				bar.setProgressColor(colors);
			}
		}
		if(!TextUtils.isEmpty(showColor)){
			bar.setShowProgress(Boolean.parseBoolean(showColor));
		}
		// Max is applied before min and step, all inside one try. A bad max therefore also skips
		// min and step.
		try{
		if (!TextUtils.isEmpty(max)) {
			bar.setMaxData(Float.parseFloat(max));
		}
		if (!TextUtils.isEmpty(min)) {
			bar.setMinData(Float.parseFloat(min));
		}
		if (!TextUtils.isEmpty(step)) {
			bar.setStep(Integer.parseInt(step));
		}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(pointer)) {
			bar.setThumbImg(loadImg(pointer));
		}
		if (!TextUtils.isEmpty(pointerWidth)) {
			bar.setmThumbWidth(xmlContainer.scaleSize(pointerWidth));
		}
		if (!TextUtils.isEmpty(pointerHeight)) {
			bar.setmThumbHeight(xmlContainer.scaleSize(pointerHeight));
		}
		if (!TextUtils.isEmpty(tagImg)) {
			bar.setTagImg(loadImg(tagImg));
		}
		if (!TextUtils.isEmpty(tagWidth)) {
			bar.setTagWidth(xmlContainer.scaleSize(tagWidth));
		}
		if (!TextUtils.isEmpty(tagHeight)) {
			bar.setTagHeight(xmlContainer.scaleSize(tagHeight));
		}
		// With "a,b" the mark uses images a and b. With a single name the whole string is loaded
		// as the first image and the second is null.
		if(mark != null){
			String[] ss = mark.split(",");
			if(ss.length == 1){
				bar.setMark(FileUtil.loadImgFromCache(xmlContainer.getDevice(), mark), null);
			} else if(ss.length >= 2){
				bar.setMark(FileUtil.loadImgFromCache(xmlContainer.getDevice(), ss[0]), FileUtil.loadImgFromCache(xmlContainer.getDevice(), ss[1]));
			}
			
		}
		// A missing width or height resets the mark size to 0 rather than keeping an earlier size.
		if(markWidth == null){
			bar.setMarkWidth(0);
		}else{
			bar.setMarkWidth((int)xmlContainer.scaleSize(markWidth));
		}
		if(markHeight == null){
			bar.setMarkHeight(0);
		}else{
			bar.setMarkHeight((int)xmlContainer.scaleSize(markHeight));
		}
		if(!TextUtils.isEmpty(progressHeight)){
			bar.setmProgressHeight(xmlContainer.scaleSize(progressHeight));
		}
		// Mode and value share one try, so an unparseable mode also leaves the progress unset. The
		// value is set after range and step, so it is placed within the range just applied.
		try {
			if (!TextUtils.isEmpty(mode)) {
				bar.setMode(Integer.parseInt(mode));
			}
			if (!TextUtils.isEmpty(value)) {
				bar.setProgress(Float.parseFloat(value));
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(showTag)) {
			if ("true".equals(showTag)) {
				bar.setShowTag(true);
			} else if ("false".equals(showTag)) {
				bar.setShowTag(false);
			}
		}
		// The tag text size is applied only when size is not -100000, the same value the item
		// checks in SpinnerView compare against.
		if(size != -100000){
			bar.setTagTextSize(Util.getRound(size));
		}
		if (!TextUtils.isEmpty(enable)) {
			if ("true".equals(enable)) {
				bar.setTouchable(true);
			} else if ("false".equals(enable)) {
				bar.setTouchable(false);
			}
		}
		if (tag != null) {
			bar.setTag(tag);
		}
		// The drag limit prefers moveMax. For example, moveMax null with max "100" gives
		// setMoveMax(100). moveMin falls back to min in the same way.
		if(Util.isNumeric(moveMax)){
			bar.setMoveMax(Integer.parseInt(moveMax));
		}else if(Util.isNumeric(max)){
			bar.setMoveMax(Integer.parseInt(max));
		}
		if(Util.isNumeric(moveMin)){
			bar.setMoveMin(Integer.parseInt(moveMin));
		}else if(Util.isNumeric(min)){
			bar.setMoveMin(Integer.parseInt(min));
		}
		// Seeds operaValue with the configured value, so getValue answers before any touch
		// happens.
		operaValue = value;
		bar.refreshView();
	}

	public void setTag(String tag) {
		this.tag = tag;
		((Seekbar) view).setTag(tag);
		((Seekbar) view).refreshView();
	}
	
	public String getMoveMax() {
		return moveMax;
	}

	public void setMoveMax(String moveMax) {
		this.moveMax = moveMax;
		// The raw string is always stored, but only a numeric value reaches the bar now. show()
		// applies the same test again.
		if(Util.isNumeric(moveMax)){
			((Seekbar) view).setMoveMax(Integer.parseInt(moveMax));
		}
	}

	public String getMoveMin() {
		return moveMin;
	}

	public void setMoveMin(String moveMin) {
		this.moveMin = moveMin;
		if(Util.isNumeric(moveMin)){
			((Seekbar) view).setMoveMin(Integer.parseInt(moveMin));
		}
	}

	public void refresh() {
		((Seekbar) view).refreshView();
	}
}
