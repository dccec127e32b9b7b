package com.garrevan.base.util;

import android.webkit.WebView;

import java.lang.reflect.Method;

public class WebViewUtil {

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

    private static void callHiddenWebViewMethod(WebView webView, String name) {
        try {
            Method method = WebView.class.getMethod(name);
            method.invoke(webView);
        } catch (Exception e) {}
    }
}
