/*
 * Shows an after-sales service web page in a WebView and connects it to native screens.
 * processLogic sets up the WebView and loads the "sailed_service_url" extra, or AFTER_SERVICE_URL
 * plus the current uid. PageClient then checks each load; when the network is down or the login
 * check fails, it shows the failure layout and top bar, records failedUrl and sets loadFailed so
 * onPageFinished steps back a page. The fields failedUrl, loadFailed, backedFromError, canFinish,
 * divId and otherListUrl are shared by the page client, the key and click listeners, and the
 * JsBridge that page script reaches as "nativeJs".
 */
package com.torsarel.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.torsarel.login.UrlConstants;
import com.torsarel.util.RegionLocator;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.base.util.WebViewUtil;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.UserSession;

import java.util.Date;

/**
 * 售后服务界面
 */
@SuppressWarnings("all")
public class SailedServiceActivity extends BaseActivity {
	/**
	 * processLogic, setListener, onResume and onStop use this without a null check, so
	 * findViewById must fill it before they run.
	 */
	private WebView webView;
	private RelativeLayout failLayout;
	/**
	 * URL of the last load counted as failed. While it is non-null, message 1007 does no reload.
	 * Tapping the failure layout retries it, and a successful onPageFinished clears it.
	 */
	private String failedUrl = null;
	private ImageButton backButton;
	private TextView titleView;
	private String url; // url地址
	/**
	 * Set once in processLogic. Its host is one of the hosts isTrustedUrl accepts, and equality
	 * with failedUrl marks a failure of the first page.
	 */
	private String initialUrl; // 初始地址不变
	/**
	 * onPageStarted recomputes this for each load, and onPageFinished reads it to choose between
	 * hiding the failure views and going back one page.
	 */
	private boolean loadFailed = false; // 页面加载失败
	/**
	 * Set after the client goes back following a failure. While it is true, onPageStarted keeps
	 * the original failedUrl, and the next back key only hides the failure views.
	 */
	private boolean backedFromError = false; // 错误页面按返回键
	/**
	 * Cleared once shouldOverrideUrlLoading loads a link inside the view. After that, the back
	 * button only hides the failure views and never finishes.
	 */
	private boolean canFinish = true; // 响应finish
	/**
	 * Set by postDivId from the page. While it is non-null, the back key calls the page's
	 * mobileBack with it instead of using history, and it is cleared after one use.
	 */
	private String divId; //引用h5页面的id
	private View topBar;
	/**
	 * When this contains "wjl/repairSchedule/otherlist/", the back key jumps three history entries
	 * instead of one.
	 */
	private String otherListUrl;
	/**
	 * Stored by startLoginActivity so that message 1007 can choose which page to reload.
	 */
	private String serviceType;

	/**
	 * Message 1007 reloads the service page for the current uid. A null, empty or "feedback" type
	 * uses AFTER_SERVICE_URL and shows the loading dialog. Any other type, such as "x", loads
	 * DEFAULT_SERVER_URL + "x" + uid. Message 2003 opens Feedback for the "feedback" type, and
	 * messages 2008 and 2040 only close the dialog.
	 */
	@Override
	protected void handleOtherMsg(Message msg) {
		switch (msg.what) {
		case 1007:
			// While a failed load is pending, nothing reloads here; the user retries from the
			// failure layout.
			if (failedUrl != null)
				return;
			if (serviceType == null || serviceType.isEmpty() || serviceType != null && serviceType.equals("feedback")) {
				// Assigning a new object to url makes the reference comparison in PageClient true
				// from here on.
				url = UrlConstants.AFTER_SERVICE_URL + UserSession.currentUser.getUid();
				if (!dialog.isShowing()) {
					showDialog(getString(R.string.loading));
				}
				webView.loadUrl(url);
			} else {
				url = UrlConstants.DEFAULT_SERVER_URL + serviceType + UserSession.currentUser.getUid();
				webView.loadUrl(url);
			}
			if (webView == null)
				return;
			break;
		case 2003:
			if (serviceType != null && serviceType.equals("feedback")) {
				Intent feedback = new Intent(this, Feedback.class);
				startActivity(feedback);
			}
			closeDialog();
			break;
		case 2008:
		case 2040:
			closeDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_sailed_service);
	}

	@Override
	protected void findViewById() {
		webView = (WebView) findViewById(R.id.progressWebView);
		failLayout = (RelativeLayout) findViewById(R.id.fail_layout);
		topBar = (RelativeLayout) findViewById(R.id.top);
		backButton = (ImageButton) findViewById(R.id.back_img);
		titleView = (TextView) findViewById(R.id.title);
	}

