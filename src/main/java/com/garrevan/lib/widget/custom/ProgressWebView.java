/*
 * Shows a web page with a progress bar drawn as a child view over the content, and keeps page
 * navigation within one host. The constructor sets up the bar, a chrome client and a view client.
 * The chrome client shows the bar while a load is under way and hides it at completion. The scroll
 * and window-focus handlers move the bar's absolute coordinates so it stays fixed on screen or
 * centered.
 */
package com.garrevan.lib.widget.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrevan.lib.util.Log;
import com.garrevan.lib.util.Util;

public class ProgressWebView extends WebView {

    /**
     * Placed by absolute x/y layout params; the scroll and focus handlers cast its params to this
     * view's LayoutParams.
     */
    private android.widget.ProgressBar progressbar;
    private Context context;

    public ProgressWebView(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs, android.widget.ProgressBar progress) {
        super(context, attrs);
        this.context = context;
        // With no bar given, a full-width horizontal bar 5dp tall is built at position (0,0), the
        // top-left of the content.
        if(progress == null){
            progressbar = new android.widget.ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Util.dp2px(context, 5), 0,0));
        }
        else{
            progressbar = progress;
        }
        // Added hidden; it appears only once a load reports progress below 100.
        addView(progressbar);
        progressbar.setVisibility(GONE);
        setWebChromeClient(new MyWebChromeClient());
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A page of another host opens in the browser, away from the page's script bridge.
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(String.valueOf(view.getUrl())).getHost())) {
                    return false;
                }
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Child coordinates are in content space, so adding the scroll delta keeps the bar still
        // on screen: scrolling from t=0 to t=120 adds 120 to y.
        LayoutParams lp = (LayoutParams)progressbar.getLayoutParams();
        lp.x += l-oldl;
        lp.y += t-oldt;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        LayoutParams lp = (LayoutParams)progressbar.getLayoutParams();
        // A zero width means the view is not laid out yet, so there is nowhere to center the bar.
        if(getWidth() == 0){
            progressbar.setVisibility(GONE);
        }
        else {
            // Only wrap-content dimensions are centered; a MATCH_PARENT width keeps its x. With a
            // width of 1080 and a bar width of 96, pw is 48 and x is 492. An unmeasured bar uses
            // 24dp as its half size.
            if(lp.width == LayoutParams.WRAP_CONTENT){
                int pw = progressbar.getWidth()/2;
                if(pw == 0){
                    pw = Util.dp2px(context, 24);
                }
                lp.x = getWidth()/2 - pw;
            }
            if(lp.height == LayoutParams.WRAP_CONTENT){
                int ph = progressbar.getHeight()/2;
                if(ph == 0){
                    ph = Util.dp2px(context, 24);
                }
                lp.y = getHeight()/2 - ph;
            }
            progressbar.setLayoutParams(lp);
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i("webview","========onProgressChanged======="+newProgress+" w="+getWidth());
            // Progress 100 marks the end of the load.
            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
            }
            else {
                // Shown only when the view has a width, the same test the focus handler uses
                // before placing the bar.
                if(progressbar.getVisibility() == GONE && getWidth() > 0){
                    progressbar.setVisibility(VISIBLE);
                }
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            // Each of the three answers calls back once. The last argument is false, so the choice
            // is not remembered for later requests.
            new AlertDialog.Builder(context)
                    .setMessage("Allow " + origin + " to use your location?")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }
}
