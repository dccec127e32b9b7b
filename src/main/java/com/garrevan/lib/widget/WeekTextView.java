/*
 * Renders a seven-bit day mask as text in a wrapped text view, using seven display names split
 * from the comma-separated dispValues, where entries beginning with "@" are swapped for localized
 * strings. show() resolves the names and the three captions, evaluates the stored value expression
 * and hands the result to setValue. It then applies images, text, size, color, style, font and
 * gravity. setValue turns the numeric mask into the joined names of the set days, or into a fixed
 * caption for the all-clear, all-set or workValue patterns. The size, color, style and text
 * setters record the value in the base view and apply it to the text view at once.
 */
package com.garrevan.lib.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garrevan.lib.service.I18nManager;
import com.garrevan.lib.util.Log;
import com.garrevan.lib.util.ParserUtil;
import com.garrevan.lib.util.Util;
import com.garrevan.lib.widget.custom.MyTextView;

/**
 * 一周天数显示的文本框,支持显示星期一二，或者周一二，以及一，二等，且兼容国际化
 */
public class WeekTextView extends BaseView {
	private String leftImg = null, rightImg = null, topImg = null, bottomImg = null;
	private String fontFace = null;
	/**
	 * Bit tested for each dispArray position: index 0 checks 0x20, index 5 checks 0x1 and index 6
	 * checks 0x40, so the mask's bit order differs from the display order.
	 */
	private int[] valuesArray = { 0x20, 0x10, 0x8, 0x4, 0x2, 0x1, 0x40 };
	/**
	 * Appended after every name, but only the last character is trimmed from the end of the
	 * result, so only a one-character divider leaves no trailing separator.
	 */
	private String divider = " ";
	private String dispValues;
	/**
	 * Caption shown when the bits of indices 0 to 4 are set and those of indices 5 and 6 are
	 * clear.
	 */
	private String workValue;
	/**
	 * Caption for a mask of 0; without it the text is emptied.
	 */
	private String onlyValue;
	/**
	 * Caption used when all seven bits are set.
	 */
	private String commonValue;
	private String[] dispArray;// 七天的显示名称，@xxx 会转换为国际化字符串
	/**
	 * One-based position in dispArray where the listing starts; names before it are moved to the
	 * end.
	 */
	private String firstDayOfWeek = "1";

	public WeekTextView(Context context) {
		super(context);
		// The wrapped view is a MyTextView, and every setter below casts it to TextView.
		view = new MyTextView(context, null);
		view.setId(id);
	}

	@Override
	public View updateView(View child) {
		if (child == null) {
			child = new TextView(context);
		}
		return super.updateView(child);
	}

	@Override
	public void setValue(String value, boolean isMulti) {
		if (value == null)
			return;
		if (TextUtils.isEmpty(value)) {
			// An empty value is treated as mask 0, so the onlyValue caption applies.
			value = "0";
		}
		// The value is stored in the base class before the name check, so it is kept even when no
		// text can be built.
		super.setValue(value, isMulti);
		// Names are built lazily here when setValue runs before show(); show() rebuilds them on
		// every call anyway.
		if (dispArray == null) {
			if (dispValues == null) {
				Log.e("WeekTextView", "dispValues not set");
				return;
			} else {
				dispArray = dispValues.split(",");
				if (dispArray.length != 7) {
					Log.e("WeekTextView", "dispValues set error, must set 7 strings respent name of day of week");
					return;
				}
				for (int i = 0; i < 7; i++) {
					if (dispArray[i].startsWith("@")) {
						dispArray[i] = I18nManager.getString(xmlContainer.getDeviceId(), dispArray[i]);
					}
				}
			}
		}

		StringBuffer sf1 = new StringBuffer();
		StringBuffer sf2 = new StringBuffer();
		// For a non-numeric value this method sets no text.
		if (Util.isNumeric(value)) {
			int flag = Integer.valueOf(value);
			if (flag != 0) { // 结果不全为0
				int selectType = 0;
				boolean tag = true;
				// 排在一周首日之前的日期放到末尾显示
				int start = Integer.parseInt(firstDayOfWeek) - 1;
				for (int i = 0; i < 7; i++) {

					// tag survives only if each of indices 0 to 4 is set and neither 5 nor 6 is;
					// bits outside valuesArray are not checked, so 0x3E and 0xBE both match.
					if ((i != 5 && i != 6) ) {
						if ((valuesArray[i] & flag) == 0) {
							tag = false;
						}
					} else {
						if ((valuesArray[i] & flag) > 0) {
							tag = false;
						}
						
					}

					if ((valuesArray[i] & flag) > 0) {
					    if(i >= start){
	                          sf1.append(dispArray[i]).append(divider);
	                    }else{
	                          sf2.append(dispArray[i]).append(divider);
	                    }
						selectType++;
					}
				}

				if (tag && workValue != null) {
					setText(workValue, false);
					return;
				}

				if (selectType == 7 && commonValue != null) {
					setText(commonValue, false);
					return;
				}
				String dispText;
				// Example with divider " " and start 0: mask 33 sets 0x20 (index 0) and 0x1 (index
				// 5), so sf1 is dispArray[0] + " " + dispArray[5] + " " and the trailing space is
				// cut. When sf2 has names, sf1 keeps its trailing divider as the separator between
				// the two parts.
				if(sf2.length() > 0){
				    dispText = sf1 + sf2.substring(0, sf2.length() - 1);
				}else{
				    dispText = sf1.substring(0, Math.max(sf1.length() - 1, 0));
				}

				setText(dispText, false);
			} else { // 结果全为0
				if (onlyValue != null) {
					setText(onlyValue, false);
				} else {
					setText("", false);
				}
			}
		}
	}

