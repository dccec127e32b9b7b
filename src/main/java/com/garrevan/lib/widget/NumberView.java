/*
 * Shows a wheel picker of numbers or fixed labels and keeps the chosen entry as a string in
 * operaValue. calcDispValues builds the label array either from the comma-separated dispArray,
 * resolving "@" entries through I18nManager and forcing min to "0", or from min, max and step. It
 * then sets the picker range to indexes 0 to length-1. setValue and show turn a number into an
 * index as (value - min) / step, clamped into that range. show also restyles the wheel paint and
 * selection divider by setting NumberPicker fields through reflection. The change listener maps
 * the picked index back into operaValue. The scroll listener hides the center EditText while
 * scrolling and runs "up" actions when scrolling stops.
 */
package com.garrevan.lib.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.garrevan.lib.action.Listener;
import com.garrevan.lib.service.I18nManager;
import com.garrevan.lib.util.ActionUtil;
import com.garrevan.lib.util.Log;
import com.garrevan.lib.util.ParserUtil;
import com.garrevan.lib.util.Util;
import com.garrevan.lib.util.font.TypefaceLoader;
import com.garrevan.lib.widget.custom.NumberPicker;

import java.lang.reflect.Field;

/**
 * 数字显示控件
 */
public class NumberView extends BaseView implements NumberPicker.OnScrollListener
{
    private static final String TAG = NumberView.class.getSimpleName();

    /** 预定义显示数值序列 */
    private String[] dispValues;

    /** 显示数值列表，用,隔开，当此属性存在时，其他属性不在有效 */
    private String dispArray;

    /** 选中框高亮分隔线图片或者颜色值 */
    private String dividerColor = null;

    /** 选中值的文字大小 */
    private String centerSize = "30";

    /** 选中值的文字颜色 */
    private String centerColor = "#E8374A";

    /** 是否在显示值前面自动补0 */
    private String fixZero = "true";

    /**
     * True during touch scroll or fling; while set, the change listener leaves the center EditText
     * hidden until onScrollStateChange sees idle.
     */
    private boolean isScrolling;

    /**
     * Font name passed to TypefaceLoader; when it is empty, the loader's default typeface is used
     * if it is not null.
     */
    private String fontFace;

    /**
     * Used only for the wheel paint; the center EditText takes its color from centerColor.
     */
    private String textColor;

    /**
     * The defaults give the range 0..100 in steps of 1, which is 101 entries shown as "00" to
     * "09", then "10" to "100" with fixZero. FOCUS_BLOCK_DESCENDANTS stops the inner EditText from
     * taking focus.
     */
    public NumberView(Context context)
    {
        super(context);
        view                 = new NumberPicker(context);
        ((NumberPicker)view).setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        view.setId(id_2);
        min                  = "0";
        max                  = "100";
        step                 = "1";
    }

    @Override
    public View updateView(View view)
    {
        // A fresh NumberPicker is created when none is passed in, before the base class takes
        // over.
        return super.updateView(view == null ? new NumberPicker(context) : view);
    }

    @Override
    public String getValue()
    {
        // Before anything is picked, the value falls back to min, and that fallback is also stored
        // in operaValue.
        if (TextUtils.isEmpty(operaValue))
        {
            operaValue = min;
        }
        return operaValue;
    }

    @Override
    public void setValue(String value, boolean permenant)
    {
        // An empty value becomes min. A non-digit value is only logged. A digit value becomes a
        // picker index: with min 10, step 5 and value 27, the "invalid value" line is logged, then
        // (27-10)/5 = 3 selects the fourth entry.
        if (TextUtils.isEmpty(value))
        {
            value = min;
        }
        super.setValue(value, permenant);
        if (!Util.isDigit(value))
        {
            Log.e(TAG, "NumberView的值必须为数字" + value);
        }
        else
        {
            NumberPicker number = (NumberPicker)view;
            int stepValue       = Integer.parseInt(this.step);
            // A zero step returns here, before the division below.
            if (stepValue == 0)
            {
                Log.e(TAG, "NumberView步长不能小于或等于0" + step);
                return;
            }
            // Parsed as a double and cast, so any fraction is truncated toward zero.
            int val             = (int)Double.parseDouble(value);
            if (val % stepValue != 0)
            {
                Log.e(TAG, "无效的NumberView值" + value);
            }

            int tmpValue = val;

            // The label array is built on first use. If it cannot be built, because max is below
            // min or the step is not positive, the picker is left unchanged.
            if (dispValues == null)
            {
                if (!calcDispValues(number))
                {
                    return;
                }
            }
            // 设置当前值
            tmpValue = Math.max(((tmpValue - Integer.parseInt(this.min)) / stepValue), 0);
            // Indexes below 0 clamp to the first entry and those past the end clamp to the last.
            tmpValue = Math.min(tmpValue, dispValues.length - 1);
            number.setValue(tmpValue);
        }
    }

