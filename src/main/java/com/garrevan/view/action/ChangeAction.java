/*
 * Applies one configured change to a widget, or to a device field named by target, using the
 * action's string attributes. A target starting with a digit is first looked up as a DvidInfo; if
 * one is found, its value is written to the device and perform stops there. Otherwise the view is
 * looked up once and cached in targetView. Attributes are then applied in a fixed order: generic
 * setters, setters picked by the view's concrete type, colour, size, style, images, RGB background
 * and position. Most values go through getRealValue with decimal and round, and a null result
 * returns false while earlier changes stay applied.
 */
package com.garrevan.view.action;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.domain.DvidInfo;
import com.garrevan.view.widget.BaseView;
import com.garrevan.view.widget.CircleBarView;
import com.garrevan.view.widget.CircleWaveView;
import com.garrevan.view.widget.CommonDialogView;
import com.garrevan.view.widget.GradientView;
import com.garrevan.view.widget.ImageView;
import com.garrevan.view.widget.ListView;
import com.garrevan.view.widget.NumberScrollerView;
import com.garrevan.view.widget.NumberView;
import com.garrevan.view.widget.SeekbarView;
import com.garrevan.view.widget.TimeTextView;
import com.garrevan.view.widget.WaterWaveView;

import java.util.Arrays;

public class ChangeAction extends BaseAction {
	private static final String TAG = ChangeAction.class.getSimpleName();
	private String target = null;// 目标widget id
	/**
	 * Filled by the first successful findView and reused on later calls without a new lookup. It
	 * is protected so subclasses such as ChartChangeAction can cast it after super.perform returns
	 * true.
	 */
	protected BaseView targetView = null;// 目标widget
	private String enable = null;// 是否启用
	private String visiable = null;// 是否可显
	private String text = null;// 文本
	/**
	 * Together with round, passed to every getRealValue call below; the defaults are "0" and
	 * "down".
	 */
	protected String decimal = "0";// 精度
	protected String round = "down";// 舍入方式
	private String img = null;// 前景图片
	private String bkImg = null;// 背景图片
	protected String bkRGB = null;// 背景色 RGB
	private String color = null;// 颜色
	private String size = null;// 大小
	private String style = null;// 样式
	private String min = null;// 最小值
	private String max = null;// 最大值
	private String step = null;// 步进值
	private String x = null;// 横坐标
	private String y = null;// 纵坐标
	/**
	 * upImg and downImg are only set from a comma-separated bkImg value. They keep their values
	 * between calls, so the pressed-state background is rebuilt on each later perform.
	 */
	private String upImg = null;
	private String downImg = null;
	private String showTag = null;
	private String pointer = null;
	private String showProgress;
	private String onColor;
	private String pupple;
	private String puppleNum;
	private String speed;
	private String borderColor;
	
	private String isPointerVisible;
	private String isEnlarge;
	private String focusColor;
	
    protected String data;
    
    private String mark;
    private String prefix;
    private String suffix;
    private String moveMin;
    private String moveMax;
    private String tag;
    
    private String colors;
    
    protected String url;
    		
    private String enableConfirm;
    		
    private String reset;

