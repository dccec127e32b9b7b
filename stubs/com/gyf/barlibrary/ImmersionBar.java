/*
 * Stand-in for the ImmersionBar status-bar library (com.gyf.barlibrary), which no registry
 * serves: the members the app calls, applied to the activity's window with plain Android calls.
 */
package com.gyf.barlibrary;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {

    private Activity activity;
    private int statusBarColor = -1;
    private Integer statusBarColorValue;
    private boolean darkFont;
    private boolean fitsSystemWindows;
    private int keyboardMode = -1;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment.getActivity());
    }

    /**
     * The library lays the content under the status bar and pads the title bar out of it; this
     * stand-in keeps the content below the status bar, so the title bar needs no room for it.
     */
    public static void setTitleBar(Activity activity, View titleBar) {
    }

    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    public ImmersionBar statusBarColor(int colorRes) {
        this.statusBarColor = colorRes;
        this.statusBarColorValue = null; // the colour set last counts
        return this;
    }

    public ImmersionBar statusBarColor(String color) {
        this.statusBarColorValue = android.graphics.Color.parseColor(color);
        this.statusBarColor = -1;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        this.fitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable, int softInputMode) {
        this.keyboardMode = enable ? softInputMode : -1;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        return keyboardEnable(enable, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** The navigation bar tint on Android 4.4 only; nothing to do on later versions. */
    public ImmersionBar navigationBarWithKitkatEnable(boolean enable) {
        return this;
    }

    public void init() {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (statusBarColor != -1) {
            window.setStatusBarColor(ContextCompat.getColor(activity, statusBarColor));
        }
        if (statusBarColorValue != null) {
            window.setStatusBarColor(statusBarColorValue);
        }
        if (darkFont) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (keyboardMode != -1) {
            window.setSoftInputMode(keyboardMode);
        }
        if (fitsSystemWindows) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content.getChildCount() > 0) {
                content.getChildAt(0).setFitsSystemWindows(true);
            }
        }
    }

    public void destroy() {
        activity = null;
    }

    public ImmersionBar transparentStatusBar() {
        this.statusBarColor = android.R.color.transparent;
        return this;
    }
}