    @Override
    public void setMax(String max, boolean permenant)
    {
        super.setMax(max, permenant);
    }

    @Override
    public void setMin(String min, boolean permenant)
    {
        super.setMin(min, permenant);
    }

    @Override
    public void setStep(String step, boolean permenant)
    {
        super.setStep(step, permenant);
    }

    public void refresh()
    {
        // Rebuilds the labels and picker range from the current min, max, step or dispArray; the
        // selected index is not recomputed here.
        NumberPicker number = (NumberPicker)view;
        calcDispValues(number);
    }

    public void setEventListener()
    {
        ((NumberPicker)view).setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue)
            {
                for (int i = 0; i < picker.getChildCount(); i++)
                {
                    View child = picker.getChildAt(i);
                    if (child instanceof EditText)
                    {
                        // The center text is shown again only when no scroll is in progress,
                        // because onScrollStateChange hides it during scrolling.
                        if (!isScrolling && centerSize != null)
                        {
                            child.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }

                // With dispArray the index itself is stored, so picking the third label stores
                // "2". Otherwise the label is stored, such as "05" with fixZero, so getValue can
                // return zero-padded text.
                if (!TextUtils.isEmpty(dispArray))
                {
                    operaValue = String.valueOf(newValue);
                }
                else if (dispValues != null)
                {
                    operaValue = String.valueOf(dispValues[newValue]);
                }
                if (listeners != null)
                {
                    // Every "change" listener runs, with no break, after operaValue has been
                    // updated.
                    for (Listener listener : listeners)
                    {
                        if (listener.getType().equals("change"))
                        {
                            ActionUtil.performAction(xmlContainer, listener.getCondition());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void show()
    {
        super.show();
        NumberPicker number = (NumberPicker)view;
        // This view receives scroll-state changes so it can hide and show the center text.
        number.setOnScrollListener(this);
        Log.i(TAG, "Step=" + step + " min=" + min + " max=" + max);
        // All setup below, including styling, runs only if the labels could be built.
        if (calcDispValues(number))
        {
            // An empty value becomes min, and the picker starts at index 0.
            if (TextUtils.isEmpty(value))
            {
                value = min;
                number.setValue(0);
            }

            // Text holding "{" or "@" is resolved through ParserUtil. If the result is null or
            // unchanged, min is used instead.
            if (value.contains("{") || value.contains("@"))
            {
                String tmpValue = ParserUtil.explainVariable(xmlContainer, value);
                if (tmpValue != null && !tmpValue.equals(value))
                {
                    value = tmpValue;
                }
                else
                {
                    value = min;
                }
            }

            // A leading minus is removed before Util.isNumeric runs, so "-5" passes when "5" does;
            // a value of one character is checked whole.
            if (value == null || value.length() <= 1 || !"-".equals(value.substring(0, 1)))
            {
                if (!Util.isNumeric(value))
                {
                    Log.e("NumberView", "value值错误：" + value);
                    value = min;
                }
            }
            else
            {
                if (!Util.isNumeric(value.substring(1)))
                {
                    Log.e("NumberView", "value值错误：" + value);
                    value = min;
                }
            }

            operaValue = value;
            // Same index formula as setValue: with min 0 and step 1, value 42 gives index 42,
            // clamped to the label count on the next lines.
            int tmpValue = (Integer.parseInt(value) - Integer.parseInt(this.min))
                           / Integer.parseInt(this.step);
            tmpValue = Math.max(tmpValue, 0);
            tmpValue = Math.min(tmpValue, dispValues.length - 1);
            number.setValue(tmpValue);
            // centerSize starts as "30", so this block runs unless that field has been emptied.
            if (!TextUtils.isEmpty(textColor) || !TextUtils.isEmpty(centerSize)
                || !TextUtils.isEmpty(fontFace))
            {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.CENTER);
                if (size != -100000)
                {
                    paint.setTextSize(size);
                }
                if (!TextUtils.isEmpty(textColor))
                {
                    paint.setColor(Color.parseColor(textColor));
                }
                Typeface tf;
                if (!TextUtils.isEmpty(fontFace))
                {
                    tf = TypefaceLoader.getTypeface(context, fontFace);
                    paint.setTypeface(tf);
                }
                else
                {
                    tf = TypefaceLoader.getDefaultTypeface();
                    if (tf != null)
                    {
                        paint.setTypeface(tf);
                    }
                }
                // Replaces the picker field named mSelectorWheelPaint with this paint through
                // reflection.
                resetProperty(number, "mSelectorWheelPaint", paint);

                // Only the first EditText child is styled. Its size is centerSize resolved through
                // xmlContainer.getValue and applied in pixels, and its color is centerColor.
                for (int i = 0; i < number.getChildCount(); i++)
                {
                    View child = number.getChildAt(i);
                    if (child instanceof EditText)
                    {
                        EditText et = (EditText)child;
                        et.setFocusable(true);
                        et.setGravity(Gravity.CENTER);
                        et.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            xmlContainer.getValue(centerSize));
                        et.setTextColor(Color.parseColor(centerColor));
                        if (!TextUtils.isEmpty(fontFace))
                        {
                            tf = TypefaceLoader.getTypeface(context, fontFace);
                        }
                        else
                        {
                            tf = TypefaceLoader.getDefaultTypeface();
                        }
                        if (tf != null)
                        {
                            et.setTypeface(tf);
                        }
                        break;
                    }
                }
            }
            if (dividerColor != null)
            {
                Drawable drawable;
                // A divider value starting with "#" is a color; any other text is loaded as an
                // image with loadImg.
                if (dividerColor.startsWith("#"))
                {
                    drawable = new ColorDrawable(Color.parseColor(dividerColor));
                }
                else
                {
                    drawable = loadImg(dividerColor);
                }
                resetProperty(number, "mSelectionDivider", drawable);
            }

        }
    }

    /**
     * Looks only at fields declared by the object's runtime class itself, not its superclasses. It
     * sets the first field with the given name and prints the stack trace if that fails. When no
     * name matches, nothing happens.
     */
    private void resetProperty(Object o, String propertyName, Object t)
    {
        Field[] pickerFields = o.getClass().getDeclaredFields();
        for (Field pf : pickerFields)
        {
            if (pf.getName().equals(propertyName))
            {
                pf.setAccessible(true);
                try
                {
                    pf.set(o, t);
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch (Resources.NotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Returns false when max < min or step <= 0, and dispValues has already been cleared by then.
     * Example: min 0, max 10, step 3 gives dispCount = 10/3+1 = 4; the remainder 1 adds one,
     * making 5. Entries 0, 3, 6 and 9 become "00", "03", "06" and "09", and the fifth, 12, exceeds
     * 10 and is replaced by max "10".
     */
    private boolean calcDispValues(NumberPicker number)
    {
        boolean result = false;
        dispValues = null;
        if (!TextUtils.isEmpty(dispArray))
        {
            dispValues = dispArray.split(",");

            for (int i = 0; i < dispValues.length; i++)
            {
                if (dispValues[i].startsWith("@"))
                {
                    // Entries starting with "@" are replaced by I18nManager strings for this
                    // container's device.
                    dispValues[i] = I18nManager.getString(xmlContainer.getDeviceId(), dispValues[i]);
                }
            }
            // min is forced to "0" so that the index formulas in setValue and show start counting
            // from the first label.
            min = "0";
        }
        else
        {
            // Text that is not an integer throws NumberFormatException here.
            int stepValue = Integer.valueOf(step);
            int maxValue = Integer.valueOf(max);
            int minValue = Integer.valueOf(min);
            if (maxValue < minValue)
            {
                Log.e(TAG, "NumberView:最大值不能小于最小值");
                return result;
            }
            else if (stepValue <= 0)
            {
                Log.e(TAG, "NumberView步长不能小于或等于0" + step);
                return result;
            }
            int dispCount = (maxValue - minValue) / stepValue + 1;
            if ((maxValue - minValue) % stepValue != 0)
            {
                dispCount++;
            }

            dispValues = new String[dispCount];
            for (int i = 0; i < dispCount; i++)
            {
                int val = minValue + stepValue * i;
                if (val <= maxValue)
                {
                    if (val >= 0 && val < 10 && Boolean.parseBoolean(fixZero))
                    {
                        dispValues[i] = 0 + String.valueOf(val);
                    }
                    else
                    {
                        dispValues[i] = String.valueOf(val);
                    }
                }
                else
                {
                    dispValues[i] = max;
                }
            }
        }
        // The old labels are cleared first, then the new range 0..length-1 is set, then the new
        // labels.
        number.setDisplayedValues(null);
        number.setMinValue(0);
        number.setMaxValue(dispValues.length - 1);
        number.setDisplayedValues(dispValues);
        result = true;
        return result;
    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState)
    {
        // Only the first EditText child is handled. Idle shows it again when centerSize is set and
        // runs every "up" listener; touch scroll and fling hide it with GONE and mark scrolling.
        for (int i = 0; i < view.getChildCount(); i++)
        {
            View child = view.getChildAt(i);
            if (child instanceof EditText)
            {
                EditText et = (EditText)child;
                if (scrollState == SCROLL_STATE_IDLE)
                {
                    isScrolling = false;
                    if (centerSize != null)
                    {
                        et.setVisibility(View.VISIBLE);
                    }
                    if (listeners != null)
                    {
                        for (Listener listener : listeners)
                        {
                            if (listener.getType().equals("up"))
                            {
                                ActionUtil.performAction(xmlContainer, listener.getCondition());
                            }
                        }

                    }
                }
                else if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
                {
                    isScrolling = true;
                    et.setVisibility(View.GONE);
                }
                else if (scrollState == SCROLL_STATE_FLING)
                {
                    isScrolling = true;
                    et.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

}
