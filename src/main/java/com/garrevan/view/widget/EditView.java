/*
 * Wraps a custom EditText and keeps the fields value and operaValue in step with its text. show()
 * applies the string attributes in order: focusability, initial text with variables expanded
 * through ParserUtil, and the hint with an optional "@" resource key. It then applies hint color,
 * input filters, side drawables, pixel size, color, bold style and gravity flags. setEventListener
 * links text changes to actions of the container.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

import com.garrevan.view.domain.Listener;
import com.garrevan.view.core.ResourceResolver;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ParserUtil;
import com.garrevan.view.custom.MyEditText;

public class EditView extends BaseView {
	private String style=null;
	private String leftImg=null;
	private String rightImg=null;
	private String focusable=null;
	private String hint=null;
	private String hintColor=null;
	private String filter=null;
	
	public EditView(Context context) {
		super(context);
		view = new MyEditText(context, null);
		view.setId(viewIdCounter);
	}
	
	@Override
	public String getValue() {
		// Reads the live text on each call and trims it, so " 25 " yields "25"; operaValue is
		// overwritten as a side effect.
		operaValue = ((EditText)view).getText().toString().trim();
		return operaValue == null?"":operaValue;
	}
	
	/**
	 * Each call adds another watcher, so repeated calls stack. Only listeners of type "change"
	 * act, and they fire for every text change, including text set programmatically by show() or
	 * setText().
	 */
	public void setEventListener(final Listener listener) {
		EditText editText = (EditText)view;
		editText.addTextChangedListener(new TextWatcher() {
			@Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
				if ("change".equals(listener.getType())) {
					ActionUtil.performAction(xmlContainer, listener.getCondition());
				}
            }
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	@Override
	public void show() {
		super.show();
		EditText editText = (EditText)view;
		editText.setIncludeFontPadding(false);
		// Only the exact string "false" disables focus; null or other values leave the default.
		if (Boolean.FALSE.toString().equals(focusable)) {
			editText.setFocusable(false);
		}
		if (text != null) {
			String tmp = ParserUtil.explainVariable(xmlContainer, text);
			editText.setText(tmp);
			value = tmp;
			operaValue = tmp;
		}
		if (hint!=null) {	
			editText.setHint(parseHint(hint));
		}
		if (hintColor!=null) {
			editText.setHintTextColor(Color.parseColor(hintColor));
		}
		
		// setFilters replaces any filters already on the field. A maximum length, a
		// forbidden-character filter or both are installed together.
		if(filter!=null || max!=null){
			InputFilter lengthFilter = null;
			InputFilter charFilter = null;
			if(max!=null) {
				lengthFilter = new InputFilter.LengthFilter(Integer.parseInt(max));		
			}
			if(filter!=null) {
				charFilter = new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
						for (int i=start; i<end; i++) {
							if (filter.contains(Character.toString(source.charAt(i)))) {
								return "";
							}
						}
						return null;
					}
				};
			}
			if(lengthFilter!=null && charFilter!=null){
				editText.setFilters(new InputFilter[]{lengthFilter, charFilter});
			} else if(lengthFilter!=null) {
				editText.setFilters(new InputFilter[]{lengthFilter});
			} else if(charFilter!=null) {
				editText.setFilters(new InputFilter[]{charFilter});
			}
		}
		
		if(leftImg!=null||rightImg!=null){
			Drawable left = loadImg(leftImg);
			Drawable right = loadImg(rightImg);
			editText.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);
		}
		// -100000 is the sentinel for "no size configured"; the size is applied in pixels.
		if(size!=-100000){
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		// 字体颜色
		if (color!= null) {
			editText.setTextColor(Color.parseColor(color));
		}
		// 粗体
		if (style != null) {
			TextPaint paint = editText.getPaint();
			// Only "bold" has an effect, applied as fake bold on the paint.
			if (style.equals("bold")) {
				paint.setFakeBoldText(true);
			}
		}
		// Flags are OR'd onto the current gravity, so existing bits stay. Example: "hcenter|top"
		// adds both centre-horizontal and top.
		if (gravity!=null) {
			if (gravity.contains("hcenter")) {
				editText.setGravity(editText.getGravity() | Gravity.CENTER_HORIZONTAL);
			}				
			if (gravity.contains("vcenter")) {
				editText.setGravity(editText.getGravity() | Gravity.CENTER_VERTICAL);
			}
			if (gravity.contains("bottom")) {
				editText.setGravity(editText.getGravity() | Gravity.BOTTOM);
			}
			if (gravity.contains("top")) {
				editText.setGravity(editText.getGravity() | Gravity.TOP);
			}
			if (gravity.contains("left")) {
				editText.setGravity(editText.getGravity() | Gravity.LEFT);
			}
			if (gravity.contains("right")) {
				editText.setGravity(editText.getGravity() | Gravity.RIGHT);
			}
		}
	}
	
	@Override
	public void setText(String text, boolean replace) {
		super.setText(text, replace);
		if(text!=null){
			((EditText)view).setText(text);
		}
		value = text;
		operaValue = text;
	}
	
	private String parseHint(String hint) {
		String key = hint;
		// Keys starting with "@" are resolved for the device; when resolution returns null, the
		// raw key is returned as the hint.
		if (key.startsWith("@")) {
			String tmp = ResourceResolver.resolve(xmlContainer.getDevice(), key);
			if (tmp != null) {
				hint = tmp;
			}
		}
		return hint;
	}
}
