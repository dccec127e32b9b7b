package com.torsarel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel of text values: the current value sits in the middle row with its neighbours above and
 * below. A drag moves by whole rows, a tap above or below the middle moves by one; the listener
 * hears each change.
 */
public class NumberPickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private static final int ROWS = 3;

    private String[] displayedValues = new String[0];
    private int minValue;
    private int maxValue;
    private int value;
    private OnValueChangeListener listener;
    private float downY;
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float sp = context.getResources().getDisplayMetrics().scaledDensity;
        selectedPaint.setTextSize(18 * sp);
        selectedPaint.setColor(0xFF222222);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setTextSize(14 * sp);
        otherPaint.setColor(0xFF9E9E9E);
        otherPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDisplayedValues(String[] values) {
        displayedValues = values == null ? new String[0] : values;
        minValue = 0;
        maxValue = displayedValues.length - 1;
        value = Math.max(minValue, Math.min(value, maxValue));
        invalidate();
    }

    /** Sets the values and selects the one at defaultIndex, without telling the listener. */
    public void setDisplayedValues(String[] values, int defaultIndex, boolean needRefresh) {
        setDisplayedValues(values);
        value = Math.max(minValue, Math.min(defaultIndex, maxValue));
        if (needRefresh) {
            invalidate();
        }
    }

    /** Replaces the values and goes back to the first one. */
    public void updateDisplayedValues(String[] values) {
        setDisplayedValues(values, 0, true);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        value = Math.max(value, minValue);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        value = Math.min(value, maxValue);
    }

    public void setValue(int value) {
        this.value = Math.max(minValue, Math.min(value, maxValue));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public String getContentByCurrValue() {
        int i = value - minValue;
        return i >= 0 && i < displayedValues.length ? displayedValues[i] : null;
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    private int rowHeight() {
        return Math.max(1, getHeight() / ROWS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int rows = Math.round((downY - event.getY()) / rowHeight());
                if (rows == 0) {
                    // a tap: the row above or below the middle one
                    rows = (int) Math.floor(event.getY() / rowHeight()) - ROWS / 2;
                }
                moveTo(value + rows);
                return true;
            default:
                return true;
        }
    }

    private void moveTo(int newValue) {
        int oldValue = value;
        setValue(newValue);
        if (value != oldValue && listener != null) {
            listener.onValueChange(this, oldValue, value);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = rowHeight();
        float x = getWidth() / 2f;
        for (int row = 0; row < ROWS; row++) {
            int i = value - minValue + row - ROWS / 2;
            if (i < 0 || i >= displayedValues.length || displayedValues[i] == null) {
                continue;
            }
            Paint paint = row == ROWS / 2 ? selectedPaint : otherPaint;
            float y = row * h + h / 2f - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(displayedValues[i], x, y, paint);
        }
    }
}
