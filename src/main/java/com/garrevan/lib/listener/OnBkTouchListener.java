package com.garrevan.lib.listener;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.garrevan.lib.R;

/**
 * On background touch listener
 *
 * @classname OnBkTouchListener
 */
public class OnBkTouchListener implements View.OnTouchListener {
    /**
     * -1 marks "not set"; upResourceId -1 makes touch-up clear the background.
     */
    private int color_2 = -1, resId = -1, upResourceId = -1;
    private Drawable background = null;
    private boolean isColor, isResId, isDrawable;

    /**
     * Set press color
     * @param color_2 press color
     */
    public void setBackgroundColor(int color_2) {
        // Press color is checked before the resource and the drawable in onTouch, so once set it
        // always wins.
        this.color_2 = color_2;
        isColor = true;
    }

    {
        // Every instance starts with the default press resource, so isResId is already true before
        // any setter runs.
        setBackgroundResource(R.color.bg_press);
    }

    /**
     * Set press background resource
     * @param resId Press background resource
     */
    public void setBackgroundResource(int resId) {
        this.resId = resId;
        isResId = true;
    }

    /**
     * Set press background drawable
     * @param background press background drawable
     */
    public void setBackgroundDrawable(Drawable background) {
        this.background = background;
        isDrawable = true;
        // the default press resource would otherwise take precedence
        isResId = false;
    }

    /**
     * Set touch up background resource
     * @param resourceId Touch up background resource
     */
    public void setTouchUpBackgroundResource(int resourceId) {
        upResourceId = resourceId;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isColor) {
                v.setBackgroundColor(color_2);
            } else if (isResId) {
                v.setBackgroundResource(resId);
            } else if (isDrawable) {
                // setBackground exists only from JELLY_BEAN on, so older versions need the older
                // call.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackgroundDrawable(background);
                } else {
                    v.setBackground(background);
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Without a touch-up resource, the background is cleared to none rather than restored
            // to what it was before the press.
            if (upResourceId != -1) {
                v.setBackgroundResource(upResourceId);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackgroundDrawable(null);
                } else {
                    v.setBackground(null);
                }
            }
        }
        // Returns false so the view still gets the event and click handling goes on.
        return false;
    }
}
