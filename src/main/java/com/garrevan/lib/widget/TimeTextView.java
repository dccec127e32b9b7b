/*
 * Shows a count of seconds as a formatted time in a MyTextView. setText, setValue and show all
 * route the text through getTimeString, and show first evaluates it against xmlContainer.
 * getTimeString splits the number into hours, minutes and seconds, zero-pads them when fill is
 * "true", and optionally drops zero parts when filter is "true". It then puts them into the
 * format's h, m and s placeholders and wraps the result in the evaluated prefix and suffix.
 */
package com.garrevan.lib.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.garrevan.lib.service.I18nManager;
import com.garrevan.lib.util.Log;
import com.garrevan.lib.util.ParserUtil;
import com.garrevan.lib.util.Util;
import com.garrevan.lib.widget.custom.MyTextView;

/**
 * 时间文本
 */
public class TimeTextView extends BaseView {
	private String fontFace;
	private String prefix;
	private String suffix;
    /**
     * The first h, m and s in the format are placeholders. A format that starts with "@" is a key
     * looked up through I18nManager.
     */
    private String format = "h:m:s";//21:23:08
    /**
     * When "true", any part below 10 gets a leading zero.
     */
    private String fill = "true";
    /**
     * When "true", the parts of the format whose value is zero are cut out before the values are
     * filled in.
     */
    private String filter = "false";
    
    public TimeTextView(Context context) {
        super(context);
        view = new MyTextView(context, null);
		view.setId(id);
    }

    @Override
    public View updateView(View view){
        return super.updateView(view==null?new android.widget.TextView(context):view);
    }

    public void setText(String text, boolean link) {
        // The raw text is converted without being evaluated as an expression, unlike in show.
        super.setText(text, link);
        ((android.widget.TextView)view).setText(getTimeString(text));
    }
    
    @Override
    public void setValue(String value, boolean link) {
        super.setValue(value, link);

        // An empty value leaves the current display unchanged.
        if(!TextUtils.isEmpty(value))
            ((android.widget.TextView)view).setText(getTimeString(value));
    }
    
    @Override
    public void show() {
        super.show();
        
        android.widget.TextView view = (android.widget.TextView)this.view;
        if(text!=null){
            String temp = text;
            view.setText(getTimeString(ParserUtil.calcExpress(xmlContainer, temp,0,null)));
        }
        
        if(size != -100000)
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        
        // Unlike TextView, the color is not checked for a leading "#" before Color.parseColor.
        if(color!=null)
            view.setTextColor(Color.parseColor(color));
        
        if(style!=null){
            TextPaint tp = view.getPaint();
            if(style.equals("bold"))
                tp.setFakeBoldText(true);
        }
        
        if(fontFace != null){
        	Typeface tf=Typeface.createFromAsset(context.getAssets(),"fonts/"+fontFace);
        	view.setTypeface(tf);
        }
        
     // 居中,居右,居左,居上,居下
		if (gravity != null) {
			int _gravity = 0;
			if (gravity.replace("hcenter", "").replace("vcenter", "").contains("center")) {
				_gravity = _gravity | Gravity.CENTER;
			}
			if (gravity.contains("hcenter")) {
				_gravity = _gravity | Gravity.CENTER_HORIZONTAL;
			}
			if (gravity.contains("vcenter")) {
				_gravity = _gravity | Gravity.CENTER_VERTICAL;
			}
			if (gravity.contains("bottom")) {
				_gravity = _gravity | Gravity.BOTTOM;
			}
			if (gravity.contains("top")) {
				_gravity = _gravity | Gravity.TOP;
			}
			if (gravity.contains("left")) {
				_gravity = _gravity | Gravity.LEFT;
			}
			if (gravity.contains("right")) {
				_gravity = _gravity | Gravity.RIGHT;
			}
			view.setGravity(_gravity);
		}
    }
    
