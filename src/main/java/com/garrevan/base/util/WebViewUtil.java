package com.garrevan.base.util;

import android.webkit.WebView;

import com.garrevan.base.domain.Device;

import java.lang.reflect.Method;

public class WebViewUtil {

    /**
     * One static flag covers every WebView, so a second pause is ignored until some WebView is
     * resumed, and a resume without an earlier pause does nothing.
     */
    private static boolean sIsPaused = false;

    /**
     * Calls the hidden WebView.onPause() via reflection and pauses the timers.
     */
    public static void pauseBrowser(WebView webView) {
        if (sIsPaused == false && webView != null) {
            callHiddenWebViewMethod(webView, "onPause");
            webView.pauseTimers();
            sIsPaused = true;
        }
    }

    public static void resumeBrowser(WebView webView) {
        if (sIsPaused && webView != null) {
            callHiddenWebViewMethod(webView, "onResume");
            webView.resumeTimers();
            sIsPaused = false;
        }
    }

    /**
     * Tells a device page whether its device can be reached now (over the cloud or the LAN): the
     * page's online() or offline() script function.
     */
    public static void setOnlineStatus(Device device, WebView webView) {
        if (device.isOnline() || device.isLanOnline()) {
            webView.loadUrl("javascript:online()");
        } else {
            webView.loadUrl("javascript:offline()");
        }
    }

    /**
     * Any reflection failure is swallowed, so the timer calls still run even if the hidden method
     * cannot be invoked.
     */
    private static void callHiddenWebViewMethod(WebView webView, String name) {
        try {
            Method method = WebView.class.getMethod(name);
            method.invoke(webView);
        } catch (Exception e) {}
    }
}