	/**
	 * Takes the title from the "title" extra, or the default string when the extra is absent. It
	 * pushes the WebView below the status bar and creates the dialog that handleOtherMsg and
	 * PageClient query with isShowing, so this must run before those callbacks fire.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void processLogic() throws Exception {

		ImmersionBar.setTitleBar(this, topBar);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		Intent intent = getIntent();
		String title = null;
		if (intent != null) {
			title = intent.getStringExtra("title");
		}
		if (title != null) {
			titleView.setText(title);
		} else {
			titleView.setText(R.string.sailed_service);
		}
		// The cast requires the WebView to sit in a LinearLayout; the top margin equals the status
		// bar height.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) webView.getLayoutParams();
		int contentTop = Util.getStatusBarHeight(this);
		param.setMargins(0, contentTop, 0, 0);
		webView.setLayoutParams(param);
		dialog = DialogUtil.getpProcessDialog(this);

		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		settings.setSupportMultipleWindows(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setLoadWithOverviewMode(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		// The mixed content API exists only from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.requestFocus();

		settings.setGeolocationDatabasePath(getFilesDir().getPath());
		// Page script must call these methods through the object named "nativeJs".
		webView.addJavascriptInterface(new JsBridge(), "nativeJs");

		url = getIntent().getStringExtra("sailed_service_url");
		// With uid "42" this gives AFTER_SERVICE_URL + "42"; a null or empty uid gives the bare
		// base URL.
		if (TextUtils.isEmpty(url)) {
			if (UserSession.currentUser.getUid() != null && !UserSession.currentUser.getUid().isEmpty()) {
				url = UrlConstants.AFTER_SERVICE_URL + UserSession.currentUser.getUid();
			} else {
				url = UrlConstants.AFTER_SERVICE_URL;
			}
		}
		Log.d("SailedServiceActivity", "sailed service url : " + url);
		// initialUrl is set only when something is loaded; if it stays null, String.valueOf in
		// isTrustedUrl yields a host-less string that matches nothing.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
			initialUrl = url;
		}
		// Both start hidden and are shown together only on a failure.
		failLayout.setVisibility(View.GONE);
		topBar.setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		webView.setWebChromeClient(new ChromeClient());
		webView.setWebViewClient(new PageClient());
		webView.setOnKeyListener(new KeyListener(webView));
		failLayout.setOnClickListener(new ClickListener());
		backButton.setOnClickListener(new ClickListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with pauseBrowser in onStop.
		WebViewUtil.resumeBrowser(webView);
	}

	@Override
	protected void onStop() {
		super.onStop();
		webView.clearFocus();
		WebViewUtil.pauseBrowser(webView);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Compares the link's host, ignoring case, with the hosts of initialUrl, AFTER_SERVICE_URL and
	 * DEFAULT_SERVER_URL. A null link, or one without a host, gives false.
	 */
	private boolean isTrustedUrl(String link) {
		String host = link == null ? null : Uri.parse(link).getHost();
		return host != null && (host.equalsIgnoreCase(Uri.parse(String.valueOf(initialUrl)).getHost())
				|| host.equalsIgnoreCase(Uri.parse(UrlConstants.AFTER_SERVICE_URL).getHost())
				|| host.equalsIgnoreCase(Uri.parse(UrlConstants.DEFAULT_SERVER_URL).getHost()));
	}