    private String getTimeString(String showText){
    	
		// Null or empty input gives an empty string.
		if (TextUtils.isEmpty(showText)) {
			showText = "";
		}
		else {
			// Negative values that pass Util.isDigit are clamped to "0" before conversion.
			if (Util.isDigit(showText)) {
				double va = Double.parseDouble(showText);
				if (va < 0) {
					showText = "0";
				}
			}
			// Text that fails Util.isNumeric is returned unchanged, without the prefix or suffix.
			if (!Util.isNumeric(showText)) {
				showText = showText;
			}
			else {
				// The numeric text is read as whole seconds. For example, 3725 gives hours "01",
				// minutes "02" and seconds "05", so "h:m:s" becomes "01:02:05".
				int aa = Integer.parseInt(showText);
				String h = getHour(aa);
				String m = getMinute(aa);
				String s = getSecond(aa);
				
				String formatString = format;
				
				 if(formatString.startsWith("@")){
					 String key = formatString;
					 formatString = I18nManager.getString(xmlContainer.getDeviceId(), key);
				 }
					 
				// 去掉值为0的时、分、秒部分
				if (Boolean.parseBoolean(filter)) {
					// Zero hours drop everything before the first "m", so 125 seconds with "h:m:s"
					// becomes "m:s" and shows "02:05".
					if (0 == Integer.parseInt(h)) {// 0:21:08
						if(formatString.contains("h")){
						String temp = formatString.substring(formatString.indexOf("m"));
						formatString = temp;
					}
					}
					// Zero minutes keep the text before "m" and from "s" onward, so 3605 seconds
					// with "h:m:s" becomes "h:s" and shows "01:05".
					if (0 == Integer.parseInt(m)) {// h 8
						String hh = "";
						String ss = "";
						if (formatString.contains("m")) {
							if (formatString.contains("h"))
								hh = formatString.substring(0,
										formatString.indexOf("m"));
							if (formatString.contains("s"))
								ss = formatString.substring(formatString
										.indexOf("s"));
							formatString = hh + ss;
						}
					}
					// Zero seconds cut the format at the first "s".
					if (0 == Integer.parseInt(s)) {// 0:21
						if(formatString.contains("s")){
						String temp3 = formatString.substring(0,
								formatString.indexOf("s"));
						formatString = temp3;
					}
				}
				}
				if ((null == formatString || null == h || null == m || null == s)) {
					Log.e("zsf", "数据异常");
					showText = "";
				} else {
					// Each replaceFirst swaps only the first remaining occurrence, in the order h,
					// m, s; the values are digits, so later swaps cannot hit them.
					showText = formatString.replaceFirst("h", h)
							.replaceFirst("m", m).replaceFirst("s", s);
					
					// The prefix and suffix are evaluated against xmlContainer on every
					// conversion.
					if(prefix != null){
						showText = ParserUtil.calcExpress(xmlContainer, prefix,0,null) + showText;
					}
					if(suffix != null){
						showText = showText + ParserUtil.calcExpress(xmlContainer, suffix,0,null);
					}
				}
			}

		}
		return showText;
	}
	
	private String getHour(int time){
		// Hours are not wrapped at 24, so 90000 seconds gives "25".
		int aa = time/(60*60);
		if (aa < 10 && Boolean.parseBoolean(fill)) {
			return "0"+aa;
		}
		return aa+"";
	}
	private String getMinute(int time){
		// The remainder after whole hours, divided by 60, gives minutes; for example, 3725 % 3600
		// = 125, and 125 / 60 = 2.
		int aa = time%(60*60);
		int bb = aa/60;
		if (bb < 10 && Boolean.parseBoolean(fill)) {
			return "0"+bb;
		}
		return bb+"";
	}
	private String getSecond(int time){
		int aa = time%(60*60);
		// The remainder mod 60 gives seconds; for example, 125 % 60 = 5.
		int bb = aa%60;
		if (bb < 10 && Boolean.parseBoolean(fill)) {
			return "0"+bb;
		}
		return bb+"";
	}
	public String getPrefix() {
		return prefix;
	}
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	public String getSuffix() {
		return suffix;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
}
