package com.garrevan.lib.core;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.WebViewUtil;
import com.garrevan.lib.R;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.view.core.MenuManager;
import com.garrevan.view.custom.ProgressWebView;

/**
 * WebView页面
 */
public class WebViewActivity extends BaseActivity {

    private static final String TAG = WebViewActivity.class.getSimpleName();

    ProgressWebView webView;
    TextView titleText;
    View topView;

    private String title;
    private String url;
    private String deviceId;

    @Override
    protected void handleOtherMsg(Message msg) {
        switch (msg.what) {
            case 2090:
                finish();
                break;
            case 9017:
                if (msg.obj instanceof String) {
                    String m = (String) msg.obj;
                    Msg msg0 = DataUtil.getMsgWithId(m);
                    if (deviceId != null && msg0 != null && deviceId.equals(msg0.getDeviceId())) {
                        if ("unbind".equals(msg0.getOfficialId()) || "reset".equals(msg0.getOfficialId())) {
                            Log.i(TAG, "device has been deleted,finish");
                            finish();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_webview);
    }

    @Override
    protected void findViewById() {
        webView = (ProgressWebView) findViewById(R.id.progressWebView);
        titleText = (TextView) findViewById(R.id.title);
        topView = (View) findViewById(R.id.top);
    }

    @Override
    protected void setListener() {
        webView.setWebViewClient(new MenuWebViewClient());
    }

    @Override
    protected void processLogic() throws Exception {
        Intent intent = getIntent();

        if (intent != null) {
            title = intent.getStringExtra("title");
            url = intent.getStringExtra("url");
            deviceId = intent.getStringExtra("deviceId");
            if(!intent.getBooleanExtra("needTitle", true)){
            	topView.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        webView.addJavascriptInterface(new WebViewActivity.MenuJsInterface(), "menuJs");
        
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        if(Build.VERSION.SDK_INT < 19) {
            webSettings.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        } else if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            webView.setWebContentsDebuggingEnabled(true);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        if (!TextUtils.isEmpty(url)) {
            Log.i(TAG, "url="+url);
            webView.loadUrl(url);
        }
    }

    @Override
    public void back(View v) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
   	protected void onResume() {
   		super.onResume();
   		WebViewUtil.resumeBrowser(webView);
   	}

   	@Override
   	protected void onStop() {
   		super.onStop();
   		webView.clearFocus();
   		WebViewUtil.pauseBrowser(webView);
   	}

    private class MenuJsInterface {
        @JavascriptInterface
        public boolean loadMenu(String json, String product_id, String catalog_id) {
            Log.i(TAG, "cloud menu:loadMenu");
            MenuManager.getInstance().loadMenu(json, webView, product_id, catalog_id);
            return false;
        }

        @JavascriptInterface
        public void transmitMenuCmd(String str) {
            Log.i(TAG, "cloud menu:transmitMenuCmd");
            MenuManager.getInstance().sendMenuCmd(str, deviceId);
        }

        @JavascriptInterface
        public void execMenuCmd(String str1,String str2,String str3,String str4) {
			Log.e(TAG, "cloud menu:execMenuCmd");
			Device device = DeviceManager.getInstance().getDevice2(deviceId);
            MenuManager.getInstance().execMenu(device, str1,str4);	
            MenuManager.getInstance().setMenuLoaded(false);
        }
        
        @JavascriptInterface
        public void closeMenuWeb() {
        	runOnUiThread(new Runnable() {
       		   @Override
       		   public void run() {
       			   exit();
       			   MenuManager.getInstance().setMenuLoaded(false);
       		   }
       		});        	
        }
    }

    private class MenuWebViewClient extends WebViewClient {
        /** A page of the host the app opened stays here, with the menu bridge; any other opens in the browser. */
        private void openLink(WebView view, String link) {
            if (TextUtils.equals(Uri.parse(link).getHost(), Uri.parse(url).getHost())) {
                view.loadUrl(link);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            if (url.startsWith("http:") || url.startsWith("https:")) {
                openLink(view, url);
            }
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            if (url.startsWith("http:") || url.startsWith("https:")) {
                openLink(view, url);
            }
            return true;
        }

    }
}