	private class PageClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// initialUrl != url compares references. It stays false until something assigns a new
			// object to url, as message 1007 does, so before that only a missing network marks a
			// failure here.
			if (!NetworkUtil.isNetworkAvailable(context)
					|| (!CloudWindowApp.cloudService.isBackgroundLogin() && initialUrl != SailedServiceActivity.this.url)) {
				if (!backedFromError)
					failedUrl = url;
				loadFailed = true;
				failLayout.setVisibility(View.VISIBLE);
				topBar.setVisibility(View.VISIBLE);
			} else {
				loadFailed = false;
				if (!dialog.isShowing()) {
					showDialog(getString(R.string.loading));
				}
			}
		}
		/**
		 * There are three outcomes. A link to any other host goes to an external ACTION_VIEW
		 * activity and is consumed. On a failure condition the failure views are shown and false
		 * lets the WebView load the link itself. Otherwise the view loads the link and canFinish
		 * is cleared.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!isTrustedUrl(url)) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Log.e(TAG, "no activity for " + url);
				}
				return true;
			}
			if (!NetworkUtil.isNetworkAvailable(context) || 
					(!CloudWindowApp.cloudService.isBackgroundLogin() && initialUrl != SailedServiceActivity.this.url)) {
				failLayout.setVisibility(View.VISIBLE);
				topBar.setVisibility(View.VISIBLE);
				failedUrl = url;
				loadFailed = true;
				return false;
			}
			view.loadUrl(url);
			loadFailed = false;
			canFinish = false;
			return true;
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel(); // 证书无效时不加载
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// On failure the view steps back one entry, if it can, and keeps the failure layout
			// showing above that page. The dialog closes in either case.
			if (!loadFailed) {
				failLayout.setVisibility(View.GONE);
				topBar.setVisibility(View.GONE);
				failedUrl = null;
			} else {
				if (view.canGoBack()) {
					view.goBack();
					backedFromError = true;
				}
			}
			closeDialog();
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			// Only resources whose URL holds both markers are checked; losing the network there
			// triggers the same failure handling and step back as a page failure.
			if(url.contains("wap-ques-chinamacro/quesd") && url.contains(".html")) {
				if(!NetworkUtil.isNetworkAvailable(context)) {
					failLayout.setVisibility(View.VISIBLE);
					topBar.setVisibility(View.VISIBLE);
					failedUrl = url;
					loadFailed = true;
					if (view.canGoBack()) {
						view.goBack();
						backedFromError = true;
					}
				} else {
					loadFailed = false;
				}
			}
			super.onLoadResource(view, url);
		}
		
	}

	private class ChromeClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// The origin is allowed only if its host matches one of the three hosts; the false
			// flag means the choice is not retained.
			callback.invoke(origin, isTrustedUrl(origin), false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
	}
	
	/**
	 * WebView calls these methods from page script on a background thread, not the main thread.
	 */
	public class JsBridge {
		@JavascriptInterface
		public void startFeedbackActivity() {
			if(!NetworkUtil.isNetworkAvailable(SailedServiceActivity.this)) {
				Util.showToast(R.string.tip_network_unavailable);
			}else {
				Intent feedback = new Intent(SailedServiceActivity.this, Feedback.class);
				startActivity(feedback);
			}
		}
		
		@JavascriptInterface
		public void closeSailServiceWeb() {
			finish();
		}
		
		@JavascriptInterface
		public void startLoginActivity(String serviceUrl) {
			serviceType = serviceUrl;
			Intent intent = new Intent(SailedServiceActivity.this, LoginActivity.class);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void showToast(String text, int toastType) {
			// 0 shows a short toast and 1 a long one; any other value is ignored.
			switch (toastType) {
			case 0:
				Util.showToast(text);
				break;
			case 1:
				Util.showLongToast(text);
				break;
			default:
				break;
			}
		}
		
		@JavascriptInterface
		public String getUid() {
			if (UserSession.currentUser.getUid() == null) {
				return null;
			} else {
				if(DeviceManager.getInstance().getDevices() != null && UserSession.isLoggedIn()) {
					return UserSession.currentUser.getUid();
				}
				return null;
			}
		}
		@JavascriptInterface
		public void postDivId(String id) {
			divId = id;
		}
		
		@JavascriptInterface
		public String setOtherListUrl(String url) {
			otherListUrl = url;
			return "";
		}
		
		@JavascriptInterface
		public String getJson() {
			String ts = String.valueOf(new Date().getTime());
			String md5String = Util.md5(UserSession.currentUser.getAPIkey() + ts, 32);
			return Util.getJsonString(new String[] { "uid", "ts", "key" }, new Object[] {UserSession.currentUser.getUid(), ts, md5String });
		}
		
		@JavascriptInterface
		public String getAddress() {
			// Returns the stored address as it is, which may be null.
			Log.e(TAG, "传给js的定位信息==========" + RegionLocator.address);
			return RegionLocator.address;
		}
		
	}
	
	private class KeyListener implements View.OnKeyListener {
		private WebView webView;

		public KeyListener(WebView webView) {
			this.webView = webView;
		}
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if(failedUrl != null && failedUrl.equals(initialUrl) && keyCode == KeyEvent.KEYCODE_BACK) {
					return false;
				}
					
				if (backedFromError && keyCode == KeyEvent.KEYCODE_BACK) {
					closeDialog();
					failLayout.setVisibility(View.GONE);
					topBar.setVisibility(View.GONE);
					backedFromError = false;
					return true;
				}

				if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && divId == null) {
					if(otherListUrl != null && !otherListUrl.isEmpty() && otherListUrl.contains("wjl/repairSchedule/otherlist/")) {
						// Goes three entries back once and clears the marker, so the next back
						// press moves one step.
						webView.goBackOrForward(-3);
						otherListUrl = null;
					}else {
						webView.goBack();
					}
					return true;
				}else if(keyCode == KeyEvent.KEYCODE_BACK && SailedServiceActivity.this.webView != null && divId != null){
					// For divId "list" this loads javascript:mobileBack('list').
					SailedServiceActivity.this.webView.loadUrl("javascript:mobileBack('"+ divId +"')");
					divId = null;
					return true;
				}
			}
			return false;
		}
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.fail_layout:
				if(!NetworkUtil.isNetworkAvailable(SailedServiceActivity.this)) {
					Util.showToast(R.string.tip_network_unavailable);
				}else {
					// onPageStarted recomputes this for the retried load.
					loadFailed = true;
					webView.loadUrl(failedUrl);
				}
				break;
			case R.id.back_img:
				if (failedUrl != null && failedUrl.equals(initialUrl) && canFinish) {
					finish();
				} else {
					closeDialog();
					failLayout.setVisibility(View.GONE);
					topBar.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void initImmersionBar() {
		mImmersionBar = ImmersionBar.with(this);
		mImmersionBar.statusBarDarkFont(true).statusBarColor(R.color.status_bar_color)
		.keyboardEnable(true,WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN).init();
	}
}
