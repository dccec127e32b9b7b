/*
 * Keeps named popup windows for an activity. Each createWindow overload builds a PopupwindowBean
 * and stores it under a name; the bean inflates the layout and passes it to the IPopupwindow for
 * setup. The show, toggle and release calls later look the bean up by that name, so a window must
 * be created before its name is used.
 */
package com.garrevan.lib.core;

import android.view.View;

import com.garrevan.lib.view.BaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PopupWindowManager {
    /**
     * Created by the first createWindow and null until then, which makes the show and release
     * calls do nothing.
     */
    public Map<String, PopupwindowBean> windowBeans;

    public void createWindow(BaseActivity activity, IPopupwindow util,
                             int layout, String windowName) {
        if (windowBeans == null) {
            windowBeans = new HashMap<>();
        }
        PopupwindowBean windowBean = new PopupwindowBean(activity, util,
                layout);
        // Reusing a name replaces the stored bean without dismissing the old window.
        windowBeans.put(windowName, windowBean);
    }

    public void createWindow(BaseActivity activity, IPopupwindow util,
                             int layout, String windowName, boolean autoCancle) {
        if (windowBeans == null) {
            windowBeans = new HashMap<>();
        }
        PopupwindowBean windowBean = new PopupwindowBean(activity, util,
                layout, autoCancle);
        windowBeans.put(windowName, windowBean);
    }

    public void createWindow(BaseActivity activity, IPopupwindow util,
                             int layout, String windowName, int width, int height) {
        if (windowBeans == null) {
            windowBeans = new HashMap<>();
        }
        PopupwindowBean windowBean = new PopupwindowBean(activity, util,
                layout, width, height);
        windowBeans.put(windowName, windowBean);
    }

    public void createWindow(BaseActivity activity, IPopupwindow util,
                             int layout, String windowName, int width, int height,
                             boolean autoCancle) {
        if (windowBeans == null) {
            windowBeans = new HashMap<>();
        }
        PopupwindowBean windowBean = new PopupwindowBean(activity, util,
                layout, width, height, autoCancle);
        windowBeans.put(windowName, windowBean);
    }

    /**
     * Toggles the window: it is shown at the given gravity and offset when hidden and dismissed
     * when showing. windowName must be registered, because an unknown name makes get return null.
     */
    public void showOrCancle(String windowName, View root, int gravity, int x,
                             int y) {
        if (windowBeans != null) {
            windowBeans.get(windowName).showOrCancle(root, gravity, x, y);
        }
    }

    public void showAsDropDownCancle(String windowName, View root, int x, int y) {
        if (windowBeans != null) {
            windowBeans.get(windowName).showAsDropDownOrCancle(root, x, y);
        }
    }

    /**
     * Returns true whenever any window has been created, even if the named one was not showing.
     */
    public boolean release(String windowName) {
        if (windowBeans != null) {
            windowBeans.get(windowName).release();
            return true;
        }
        return false;
    }

    /**
     * Dismisses every showing window and returns true if at least one was showing; the beans stay
     * in the map and can be shown again.
     */
    public boolean releaseAll() {
        int ret = 0;
        if (windowBeans != null) {
            Set<Map.Entry<String, PopupwindowBean>> entrys = windowBeans
                    .entrySet();
            for (Map.Entry<String, PopupwindowBean> entry : entrys) {
                boolean result = entry.getValue().release();
                if (result) {
                    ret++;
                }
            }
        }
        return ret > 0;
    }
}
