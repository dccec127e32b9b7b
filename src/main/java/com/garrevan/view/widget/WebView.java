/*
 * Wraps an Android WebView as a BaseView widget and links page JavaScript to native menu handling.
 * The constructor builds a spinner and a ProgressWebView on the UI thread. show() then sets up the
 * web settings, registers the bridge class under two names, and loads one of three things: a local
 * help file, a search for the widget text, or a resolved address. setText reloads with new text
 * using the same address-or-search rule. Pages call the bridge to load, send or run menus, close
 * the page, show toasts, report a div id, and fetch signed user data or address JSON. The stored
 * div id changes how the back key behaves.
 */
package com.garrevan.view.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garrevan.base.core.RootActivity;
import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.R;
import com.garrevan.view.core.MenuManager;
import com.garrevan.view.custom.ProgressWebView;
import com.garrevan.view.domain.DvidInfo;
import com.garrevan.view.util.ParserUtil;
import com.garrevan.view.util.ViewGlobal;
import com.garrevan.view.util.ViewUtil;

import java.util.Date;

@SuppressLint("SetJavaScriptEnabled")
public class WebView extends BaseView
{
    private static final String TAG = WebView.class.getSimpleName();
    /** Searches the text when no address is given. */
    private static final String SEARCH_URL = "https://m.baidu.com/ssid=0/from=0/bd_page_type=1/uid=0/s?tn_1=middle&tn_2=middle&ct_2=%E6%90%9CWap&word=";

    /**
     * Resolved through ParserUtil.explainVariable against xmlContainer before every load; an empty
     * result falls back to the search address.
     */
    private String url;

    /**
     * Resolved the same way and inserted between the search address and the text; a null result
     * counts as empty.
     */
    private String searchPre;

    /**
     * Menu commands from the page are only acted on while this is non-null; transmitMenuCmd
     * resolves it into the target id.
     */
    private String did;

    /**
     * Set by the page through postDivId and cleared once the back key hands it to mobileBack;
     * while non-null, back goes to page script instead of history.
     */
    private String divId = null;

    /**
     * Shared by every instance and returned as is by getAddress; it is public and mutable, so
     * whatever value is assigned here is what pages read next.
     */
    public static String mAddressJson = Util.getJsonString(new String[] { "code" }, new Object[] { "0" });

    private ProgressBar progressbar;

    /**
     * When non-null, show() loads this help file from the device folder instead of any address.
     */
    private String fileName;