	@Override
	public boolean perform(XmlContainer xml, Context context, Object... args) {
		// An empty or null target, or a missing container, changes nothing and reports failure.
		if (TextUtils.isEmpty(target) || xml == null) {
			return false;
		}

		// 无属性部件
		if (Character.isDigit(target.charAt(0))) {
			// A target with no DvidInfo entry falls through to the view lookup below, even though
			// it starts with a digit.
			DvidInfo di = xml.getDvidInfo(target);
			if (di != null) {
				Device d = xml.getDevice();
				if (d != null) {
					// The resolved value goes to both the device status and the DvidInfo. A
					// missing device skips both writes, but the method still returns true.
					String tmpValue = getRealValue(xml, value, decimal, round,
							args);
					d.updateStatus(target, tmpValue);
					di.setValue(tmpValue);
				}
				return true;
			}
		}

		// 有属性部件
		if (targetView == null) {
			targetView = xml.findView(target);
		}

		// 目标部件找不到
		if (targetView == null) {
			return false;
		}

		// 更新部件属性
		boolean refreshView = "false".equals("true") ? true : false;
		if (enable != null) {
			targetView.setEnable(enable, refreshView);
		}
		if (visiable != null) {
			String vv = getRealValue(xml, visiable, decimal, round, args);
			targetView.setVisiable(vv, refreshView);
		}
		if (min != null) {
			String tmp = getRealValue(xml, min, decimal, round, args);
			// Returning here leaves enable and visiable already applied; the same holds for each
			// later early return.
			if (tmp == null) {
				return false;
			}
			targetView.setMin(tmp, refreshView);
		}
		if (max != null) {
			String tmp = getRealValue(xml, max, decimal, round, args);
			if (tmp == null) {
				return false;
			}
			targetView.setMax(tmp, refreshView);
		}
		if (step != null) {
			String tmp = getRealValue(xml, step, decimal, round, args);
			if (tmp == null) {
				return false;
			}
			targetView.setStep(tmp, refreshView);
		}

		if (targetView instanceof NumberView) { 
            NumberView nv = (NumberView)targetView;  
            // A NumberView is refreshed once after all three range setters have run, and only if
            // at least one of them was configured.
            if (max != null || min != null || step != null)   
                nv.refresh();  
		}
		
		if (value != null) {
			String tmp = getRealValue(xml, value, decimal, round, args);
			if (tmp == null) {
				return false;
			}
			targetView.setValue(tmp, refreshView);
		}
		if (text != null) {
			String tmp = getRealValue(xml, text, decimal, round, args);
			if (tmp == null) {
				return false;
			}
			if (targetView instanceof TimeTextView){
				if(prefix != null){
					((TimeTextView) targetView).setPrefix(prefix);
				}
				
				if(suffix != null){
					((TimeTextView) targetView).setSuffix(suffix);
				}
			}
			targetView.setText(tmp, refreshView);
		}
		
		if(targetView instanceof SeekbarView){
			SeekbarView seek = (SeekbarView)targetView;
			if (showTag != null) {
				seek.setShowTag(showTag, refreshView);
			}
			if (pointer != null) {
				seek.setPointer(pointer, refreshView);
			}
			if(tag != null){
				String tmp = getRealValue(xml, tag, decimal, round, args);
				if (tmp == null) {
					return false;
				}
				// A tag that resolves to null aborts with false before moveMax and moveMin are
				// applied.
				seek.setTag(tmp);
			}
			if(moveMax != null){
				seek.setMoveMax(getRealValue(xml, moveMax, decimal, round, args));
			}
			if(moveMin != null){
				seek.setMoveMin(getRealValue(xml, moveMin, decimal, round, args));
			}
			
			//更新刻度值
			if (mark != null || tag != null) {
				seek.refresh();  
			}
			
		}
		
		if(targetView instanceof CircleBarView){
			CircleBarView circleBar = (CircleBarView)targetView;
			if (showProgress != null) {
				circleBar.setShowProgress(showProgress, refreshView);
			}
			if (onColor != null) {
				circleBar.setOnColor(onColor, refreshView);
			}
		}
		
		if(targetView instanceof GradientView){
			GradientView grad = (GradientView)targetView;
			if (colors != null) {
				// Unlike the generic setters, these calls pass true as the refresh flag. The value
				// is resolved a second time here even though the generic setValue already received
				// it.
				grad.setColors(colors, true);
			}
			if (value != null) {
				grad.setValue(getRealValue(xml, value, decimal, round, args), true);
			}
			if (reset != null) {
				grad.setReset(reset);
			}
		}
		
		if(targetView instanceof NumberScrollerView){
			NumberScrollerView nums = (NumberScrollerView)targetView;
			if (isPointerVisible != null) {
				nums.setPointerVisible(isPointerVisible, refreshView);
			}
			if (isEnlarge != null) {
				nums.setEnlarge(isEnlarge, refreshView);
			}
			if (focusColor != null) {
				nums.setFocusColor(focusColor, refreshView);
			}
		}
		
		if(targetView instanceof ListView){
			ListView list = (ListView)targetView;
			if (data != null) {
				list.setData(data, refreshView);
			}
		}
		
		if(targetView instanceof WaterWaveView){
			WaterWaveView wave = (WaterWaveView)targetView;
			if (puppleNum != null) {
				wave.setPuppleNum(puppleNum, refreshView);
			}
			if (pupple != null) {
				wave.setPupple(pupple, refreshView);
			}
		}
		
		if(targetView instanceof CircleWaveView){
			CircleWaveView circle = (CircleWaveView)targetView;
			if (speed != null) {
				circle.setSpeed(speed, refreshView);
			}
			if (borderColor != null) {
				circle.setBorderColor(borderColor, refreshView);
			}
		}
		
		if(targetView instanceof CommonDialogView){
			CommonDialogView common = (CommonDialogView)targetView;
			if (enableConfirm != null) {
				// Any string other than "true" (ignoring case) disables confirmation, because
				// Boolean.parseBoolean returns false for it.
				common.enableConfirm(Boolean.parseBoolean(enableConfirm));
			}
		}

		
		if(targetView instanceof ImageView){
			if (url != null) {
				ImageView loadimg = (ImageView)targetView;
				loadimg.setUrl(url);
			}
		}
		
		// A colour is applied only in "#" form; any other value is ignored without an error.
		// Grouped views take it through setGroupColor instead of setColor.
		if (color != null && color.startsWith("#")) {
			if (targetView.inGroup()) {
				targetView.setGroupColor(color, refreshView);
			} else {
				targetView.setColor(color, refreshView);
			}
		}
		if (size != null) {
			targetView.setSize(size, refreshView);
		}
		if (style != null) {
			targetView.setStyle(style, refreshView);
		}
		if (img != null) {
			String tmp = getRealValue(xml, img, decimal, round, args);
			if (tmp == null) {
				return false;
			}
			targetView.setImg(tmp, refreshView);
		}
		if (bkImg != null) {
			String tmp = getRealValue(xml, bkImg, decimal, round, args);
			if (tmp == null) {
				return false;
			} else {
				// A comma after the first character splits the value into a normal and a pressed
				// image. For example, "a.png,b.png" gives upImg "a.png" and downImg "b.png". A
				// value starting with a comma has pos 0 and is used whole as a single background.
				int pos = tmp.indexOf(",");
				if (pos > 0) {
					String[] ss = tmp.split(",");
					upImg = ss[0];
					downImg = ss[1];
				} else {
					if (targetView.inGroup()) {
						targetView.setGroupBkImg(tmp, refreshView);
					} else {
						targetView.setBkImg(tmp, refreshView);
					}
				}
			}
		}
		if (upImg != null && downImg != null) {
			StateListDrawable drawable = new StateListDrawable();
			Drawable up, down;
			// Each half is either a "#" colour parsed by Color.parseColor or an image name loaded
			// from the device's cache.
			if (upImg.startsWith("#")) {
				up = new ColorDrawable(Color.parseColor(upImg));
			} else {
				up = FileUtil.loadImgFromCache(xml.getDevice(), upImg);
			}
			if (downImg.startsWith("#")) {
				down = new ColorDrawable(Color.parseColor(downImg));
			} else {
				down = FileUtil.loadImgFromCache(xml.getDevice(), downImg);
			}
			// StateListDrawable uses the first state set that matches. The pressed entry must come
			// before the empty set, which matches every state; in the reverse order the pressed
			// image would never show.
			drawable.addState(new int[] { android.R.attr.state_pressed }, down);
			drawable.addState(new int[] {}, up);
			Util.setBackgroundCompatible(targetView.getView(), drawable);
		}

		if (bkRGB != null) {
			// Expects three space-separated parts, e.g. "255 128 0". Each part is resolved
			// separately, without the trailing args.
			String[] tmp = bkRGB.split(" ");
			if (tmp.length != 3) {
				Log.e(TAG, "wrong rgb color set");
				// A malformed RGB value is only logged. perform still returns true, but x and y
				// are not applied.
				return true;
			}
			String r = getRealValue(xml, tmp[0], decimal, round);
			String g = getRealValue(xml, tmp[1], decimal, round);
			String b = getRealValue(xml, tmp[2], decimal, round);
			if (!Util.isNumeric(r) || !Util.isNumeric(g) || !Util.isNumeric(b)) {
				Log.e(TAG, "wrong rgb color set:" + Arrays.toString(tmp));
				return true;
			}
			// Fractional parts are cut off by the int cast, so "12.7" becomes 12.
			int cr = (int) (Double.parseDouble(r));
			int cg = (int) (Double.parseDouble(g));
			int cb = (int) (Double.parseDouble(b));
			targetView.setBkRGBColor(cr, cg, cb);
		}
		// Position values are passed through as written, without getRealValue.
		if (x != null) {
			targetView.setX(x);
		}
		if (y != null) {
			targetView.setY(y);
		}
		return true;
	}
}
