/*
 * Drives a NumberPicker that shows either a comma-separated list of labels or the numbers from min
 * to max in steps of step, mapping stored values to picker indices. calcDispValues builds the
 * label array and sets the picker's index range. setValue and show() turn a value into an index as
 * (value - min) / step, clamped to the array. show() also restyles the picker, replacing its
 * private wheel paint and selection divider through reflection. Scroll and change callbacks toggle
 * the centre edit field and keep operaValue in step with the selection before firing "change" and
 * "up" actions.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.core.ResourceResolver;
import com.garrevan.view.custom.NumberPicker;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ParserUtil;
import com.garrevan.view.util.font.TypefaceLoader;

import java.lang.reflect.Field;

public class NumberView extends BaseView implements NumberPicker.OnScrollListener {

    private static final String TAG = NumberView.class.getSimpleName();
    /**
     * When non-empty, these labels replace the numeric range and the selected index itself becomes
     * the value.
     */
    private String dispArray;
    /**
     * Labels currently installed in the picker; rebuilt by calcDispValues and left null after a
     * failed rebuild.
     */
    private String[] dispValues;
    private String dividerColor = null;
    /**
     * Scaled through the container's scaleSize for the centre edit field; while non-null it also
     * lets that field reappear after a scroll.
     */
    private String centerSize = "30";
    private String centerColor = "#E8374A";
    private boolean isScrolling;
    /**
     * Read with Boolean.parseBoolean, so any string other than a case-insensitive "true" turns
     * zero padding off.
     */
    private String fixZero = "true";
    private String textColor;
    private String fontFace;


    public NumberView(Context context) {
        super(context);
        view = new NumberPicker(context);
        // 控件不能获取焦点
        ((NumberPicker)view).setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        view.setId(viewIdCounter);
        // These defaults give 101 labels, "00" to "100", until attributes override them.
        this.min = "0";
        this.max = "100";
        this.step = "1";
    }

    @Override
    public View updateView(View v) {
        if (v == null)
            v = new NumberPicker(context);
        return super.updateView(v);
    }

    @Override
    public String getValue() {
        // An empty selection falls back to min and is stored, so later calls return the same
        // string.
        if (TextUtils.isEmpty(this.operaValue))
            operaValue = min;
        return operaValue;
    }

    @Override
    public void setValue(String value, boolean isServer) {
        if (TextUtils.isEmpty(value))
            value = min;

        super.setValue(value, isServer);
        if (!Util.isDigit(value)) {
            Log.e(TAG, "NumberView的值必须为数字" + value);
            return;
        }
        NumberPicker picker = (NumberPicker) view;
        int _step = Integer.parseInt(step);
        if (_step == 0) {
            Log.e(TAG, "NumberView步长不能小于或等于0" + step);
            return;
        }
        int _value = (int) Double.parseDouble(value);
        if (_value % _step != 0)
            Log.e(TAG, "无效的NumberView值" + value);

        // Labels are built here only if none exist; setMin, setMax and setStep do not rebuild
        // them, so a changed range takes effect only after refresh() or show().
        if (dispValues == null) {
            if (!calcDispValues(picker))
                return;
        }
        // Example: min 0, max 100, step 5 give 21 labels. Value 37 maps to index 37 / 5 = 7 (label
        // "35"), and value 250 maps to 50, which is clamped to 20. With dispArray set, min is "0",
        // so with step 1 the value is the index.
        picker.setValue(Math.min(Math.max((_value - Integer.parseInt(this.min)) / _step, 0),
                dispValues.length - 1));
    }

	@Override
	public void setMax(String max, boolean isServer) {
		super.setMax(max, isServer);
	}

	@Override
	public void setMin(String min, boolean isServer) {
		super.setMin(min, isServer);
	}

	@Override
	public void setStep(String step, boolean isServer) {
		super.setStep(step, isServer);
	}

	/**
	 * A failed rebuild is only logged, leaving dispValues null and the picker unchanged.
	 */
	public void refresh() {
        calcDispValues((NumberPicker) view);
    }

    @Override
    public void setEventListener() {
        ((NumberPicker) view).setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                for (int i = 0; i < picker.getChildCount(); i++) {
                    View childAt = picker.getChildAt(i);
                    // Only the first EditText child is handled, and it is made visible here only
                    // when no scroll is in progress.
                    if (childAt instanceof EditText) {
                        if (!isScrolling && centerSize != null) {
                            childAt.setVisibility(View.VISIBLE);
                        }

                        break;
                    }
                }
                // With dispArray the index is reported, otherwise the label itself, so with
                // fixZero a selection of 5 reports "05" and an extra last label reports max.
                if (!TextUtils.isEmpty(dispArray))
                    operaValue = String.valueOf(newVal);
                else if (dispValues != null)
                    operaValue = String.valueOf(dispValues[newVal]);
                if (listeners == null)
                    return;
                for (Listener listener : listeners) {
                    // "change" actions run after operaValue is updated, so they read the new
                    // selection.
                    if (listener.getType().equals("change")) {
                        ActionUtil.performAction(xmlContainer, listener.getCondition());
                    }
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        NumberPicker picker = (NumberPicker) view;
        picker.setOnScrollListener(this);
        Log.i(TAG, "Step=" + step + " min=" + min + " max=" + max);
        // On failure nothing below runs, so value, fonts, colours and divider are not applied.
        if (!calcDispValues(picker))
            return;
        // An empty value becomes min and index 0 is selected; the value still passes through the
        // checks below.
        if (TextUtils.isEmpty(value)) {
            value = min;
            picker.setValue(0);
        }
        // Values holding "{" or "@" are resolved by ParserUtil; a null or unchanged result falls
        // back to min.
        if (value.contains("{") || value.contains("@")) {
            String explainVariable = ParserUtil.explainVariable(xmlContainer, value);
            if (explainVariable != null && !explainVariable.equals(value))
                value = explainVariable;
            else
                value = min;
        }
        if (!Util.isDigit(value)) {
            Log.e(TAG, "value值错误：" + value);
            value = min;
        }
        operaValue = value;
        // Parsed as a double and truncated, as in setValue, so "-2.5" selects as -2.
        picker.setValue(Math.min(Math
                .max(((int) Double.parseDouble(value) - Integer.parseInt(min))
                        / Integer.parseInt(step), 0), dispValues.length - 1));

        // 字体和文字颜色
        if (!TextUtils.isEmpty(textColor) || !TextUtils.isEmpty(centerSize)
                || !TextUtils.isEmpty(fontFace)) {
            // centerSize defaults to "30", so this block runs unless it has been cleared. The new
            // Paint replaces the picker's private mSelectorWheelPaint whole, so anything not set
            // on it here keeps the Paint default.
            Paint pf = new Paint();
            pf.setAntiAlias(true);
            pf.setTextAlign(Paint.Align.CENTER);
            if (size != -100000.0F)
                pf.setTextSize(size);

            // Color.parseColor throws IllegalArgumentException for an unparsable colour string.
            if (!TextUtils.isEmpty(textColor))
                pf.setColor(Color.parseColor(textColor));
            // 设置字体
            if (!TextUtils.isEmpty(fontFace))
                pf.setTypeface(TypefaceLoader.getTypeface(context, fontFace));
            else {
                Typeface defaultTypeface = TypefaceLoader.getDefaultTypeface();
                if (defaultTypeface != null)
                    pf.setTypeface(defaultTypeface);
            }
            resetProperty(picker, "mSelectorWheelPaint", pf);

            for (int i = 0; i < picker.getChildCount(); i++) {
                View childAt = picker.getChildAt(i);
                if (childAt instanceof EditText) {
                    EditText edit=(EditText)childAt;
                    edit.setFocusable(true);

                   //设置文本居中
                    edit.setGravity(Gravity.CENTER);
                    // The centre field is sized in pixels from scaleSize(centerSize) and coloured
                    // with centerColor, apart from the wheel paint.
                    edit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            xmlContainer.scaleSize(centerSize));
                    edit.setTextColor(Color.parseColor(centerColor));


                    Typeface typeface1 ;
                    // 自定义字体文件数据
                    if (!TextUtils.isEmpty(fontFace))
                        typeface1=TypefaceLoader.getTypeface(context, fontFace);
                    else {
                        //默认字体
                        typeface1=TypefaceLoader.getDefaultTypeface();
                    }
                    if (typeface1 != null)
                        edit.setTypeface(typeface1);

                    break;
                }
            }
        }

        if (dividerColor != null) {
            // A value starting with "#" becomes a solid ColorDrawable; anything else is loaded
            // through loadImg.
            resetProperty(picker, "mSelectionDivider", dividerColor.startsWith("#")
                    ? new ColorDrawable(Color.parseColor(dividerColor)) : loadImg(dividerColor));
        }

    }

    /***
     * 设置自定义属性
     *
     * @param obj
     * @param propertyName 变量名称
     * @param value 属性值
     */
    private void resetProperty(Object obj, String propertyName, Object value) {
        // getDeclaredFields searches only fields declared on the runtime class itself, not
        // inherited ones. A missing name does nothing, and a failed set only prints a stack trace.
        Field[] declaredFields = obj.getClass().getDeclaredFields();
        for (Field f : declaredFields) {
            if (f.getName().equals(propertyName)) {
                f.setAccessible(true);
                try {
                    f.set(obj, value);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
				}
                break;
            }
        }
    }

    private boolean calcDispValues(NumberPicker picker) {
        // Cleared first so that a failed rebuild leaves it null, and the next setValue rebuilds
        // instead of using stale labels.
        dispValues = null;
        if (!TextUtils.isEmpty(dispArray)) {
            dispValues = dispArray.split(",");
            for (int i = 0; i < dispValues.length; i++) {
                if (dispValues[i].startsWith("@"))
                    dispValues[i] = ResourceResolver.resolve(xmlContainer.getDevice(), dispValues[i]);
            }
            // min is forced to "0" so the value-to-index formula yields positions in the label
            // list.
            min = "0";
        } else {
            int _step = Integer.valueOf(step);
            int _max = Integer.valueOf(max);
            int _min = Integer.valueOf(min);
            if (_max < _min) {
                Log.e(TAG, "NumberView:最大值不能小于最小值");
                return false;
            }
            if (_step <= 0) {
                Log.e(TAG, "NumberView步长不能小于或等于0" + step);
                return false;
            }
            // Example: min 0, max 10, step 3 give 10 / 3 + 1 = 4 entries, plus one for the
            // remainder 1, so 5. With fixZero, 0, 3, 6 and 9 become "00", "03", "06" and "09", and
            // 12 exceeds max, so the last label is "10".
            int dispCount = (_max - _min) / _step + 1;
            if ((_max - _min) % _step != 0)
                dispCount++;
            dispValues = new String[dispCount];
            for (int i = 0; i < dispCount; i++) {
                int value = _min + _step * i;
                if (value <= _max) {
                    // Only 0 to 9 are padded; negatives such as -3 are shown as they are.
                    if (value >= 0 && value < 10 && Boolean.parseBoolean(fixZero))
                        dispValues[i] = "0" + String.valueOf(value);
                    else
                        dispValues[i] = String.valueOf(value);
                } else
                    dispValues[i] = max;

            }
        }
        // The old labels are detached before the index range 0..length-1 is set and the new ones
        // attached after, so the picker never holds the old array against the new range.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(dispValues.length - 1);
        picker.setDisplayedValues(dispValues);

        return true;
    }


    @Override
    public void onScrollStateChange(NumberPicker picker, int scrollState) {
        for (int i = 0; i < picker.getChildCount(); i++) {
            View childAt = picker.getChildAt(i);
            if (childAt instanceof EditText) {
                final EditText edit = (EditText) childAt;

                // All of this hangs on finding an EditText child; without one, isScrolling is not
                // updated and no "up" actions fire.
                if (scrollState == 0 ) {
                	isScrolling = false;

                    if(centerSize != null){
                        edit.setVisibility(View.VISIBLE);
                    }
                    if (listeners == null)
                        return;
                    // Each "up" action is posted 100 ms later on a new Handler, so it runs after
                    // this callback has returned.
                    for (Listener ls : listeners) {
                        if (ls.getType().equals("up") ) {
                        	final Listener ll = ls;
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ActionUtil.performAction(xmlContainer, ll.getCondition());
                                }
                            }, 100);
                        }
                    }
                }
                else if (scrollState == 1) {
                    // States 1 and 2 both mark a scroll in progress and hide the centre field.
                    isScrolling = true;
                    edit.setVisibility(View.GONE);
                } else if(scrollState==2){
                    isScrolling = true;
                    edit.setVisibility(View.GONE);
                }
                break;
            }
        }

    }
}
