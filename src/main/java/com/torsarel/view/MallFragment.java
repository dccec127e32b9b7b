/*
 * Hosts one WebView that shows a page whose address comes from a string resource, under a top bar
 * with a back button and a refresh button. onViewReady sets up the WebView settings and installs a
 * client that records each starting page in currentUrl. It then turns on cookies and loads the
 * start page. The back button is hidden while the current page equals the start address, and both
 * it and the system back press step back through WebView history. onPause and onResume pause and
 * resume the browser through a helper, and onDestroy clears cache, history and cookies before
 * destroying the view.
 */
package com.torsarel.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.garrevan.base.define.Constant;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.WebViewUtil;

 @SuppressLint("JavascriptInterface")
public class MallFragment extends BaseFragment implements View.OnClickListener {
    private static final String logTag = MallFragment.class.getSimpleName();

    /**
     * Found in initView; every later method assumes initView ran first.
     */
    private WebView webView;
    private ImageView refreshButton;
    private ImageView backButton;
    private TextView titleText;
    private View topBar;


    /**
     * Kept after configureWebSettings so the settings object stays reachable from the fragment.
     */
    private WebSettings webSettings;
    private CookieManager cookieManager;
    /**
     * baseUrl and homeUrl are both read from the same string resource, so comparing against either
     * gives the same answer; both stay null until onViewReady.
     */
    private String baseUrl;
    private String homeUrl;
    /**
     * Starts at baseUrl and is overwritten on every page start, so refresh and back act on the
     * page now shown rather than the first one loaded.
     */
    private String currentUrl;
    private RotateAnimation refreshAnimation;