    public WebView(final Context context)
    {
        super(context);
        ((Activity)context).runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
                ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                progressbar.setLayoutParams(layoutparams);
                progressbar.setIndeterminateDrawable(context.getResources().getDrawable(R.anim.progress));
                progressbar.requestLayout();

                // The spinner is handed to ProgressWebView rather than added to a layout here.
                view = new ProgressWebView(context, null, progressbar);
            }
        });
    }

    @Override
    public void setText(String text, boolean update)
    {
        super.setText(text, update);
        // Example: if url resolves empty, searchPre resolves null and text is "abc", this loads
        // SEARCH_URL + "abc". Unlike show(), fileName is not consulted.
        String search = ParserUtil.explainVariable(xmlContainer, searchPre);
        String tmpUrl = ParserUtil.explainVariable(xmlContainer, url);
        if (TextUtils.isEmpty(tmpUrl)) {
            tmpUrl = SEARCH_URL;
        }
        ((android.webkit.WebView)view).loadUrl(tmpUrl + (search == null ? "" : search) + text);
    }

    @Override
    public void show()
    {
        super.show();
        android.webkit.WebView view = (android.webkit.WebView)this.view;
        view.getSettings().setUseWideViewPort(false);
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(false);
        view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        view.getSettings().setLoadWithOverviewMode(true);

        // Two separate bridge instances are exposed, so pages may call either nativeJs or menuJs.
        view.addJavascriptInterface(new MenuJsInterface(), "nativeJs");
        view.addJavascriptInterface(new MenuJsInterface(), "menuJs");

        view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        view.getSettings().setDomStorageEnabled(true); // 开启
        view.getSettings().setGeolocationEnabled(true);
        // 获得焦点
        view.requestFocus();

        String tempurl = ParserUtil.explainVariable(xmlContainer, url);

        // fileName takes priority over any address; if the device is null, nothing is loaded at
        // all.
        if (fileName != null)
        {
            Device device = xmlContainer.getDevice();
            if (device != null)
            {
                StringBuilder builder = new StringBuilder("file://");
                builder.append(Constant.SOFT_PATH).append("/");
                builder.append(device.getFolderName()).append("/help/");
                builder.append(fileName);
                view.loadUrl(builder.toString());
            }
        }
        else if (TextUtils.isEmpty(tempurl))
        {
            // Null text becomes empty so the search address does not end in the string "null"
            // through concatenation.
            if (text == null)
            {
                text = "";
            }
            // 无地址时按文字搜索
            String search = ParserUtil.explainVariable(xmlContainer, searchPre);
            view.loadUrl(SEARCH_URL
                    + (search == null ? "" : search) + text);
        }
        else
        {
            Log.i(TAG, "url=" + tempurl);
            view.loadUrl(tempurl);
            // The key listener is installed only on this branch, so help files and search results
            // get no custom back handling.
            view.setOnKeyListener(new WebKeyListener(view));
        }
    }

    private class WebKeyListener implements View.OnKeyListener
    {

        private android.webkit.WebView web;

        public WebKeyListener(android.webkit.WebView web)
        {
            this.web = web;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            // Only key-down of back is consumed; key-up and other keys return false so the view
            // keeps its default handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                // Example: after postDivId("a"), back loads javascript:mobileBack('a') and clears
                // divId, so the next back press goes to history.
                if (keyCode == KeyEvent.KEYCODE_BACK && web != null && divId != null)
                {// 按下返回键，并且当前div不为空才调用js函数
                    StringBuilder builder = new StringBuilder("javascript:mobileBack(");
                    builder.append("'").append(divId).append("')");
                    web.loadUrl(builder.toString());
                    divId = null;
                    return true;
                }
                else if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack() && divId == null)
                {
                    // While a menu is marked loaded, back is swallowed without navigating, yet
                    // still reported as handled.
                    if (MenuManager.getInstance().getMenuLoaded())
                    {
                        Log.i(TAG, "云菜谱菜单已下发，禁止back返回");
                    }
                    else
                    {
                        web.goBack(); // goBack()表示返回WebView的上一页面
                    }
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * webview 与web交互
     */
    private class MenuJsInterface
    {

        /**
         * Bridge calls arrive on a JavaScript thread, not the UI thread. Returns true only when
         * the model matches and dvid 7 holds "1", meaning the menu was skipped; every other path,
         * including a null device, returns false.
         */
        @JavascriptInterface
        public boolean loadMenu(String menuId, String speechCookie, String noDisturb)
        {
            Log.i(TAG, "cloud menu:loadMenu");
            Device device = xmlContainer.getDevice();
            if (device != null)
            {
                if ("dqrzuh".equals(device.getModelId()))
                {// 该型号下 dvid 7 为 1 时不加载菜单
                    DvidInfo info = ViewUtil.getDvid(xmlContainer, "7");
                    if (info != null && info.getValue().equals("1"))
                    {
                        return true;
                    }
                    else
                    {
                        MenuManager.getInstance().loadMenu(menuId, (android.webkit.WebView)view, speechCookie, noDisturb);
                    }
                }
                else
                {
                    MenuManager.getInstance().loadMenu(menuId, (android.webkit.WebView)view, speechCookie, noDisturb);
                }
            }
            return false;
        }

        @JavascriptInterface
        public void transmitMenuCmd(String menucmd)
        {
            Log.i(TAG, "cloud menu:transmitMenuCmd");
            // With did null the command is logged and dropped.
            if (did != null)
            {
                String tdid = ParserUtil.explainVariable(xmlContainer, did);
                MenuManager.getInstance().sendMenuCmd(menucmd, tdid);
            }
            else
            {
                Log.e(TAG, "device id is null, menu can not execute");
            }
        }

        @JavascriptInterface
        public void execMenuCmd(String menuId, String speechCookie, String noDisturb, String menucmd)
        {
            Log.e(TAG, "cloud menu:execMenuCmd");
            if (did != null)
            {
                // The command targets xmlContainer's device; did serves only as the gate.
                MenuManager.getInstance().execMenu(xmlContainer.getDevice(), menuId, menucmd);
            }
            else
            {
                Log.e(TAG, "device id is null, menu can not execute");
            }
            // Cleared whether or not the command ran, so back navigation in the WebView works
            // again.
            MenuManager.getInstance().setMenuLoaded(false);
        }

        // 关闭当前菜单界面
        @JavascriptInterface
        public void closeMenuWeb()
        {
            ((RootActivity)ViewGlobal.currentPage).runOnUiThread(new Runnable()
            {

                // Posted to the UI thread because bridge calls arrive on another thread; the
                // loaded flag is cleared after exit().
                @Override
                public void run()
                {
                    ((RootActivity)ViewGlobal.currentPage).exit();
                    MenuManager.getInstance().setMenuLoaded(false);
                }
            });

        }

        // 吐司功能, 供js调用
        @JavascriptInterface
        public void showToast(String text, int time)
        {
            // Any time other than the two Toast constants shows nothing.
            switch (time)
            {
                case Toast.LENGTH_SHORT:
                    Util.showToast(text);
                    break;
                case Toast.LENGTH_LONG:
                    Util.showLongToast(text);
                    break;
            }
        }

        // 获取跳转菜谱界面的标签ID
        @JavascriptInterface
        public void postDivId(String id)
        {
            // Reset to null by the back key after its first use.
            divId = id;
        }

        @JavascriptInterface
        public String getJson()
        {
            // ts is the current time in epoch milliseconds, and key hashes the API key followed by
            // ts; for example, API key "k" at ts 1000 hashes "k1000".
            String ts = String.valueOf(new Date().getTime());
            String[] keys = { "uid", "ts", "key" };
            Object[] values = { Global.user.getUid(), ts, Util.md5(Global.user.getAPIkey() + ts, 32) };
            return Util.getJsonString(keys, values);
        }

        @JavascriptInterface
        public String getAddress()
        {
            // Returns the shared static value, so all pages see the same address JSON.
            Log.e(TAG, "传给js的定位信息==========" + mAddressJson);
            return mAddressJson;
        }

    }

}