	@Override
	public void setText(String text, boolean isMulti) {
		// The parsed string is what both the base state and the view receive.
		String parserString = Util.getParserString(text);
		super.setText(parserString, isMulti);
		TextView textView = (TextView) view;
		textView.setText(parserString);
	}

	@Override
	public void setSize(String size, boolean isMulti) {
		super.setSize(size, isMulti);
		TextView textView = (TextView) view;
		// this.size was parsed by the base class and is applied in pixels.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.size);
	}

	@Override
	public void setColor(String color, boolean isMulti) {
		super.setColor(color, isMulti);
		TextView textView = (TextView) view;
		textView.setTextColor(Color.parseColor(color)); // 需引入#
	}

	@Override
	public void setStyle(String style, boolean isMulti) {
		super.setStyle(style, isMulti);
		TextView textView = (TextView) view;
		TextPaint tp = textView.getPaint();
		// Only "bold" is recognized, and nothing here turns fake bold off again.
		if (style.equals("bold")) {
			tp.setFakeBoldText(true);
		}
	}

	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		TextView textView = (TextView) (this.view);
		textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}

	@Override
	public void show() {
		super.show();
		TextView textView = (TextView) view;
		// 去掉文字上下的留白
		textView.setIncludeFontPadding(false);

		Drawable left, top, right, bottom;
		// A missing or wrong-length name list returns early, skipping the value, images, text,
		// size, color, font and gravity below.
		if (dispValues != null) {
			dispArray = dispValues.split(",");
			if (dispArray.length != 7) {
				Log.e("WeekTextView", "dispValues set error, must set 7 strings respent name of day of week");
				return;
			}
			for (int i = 0; i < 7; i++) {
				if (dispArray[i].startsWith("@")) {
					dispArray[i] = I18nManager.getString(xmlContainer.getDeviceId(), dispArray[i]);
				}
			}
		} else {
			Log.e("WeekTextView", "dispValues not set");
			return;
		}
		// The captions are localized here once; setValue reads them as they stand.
		if (commonValue != null && commonValue.startsWith("@")) {
			commonValue = I18nManager.getString(xmlContainer.getDeviceId(), commonValue);
		}
		if (onlyValue != null && onlyValue.startsWith("@")) {
			onlyValue = I18nManager.getString(xmlContainer.getDeviceId(), onlyValue);
		}
		if (workValue != null && workValue.startsWith("@")) {
			workValue = I18nManager.getString(xmlContainer.getDeviceId(), workValue);
		}
		if (value != null) {
			// The stored value is evaluated as an expression against the container before being
			// turned into display text.
			String tmp = ParserUtil.calcExpress(xmlContainer, this.value, 0, null);
			setValue(tmp, true);
		}

		if (leftImg != null || rightImg != null || topImg != null || bottomImg != null) {
			// Once any side is set, all four are loaded through loadImg and applied together.
			left = loadImg(leftImg);
			right = loadImg(rightImg);
			top = loadImg(topImg);
			bottom = loadImg(bottomImg);
			textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
		}
		if (text != null) {
			textView.setText(text);
		}
		// -100000.0F marks a size that was never set.
		if (size != -100000.0F) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		if (color != null) {
			textView.setTextColor(Color.parseColor(color));
		}
		if (style != null) {
			TextPaint tp = textView.getPaint();
			if (style.equals("bold")) {
				tp.setFakeBoldText(true);
			}
		}
		if (fontFace != null) {
			// fontFace names a file under the assets fonts/ folder.
			Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFace);
			textView.setTypeface(tf);
		}
		if (gravity != null) {
			int flag = 0;
			// "hcenter" and "vcenter" are removed before testing for full "center". "left" and
			// "right" can combine with other flags.
			if (gravity.replace("hcenter", "").replace("vcenter", "").contains("center")) {
				// Example: "hcenter|top" gives CENTER_HORIZONTAL | TOP, while "center" alone gives
				// CENTER.
				flag = flag | Gravity.CENTER;
			}
			if (gravity.contains("hcenter")) {
				flag = flag | Gravity.CENTER_HORIZONTAL;
			}
			if (gravity.contains("vcenter")) {
				flag = flag | Gravity.CENTER_VERTICAL;
			}
			if (gravity.contains("bottom")) {
				flag = flag | Gravity.BOTTOM;
			}
			if (gravity.contains("top")) {
				flag = flag | Gravity.TOP;
			}
			if (gravity.contains("left")) {
				flag = flag | Gravity.LEFT;
			}
			if (gravity.contains("right")) {
				flag = flag | Gravity.RIGHT;
			}

			textView.setGravity(flag);
		}

	}
}
