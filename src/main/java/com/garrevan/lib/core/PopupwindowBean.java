/*
 * Wraps one PopupWindow around a layout inflated through the activity's inflater, and lets the
 * IPopupwindow wire the views before the window is built. The constructors choose the size, either
 * most of the screen or explicit pixels, and whether a touch interceptor closes the window on
 * outside taps. showOrCancle and showAsDropDownOrCancle toggle the window, and release closes it
 * if it is open.
 */
package com.garrevan.lib.core;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.garrevan.lib.R;
import com.garrevan.lib.view.BaseActivity;

class PopupwindowBean {
    /**
     * Screen size in pixels, set only by the two constructors that size the window from the
     * screen.
     */
    public int Width, height;
    View mContentView;
    PopupWindow mWindow;
    BaseActivity activity;
    String name;

    public PopupwindowBean(BaseActivity activity, IPopupwindow util,
                           int layout) {
        WindowManager windowManager = activity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        Width = dm.widthPixels;
        height = dm.heightPixels;
        mContentView = activity.inflater.inflate(layout, null);
        util.initContentView(mContentView);
        // Width is the screen width less 60 pixels and height is 60% of the screen height; a 1080
        // x 1920 screen gives 1020 x 1152.
        mWindow = new PopupWindow(mContentView,
                Width - 60, (int) (height * 0.6));
        mWindow.setOutsideTouchable(true);
        // Consumes ACTION_OUTSIDE touches and dismisses the window, so a tap outside closes it;
        // other events pass on.
        mWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    public PopupwindowBean(BaseActivity activity, IPopupwindow util,
                           int layout, boolean outoCancle) {
        WindowManager windowManager = activity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        Width = dm.widthPixels;
        height = dm.heightPixels;
        mContentView = activity.inflater.inflate(layout, null);
        util.initContentView(mContentView);
        mWindow = new PopupWindow(mContentView,
                Width - 60, (int) (height * 0.6));
        // No touch interceptor is set here; when outoCancle is true the background drawable is
        // cleared.
        if (outoCancle) {
            mWindow.setBackgroundDrawable(null);
        }
        mWindow.setOutsideTouchable(true);
    }

    /**
     * Uses the given pixel size as is and leaves the Width and height fields at 0.
     */
    public PopupwindowBean(BaseActivity activity, IPopupwindow util,
                           int layout, int width, int height) {
        mContentView = activity.inflater.inflate(layout, null);
        util.initContentView(mContentView);
        mWindow = new PopupWindow(mContentView, width, height);
        mWindow.setOutsideTouchable(true);
        mWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Same as the previous constructor but with no touch interceptor.
     */
    public PopupwindowBean(BaseActivity activity, IPopupwindow util,
                           int layout, int width, int height, boolean autoCancle) {
        mContentView = activity.inflater.inflate(layout, null);
        util.initContentView(mContentView);
        mWindow = new PopupWindow(mContentView, width, height);
        mWindow.setOutsideTouchable(true);
    }

    /**
     * With a null root and a hidden window nothing happens; any exception from showing or
     * dismissing is caught and dropped.
     */
    public void showOrCancle(View root, int gravity, int x, int y) {
        try {
            if (root != null && !mWindow.isShowing()) {
                mWindow.setAnimationStyle(R.style.PopupAnimation);
                mWindow.update();
                mWindow.showAtLocation(root, gravity, x, y);
            } else if (mWindow.isShowing()) {
                mWindow.dismiss();
            }
        } catch (Exception err) {
        }
    }

    public void showAsDropDownOrCancle(View root, int x, int y) {
        try {
            if (root != null && !mWindow.isShowing()) {
                mWindow.update();
                // x serves as both the new width and the horizontal offset: x = 300 gives a
                // 300-pixel-wide window shifted 300 pixels right of the anchor.
                mWindow.setWidth(x);
                mWindow.showAsDropDown(root, x, y);
            } else if (mWindow.isShowing()) {
                mWindow.dismiss();
            }
        } catch (Exception err) {
        }
    }

    /**
     * Returns true only when the window was showing and has now been dismissed.
     */
    public boolean release() {
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.dismiss();
            return true;
        }
        return false;
    }

}