    /**
     * Read from a colour resource in initView and applied in onViewReady to the title text and
     * both button icons.
     */
    private int tintColor;


    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshButton.startAnimation(refreshAnimation);
        }
    };
    private boolean pageLoaded = false;

    /**
     * Keeps currentUrl and the back button in step with navigation, and limits which links the
     * WebView may open itself.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(logTag, "currentUrl, baseUrl : " + url + "," + baseUrl);
            currentUrl = url;
            // Exact string match: loading the start address hides the back button, and any other
            // address, including a redirected or slash-suffixed form of it, shows the button.
            if (baseUrl.equals(currentUrl) || homeUrl.equals(currentUrl)) {
                backButton.setVisibility(View.GONE);
            } else {
                backButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(logTag, "shouldOverrideUrlLoading " + url);
            // While the fragment is visible every URL is handed to the default handling, which
            // lets the WebView load it.
            if(isUserVisible) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // When not visible, only http and https links are passed on; any other scheme, or a
            // null URL, returns true so the WebView does not load it.
            boolean ret = true;
            if (url != null && (url.startsWith("http:")|| url.startsWith("https:"))) {
                ret = super.shouldOverrideUrlLoading(view, url);
            }
            return ret;
        }

        // Same rule as the string overload, used from API 24 where the platform passes a request
        // object instead.
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if(isUserVisible) {
                return super.shouldOverrideUrlLoading(view, request);
            }
            if (url != null) {
                if(url.startsWith("http:") || url.startsWith("https:")) {
                    return super.shouldOverrideUrlLoading(view, request);
                }else{
                    return true;
                }
            }
            return true;
        }
    };



    @Override
    protected View createView(LayoutInflater inflater) {
        // Inflated with no parent, so the layout's root layout parameters are not applied here.
        return inflater.inflate(R.layout.fragment_mall, null);
    }


    @Override
    protected void initView(View fragmentRootView) {
        // Caches the views that onViewReady and the click handler use.
        webView = fragmentRootView.findViewById(R.id.mall_web);
        titleText = fragmentRootView.findViewById(R.id.title_txt);
        backButton = fragmentRootView.findViewById(R.id.back_img);
        refreshButton = fragmentRootView.findViewById(R.id.refresh_img);
        topBar = fragmentRootView.findViewById(R.id.top);
        tintColor = getResources().getColor(R.color.c5);
    }

    @Override
    protected void initData() {
        // Both buttons route to onClick, which tells them apart by view id.
        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }


    @SuppressLint("SetJavaScriptEnabled")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onViewReady() {
        // Pads the top bar so it sits below the status bar.
        ImmersionBar.setTitleBar(activity, topBar);
        titleText.setText(R.string.tab_mall);
        refreshButton.setImageResource(R.drawable.refresh_img);
        refreshButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        topBar.setBackgroundResource(R.color.white);
        refreshButton.setColorFilter(tintColor);
        refreshButton.setBackgroundResource(R.color.transparent);
        titleText.setTextColor(tintColor);
        backButton.setColorFilter(tintColor);

        baseUrl = getResources().getString(R.string.url_mall);
        homeUrl = getResources().getString(R.string.url_mall);

        // Settings and the client are installed before the first load so that page's start already
        // passes through onPageStarted.
        currentUrl = baseUrl;
        configureWebSettings(webView);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());
        CookieSyncManager.createInstance(getActivity());
        // getInstance is static, so calling it through the still-unset field is legal and returns
        // the shared cookie manager.
        this.cookieManager = cookieManager.getInstance();
        this.cookieManager.setAcceptCookie(true);

        Log.i(logTag, "load currentUrl: "+ currentUrl);
        loadUrl(currentUrl, false);
        // refreshAnimation is built only here, after the first load; the refresh click depends on
        // this having run.
        initRefreshAnimation();
    }

    /**
     * Applies all WebView settings once, before any page is loaded.
     */
    private void configureWebSettings(WebView webView) {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSavePassword(false);
        // The cache mode is chosen from connectivity at setup time only: online it is
        // LOAD_DEFAULT, offline it is cache first, and it is not changed if the network comes or
        // goes later.
        if (isNetworkConnected(webView.getContext())) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // API 21 and up also allows mixed http and https content in compatibility mode. Hardware
        // layers are used from API 19, and software layers below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        }
        // A fixed 100 percent text zoom keeps page text size independent of the system font scale.
        webSettings.setTextZoom(100);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setBlockNetworkImage(false);
        // Reading files is allowed, but from API 16 pages loaded from file URLs may not reach
        // other files or other origins.
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDefaultFontSize(16);
        webSettings.setMinimumFontSize(12);

        webSettings.setGeolocationEnabled(true);
        // The geolocation database, the web database and the app cache all share this one
        // directory.
        String dir = Constant.SOFT_PATH + Constant.WEB_CACHE;
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDatabasePath(dir);
        webSettings.setAppCachePath(dir);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
    }


    /**
     * Refresh restarts the spin and reloads currentUrl instead of calling reload, so it fetches
     * the page last started.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.refresh_img) {
            refreshButton.startAnimation(refreshAnimation);
            webView.loadUrl(currentUrl);
        } else if (id == R.id.back_img) {
            // At the start page the back button does nothing, even if the WebView still has
            // history.
            if(currentUrl.equals(baseUrl)) {
                return;
            }
            if (webView.canGoBack()) {
                webView.goBack();
            }

        }
    }

    /**
     * Returns true only when it consumed the back press by moving back in the WebView. At the
     * start page or with no history it returns false, leaving the press to the caller.
     */
    @Override
    public boolean isBackPressHandled() {
        if(currentUrl.equals(baseUrl)) {
            return false;
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
    /**
     * One full turn of 1000 ms around the icon's centre; fillAfter false lets the icon return to
     * its resting angle afterwards.
     */
    private void initRefreshAnimation() {
        refreshAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setDuration(1000);
        refreshAnimation.setFillAfter(false);
        refreshAnimation.setRepeatCount(0); // 不重复
    }

    private void loadUrl(String url, boolean openMain) {
        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with pauseBrowser in onPause.
        WebViewUtil.resumeBrowser(webView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Cache and cookies are cleared while the WebView still exists, then child views are
            // removed and the WebView is destroyed last.
            clearWebCache();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Focus is dropped before the browser is paused.
        webView.clearFocus();
        WebViewUtil.pauseBrowser(webView);
    }

    /**
     * Clears the disk and memory cache, the back history and all cookies.
     */
    private void clearWebCache() {
        webView.clearCache(true);
        webView.clearHistory();
        // From API 22 cookies are removed through CookieManager and flushed to storage. Older
        // platforms remove them between CookieSyncManager startSync and stopSync, then call sync
        // to persist the change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this.getActivity());
            cookieSyncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }
    }

    /**
     * Returns false when the connectivity service is unavailable or there is no active, connected
     * network.
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    protected void initImmersionBar() {
        // Any failure from the status bar library is logged and ignored, so the fragment still
        // shows.
        try {
            immersionBar = ImmersionBar.with(this);
            immersionBar.statusBarDarkFont(true)
                    .statusBarColor(R.color.transparent)
                    .keyboardEnable(true, 51)
                    .init();
        }catch (Exception e) {
            Log.e(logTag, "initImmersionBar error: "+e.getMessage());

        }
    }

    @Override
    public void handleMessage2(Message msg) {

    }
}
