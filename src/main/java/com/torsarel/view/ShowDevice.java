/*
 * Shows one device's control page in a WebView loaded from local HTML resources and keeps that
 * page in step with the app by calling JavaScript functions on it. processLogic looks up the
 * device by the intent's id, and initWebView installs the web clients and a "cloud" JavaScript
 * bridge, then loads index.html from the assets (virtual devices) or from the project path. The
 * loading layout stays up until showWebViewIfReady sees the page finish; load failures switch to
 * the error layout. handleMsg dispatches on msg.what: pushed device state, menu status, faults,
 * unread counts, weather and async results go into the page, while other codes open activities or
 * dialogs. The device, webView, baseUrl, pageUrl and the waitingUserList/retryCount pair are
 * shared between these paths, and the delete flow spans several messages.
 */
package com.torsarel.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.torsarel.tts.TtsManager;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Menu;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.manager.VersionManager;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.base.util.WebViewUtil;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.category.DeviceWebBridge;
import com.garrevan.lib.message.bind.GuessReportMessage;
import com.garrevan.lib.message.bind.DeviceQueryMessage;
import com.garrevan.lib.request.device.UnbindRequest;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.MessageDispatcher;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.util.DeviceHelper;
import com.garrevan.lib.util.SessionCache;
import com.garrevan.view.core.DeviceTypeManager;
import com.garrevan.view.core.MenuManager;
import com.garrevan.view.custom.ProgressWebView;
import com.garrevan.view.domain.DeviceType;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.DeviceLoadUtil;
import com.garrevan.view.util.ViewGlobal;
import com.garrevan.view.widget.BaseContainer;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device detail screen built on BaseContainer, whose lifecycle hooks (loadViewLayout,
 * findViewById, setListener, processLogic) set it up and whose handleMsg receives the app's
 * broadcast messages.
 */
public class ShowDevice extends BaseContainer {
    private static final String TAG = "ShowDevice";
    private final String cloudWindowDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath()
            + File.separator + "garrevan" + File.separator + "cloudWindow";
    private TtsManager.TtsCallback voiceListener;
    private ProgressWebView webView;
    private TextView titleView;
    private View loadingLayout;
    private View errorLayout, errorReloadLayout, reloadButton;
    private CloudDialog confirmDialog;
    private Device device = null;
    /**
     * Counts attempts to fetch the user list for deletion; because message 2057 stops once it
     * exceeds 3, a failing request is re-sent at most three times (1→2, 2→3, 3→4, then give up).
     */
    private int retryCount = 1;
    /**
     * Set when the user starts a delete (2036) and cleared when the user list arrives (2056) or
     * retries run out (2057), so a user list that arrives unasked never opens a dialog.
     */
    private boolean waitingUserList = false;
    /**
     * Set by showResError so that showWebViewIfReady knows the status bar was switched to the
     * error style and must be restored.
     */
    private boolean hasResError;
    /**
     * baseUrl is the root the page was loaded from and serves as the prefix test in
     * showWebViewIfReady; pageUrl is the full index.html URL reloaded after resources are fetched
     * again. Both stay null for virtual devices.
     */
    private String baseUrl, pageUrl;

    @Override
    protected void handleMsg(Message msg) {
        // Every branch below talks to the page, so without a web view each message is dropped.
        if (webView == null) {
            Log.e(TAG, "初始化webview出错，无法显示设备详情");
            return;
        }

        switch (msg.what) {
            case 2060:
                exit();
                break;
            case 2011:
                // JSONObject.quote turns the name into a valid JavaScript string literal, so
                // quotes or backslashes in a device name cannot break the call.
                webView.loadUrl("javascript:updateDeviceName(" + JSONObject.quote(device.getName()) + ")");
                break;
            case 2005:
            case 2006:
                // Online and offline notices name a device id in msg.obj; only those for the shown
                // device refresh the page.
                if ((msg.obj != null) && (device != null) && device.getId().equals(msg.obj)) {
                    WebViewUtil.setOnlineStatus(device, webView);
                }
                break;
            case 1007:
            case 1010:
            case 1011:
                // These codes only close the open dialog while a relogin is running; otherwise
                // they are ignored.
                if (SessionCache.reloginInProgress) {
                    closeDialog();
                }
                break;
            case 2064:
                GuessReportMessage message = (GuessReportMessage) msg.obj;
                // Builds the JSON text by concatenation, with the product, guess key and result
                // under numbered keys in "as". It is then quoted, so post receives a string and
                // not an object.
                String str = "{\"as\":{\"1004\":\"" + message.getProduct() + "\",\"1005\":\"" + message.getGuessKey()
                        + "\",\"1006\":\"" + message.getGuessResult() + "\"}}";
                webView.loadUrl("javascript:post(" + JSONObject.quote(str) + ")");
                break;
            case 2061:
                try {
                    String deviceStatue = (String) msg.obj;
                    if (deviceStatue != null) {
                        JSONObject device = new JSONObject(deviceStatue);
                        // Pushed state names its device either as "sid" or as "from"; "sid" wins
                        // when both are present.
                        String sid = device.has("sid") ? device.optString("sid") : device.optString("from");
                        if ((this.device != null) && (this.device.getId() != null)
                                && this.device.getId().equals(sid)) {
                            JSONObject asObject = device.optJSONObject("as");
                            // A state whose "as" text contains an array of objects, such as
                            // {"as":{"k":[{...}]}}, is passed to post2 as a JavaScript object
                            // literal. Any other state goes to post as a quoted string.
                            if ((asObject != null) && asObject.toString().contains("[{")) {
                                webView.loadUrl("javascript:post2(" + device + ")");
                            } else {
                                webView.loadUrl("javascript:post(" + JSONObject.quote(deviceStatue) + ")");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2081:// 服务端推送后的菜单状态
                try {
                    String menuStatus = (String) msg.obj;
                    if (menuStatus != null) {
                        JSONObject oMenuStatus = new JSONObject(menuStatus);
                        // handleMenuStatus itself drops statuses meant for other devices.
                        handleMenuStatus(oMenuStatus);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2082:
                try {
                    String faultStatue = (String) msg.obj;
                    if (faultStatue != null) {
                        JSONObject fault = new JSONObject(faultStatue);
                        String sid = fault.has("sid") ? fault.optString("sid") : fault.optString("from");
                        if ((device != null) && (device.getId() != null) && device.getId().equals(sid)) {
                            // After the fault is shown, the unread count for this device and the
                            // logged-in user is read again, because the fault may have added a
                            // message.
                            webView.loadUrl("javascript:fault(" + JSONObject.quote(faultStatue) + ")");
                            // 设备异常更新js消息中心数目
                            int unReadMsgCount = DBUtil.instance().getUnReadMsgCount(device.getId(),
                                    "typeDevice", Global.user.getUid());
                            webView.loadUrl("javascript:messageShow(" + unReadMsgCount + ")");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2056:
                Log.i(TAG, "get user list success");
                // Ignored unless a delete started by 2036 is waiting for this list.
                if ((msg.obj == null) || !waitingUserList) {
                    return;
                }
                waitingUserList = false;
                JSONArray users = (JSONArray) msg.obj;
                // 检查当前用户是否当前设备的主人
                Log.i(TAG, "检查当前用户是否设备的主人");
                // Cases: a host with 3 users gets the transfer dialog listing the 2 others; a host
                // with 0 users returns; a host with exactly 1 user (only themselves) and any
                // non-host both get the plain delete dialog.
                if (DeviceHelper.isCurrentUserHost(users) && (users.length() != 1)) {// 如果当前用户是宿主，则需要进入转移拥有权页面
                    if (users.length() > 1) {
                        showTransferHostDialog(device, users);
                    } else {
                        return;
                    }
                } else {
                    showDeleteDialog(device);
                }
                break;

            case 2057:
                Log.i(TAG, "get user list error:" + msg.obj);
                // Gives up when there is no device id or after three retries; otherwise it asks
                // again and waits for another 2056 or 2057.
                if ((device == null) || (device.getId() == null) || (retryCount > 3)) {
                    waitingUserList = false;
                    return;
                }
                retryCount++;
                ServiceRequests.requestDeviceControl(device.getId());
                break;

            case 2089:
                Log.d(TAG, "startSpeak");
                String text = (String) msg.obj;
                // Speaking ends in the TTS callback's onSpeechDone, which may push the last menu
                // step to the page.
                if (!TextUtils.isEmpty(text)) {
                    TtsManager.getInstance().speak(text);
                }
                break;

            case 1001:
            case 1021:
            case 3003:
                exit();
                break;

            case 10042:
                // Virtual devices have no message center, so unread counts are only refreshed for
                // real devices with an id.
                if ((device == null) || device.isVirtual() || (device.getId() == null)) {
                    return;
                }
                String id = (String) msg.obj;
                if (device.getId().equals(id)) {
                    int unReadMsgCount = DBUtil.instance().getUnReadMsgCount(device.getId(),
                            "typeDevice", Global.user.getUid());
                    webView.loadUrl("javascript:messageShow(" + unReadMsgCount + ")");
                }
                break;
            case 10043:
                if ((device == null) || device.isVirtual() || (device.getId() == null)) {
                    return;
                }
                // The async result arrives as a map with "did" and "result"; only results for the
                // shown device are quoted and handed to httpReqResp.
                HashMap<String, String> results = (HashMap<String, String>) msg.obj;
                String did = results.get("did");
                if (device.getId().equals(did)) {
                    String result = results.get("result");
                    Log.e(TAG, "H5_ASYNC_RESULT 异步回调结果：" + result);
                    webView.loadUrl("javascript:httpReqResp(" + JSONObject.quote(result) + ")");
                }
                break;

            case 9001:
                // The offline call is only made when the device is reachable neither through the
                // cloud nor on the LAN.
                if ((device != null) && !device.isOnline() && !device.isLanOnline() && (webView != null)) {
                    webView.loadUrl("javascript:offline()");
                }
                break;
            case 10041:
                // Weather comes from the cache under "weather"; if nothing is cached the page is
                // left alone.
                String weather = CacheManager.getString("weather", null);
                if (weather != null) {
                    webView.loadUrl("javascript:updateWeather(" + JSONObject.quote(weather) + ")");
                }
                break;
            case 9027:
                // Closes the screen only when msg.obj equals the shown device's id.
                if (!(device != null && device.getId().equals((String) msg.obj)))
                    return;
                finish();
                break;
            case 9017:
                handleDeviceDeleted(msg);
                break;
            case 2107:
                // The URL in msg.obj is passed through as the "sailed_service_url" extra.
                Intent intent = new Intent(this, SailedServiceActivity.class);
                intent.putExtra("sailed_service_url", (String) msg.obj);
                startActivity(intent);
                break;

            case 9032:
                closeDialog();
                break;

            case 2032:
                // Sharing, renaming and deleting all check the network first, then whether the
                // cloud service's background login holds, and show a toast for whichever fails.
                if (device == null) {
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    Util.showToast(R.string.tip_network_unavailable);
                } else if (CloudWindowApp.cloudService.isBackgroundLogin() == false) {
                    Util.showToast(R.string.tip_server_unconnect);
                } else {
                    Intent intent0 = new Intent(context, ShareDeviceActivity.class);
                    intent0.putExtra("deviceId", (String) msg.obj);
                    startActivity(intent0);
                }
                break;
            case 2033:
                // Opens the message list filtered by the same "typeDevice" type used for the
                // unread counts above.
                Intent intentMsg = new Intent(context, MsgListActivity.class);
                intentMsg.putExtra("msgType", "typeDevice");
                intentMsg.putExtra("deviceId", (String) msg.obj);
                startActivity(intentMsg);
                break;

            case 2035:
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    Util.showToast(R.string.tip_network_unavailable);
                } else if (CloudWindowApp.cloudService.isBackgroundLogin() == false) {
                    Util.showToast(R.string.tip_server_unconnect);
                } else {
                    showRenameDialog(device);
                }
                break;
            case 2036:
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    Util.showToast(R.string.tip_network_unavailable);
                } else if (CloudWindowApp.cloudService.isBackgroundLogin() == false) {
                    Util.showToast(R.string.tip_server_unconnect);
                } else {
                    // A sub-device goes straight to the delete dialog. For other devices, the
                    // user-list reply arrives as 2056 or 2057, and those only act while
                    // waitingUserList is true.
                    if (device.isSubDevice()) {// 子设备不需要检查主人
                        showDeleteDialog(device);
                    } else {
                        ServiceRequests.requestDeviceControl(device.getId());// 这里先检查下授权用户列表
                    }
                    waitingUserList = true;
                }
                break;
            case 2039:
                // The About screen gets the device id and, when the page sent one, an attribute
                // string.
                if (device == null) {
                    break;
                }
                Intent intentAbout = new Intent(context, DeviceAboutActivity.class);
                if (msg.obj != null) {
                    intentAbout.putExtra("attr", msg.obj.toString());
                }
                intentAbout.putExtra("deviceId", device.getId());
                startActivity(intentAbout);
                break;
            case 2030:
            case 2111:
                // msg.obj carries a model id; handleReloadDeviceRes ignores models other than this
                // device's.
                handleReloadDeviceRes((String) msg.obj);
                break;
            case 2055:
                Intent signInDetail = new Intent(this, DeviceUsersActivity.class);
                signInDetail.putExtra("did", device.getId());
                startActivity(signInDetail);
                break;
            case 2037:
                startRebind(device);
                break;
            case 2034:
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    Util.showToast(R.string.tip_network_unavailable);
                } else if (CloudWindowApp.cloudService.isBackgroundLogin() == false) {
                    Util.showToast(R.string.tip_server_unconnect);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.show_device);
    }

    @Override
    protected void findViewById() {
        webView = (ProgressWebView) findViewById(R.id.web_device);
        loadingLayout = findViewById(R.id.loading_layout);
        errorLayout = findViewById(R.id.error_layout);
        errorReloadLayout = findViewById(R.id.error_reload_layout);
        reloadButton = findViewById(R.id.reload_btn);

        titleView = (TextView) findViewById(R.id.title);

        // While the reload progress layout is showing, a second click is ignored so only one
        // reload runs at a time.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorReloadLayout.isShown()) {
                    return;
                }
                reloadDevice();
            }
        });
    }

    @Override
    protected void setListener() {
        // The callback is registered on the shared TtsManager and cleared again in onDestroy.
        voiceListener = new TtsManager.TtsCallback() {
            @Override
            public void onStart() {
                Log.d(TAG, "onStart");
            }

            @Override
            public void onInit(final boolean success) {
                Log.d(TAG, "VoiceSynListener onInit : " + success);
                // Each failed init schedules another startInit on the UI thread, with no count
                // limit in this callback.
                if (!success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TtsManager.getInstance().startInit();
                        }
                    });
                }
            }

            @Override
            public void onSpeechDone(final boolean succ) {
                Log.d(TAG, "VoiceSynListener onSynResult : " + succ);
                // Moved to the UI thread because sendMenuLastStepInfo calls into the WebView. It
                // runs only after a successful utterance.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (succ) {
                            sendMenuLastStepInfo();
                        }
                    }
                });
            }
        };
        TtsManager.getInstance().setCallback(voiceListener);
    }

    @Override
    protected void processLogic() throws Exception {
        // 根据ID找到设备信息
        String deviceId = getIntent().getStringExtra("deviceId");
        // The device may be null for an unknown id; the web view then loads nothing and the
        // loading layout stays visible.
        device = DeviceManager.getInstance().getDevice2(deviceId);
        titleView.setText(R.string.load_error);

        // Only logs whether the device's zip and folder exist under Constant.SOFT_PATH; it changes
        // nothing.
        checkH5Resource();

        // 等待设备状态查询成功
        webView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        // 初始化网页
        initWebView(deviceId);

        // Only real, online devices with an id get state work. If a usable status is cached, the
        // cached menu status is replayed after 500 ms so the page has a moment to load; otherwise
        // a device query is sent. Offline devices get neither.
        if ((device != null) && !device.isVirtual() && (device.getId() != null)) {
            if (device.isOnline() || device.isLanOnline()) {
                if ((device.getStatus() != null) && !device.isQueryFailed()) {
                    if (device.getMenuStatus() != null) {
                        final String menuStatusStr = device.getMenuStatus().toString();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ActionUtil.processMenuInfo(device, device.getMenuStatus());
                                } catch (JSONException e) {
                                    // If the menu info cannot be processed, the raw cached menu
                                    // status is sent to menuPost instead.
                                    webView.loadUrl("javascript:menuPost(" + JSONObject.quote(menuStatusStr) + ")");
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                    }
                } else {
                    MessageDispatcher.getInstance().sendMessage(new DeviceQueryMessage(device.getId()));
                }
            }
            // Device details are requested only when no version is stored for this device yet.
            if (VersionManager.instance().getVersion(device.getId()) == null) {
                ServiceRequests.requestDeviceDetail(device.getId());
            }
            // Records the shown device globally; onDestroy resets it to null.
            Global.curDid = device.getId();
        }
        TtsManager.getInstance().startInit();
    }

    private void checkH5Resource() {
        if (device != null) {
            // Logs whether the device's zip archive and unpacked folder exist under
            // Constant.SOFT_PATH; it is diagnostic only and changes no state.
            File zipFile = new File(Constant.SOFT_PATH + File.separator + device.getZipFileName());
            Log.d(TAG, "资源压缩包 " + device.getZipFileName() + (zipFile.exists() ? " 存在" : " 不存在"));
            File folder = new File(Constant.SOFT_PATH + File.separator + device.getFolderName());
            Log.d(TAG, "资源文件夹 " + device.getFolderName() + (folder.exists() ? " 存在" : " 不存在"));
        } else {
            Log.d(TAG, "checkH5Resource device null");
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView(String deviceId) {

        // The spinner is handed to ProgressWebView to show while pages load.
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.anim.progress));
        progressBar.requestLayout();
        webView.setProgressView(progressBar);
        // Both onReceivedError overloads, the request-based one and the older code-based one, lead
        // to showResError. onPageFinished and a progress of 100 both call showWebViewIfReady,
        // which does nothing once the view is shown, so calling it twice is harmless.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.e(TAG, "webDevice onReceivedError : " + request.getUrl() + "," + error.toString());
                showResError();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "setWebViewClient onPageFinished : " + url);
                showWebViewIfReady(view);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                Log.e(TAG, "webDevice onReceivedError : " + failingUrl + "," + errorCode + "," + description);
                showResError();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d(TAG, "setWebChromeClient onProgressChanged : " + newProgress);
                if (100 == newProgress) {
                    Log.d(TAG, "setWebChromeClient onProgressChanged 100");
                    showWebViewIfReady(view);
                }
            }
        });

        // Get the webview settings instance
        WebSettings webSettings = webView.getSettings();
        webSettings.setAppCacheEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load read the resources again instead of using the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A fixed text zoom of 100 keeps the system font size from scaling the page layout.
        webSettings.setTextZoom(100);
        // Remote debugging of page content is only turned on for debuggable builds on KitKat and
        // newer, where the API exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            webView.setWebContentsDebuggingEnabled(true);
        }
        // disable long click on webview,otherwise a pop up menu will show up
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long click so the default menu never appears.
                return true;
            }
        });
        // The page reaches native code through window.cloud; the bridge is bound to this device id
        // and this activity.
        webView.addJavascriptInterface(new DeviceWebBridge(deviceId, this), "cloud");

        if (device != null) {

            // Virtual devices load bundled pages from assets; real devices load downloaded pages
            // from Global.sProjectWholePath.
            if (device.isVirtual()) {
                webView.loadUrl("file:///android_asset/"
                        + device.getFolderName() + "/index.html");
            } else {
                Log.d(TAG, "SDK_INT : " + Build.VERSION.SDK_INT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// android 7.0
                    baseUrl = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", new File(Global.sProjectWholePath)).toString();
                } else {
                    baseUrl = Uri.fromFile(new File(Global.sProjectWholePath)).toString();
                }

                pageUrl = baseUrl + File.separator + device.getFolderName() + "/index.html";
                Log.d(TAG, "url : " + pageUrl);

                // Loads the page only when DeviceLoadUtil reports the resources usable; otherwise
                // the error layout is shown at once.
                if (DeviceLoadUtil.checkDeviceRes(device, true)) {
                    Log.d(TAG, "initWebView 资源正常: ");
                    webView.loadUrl(pageUrl);
                    errorLayout.setVisibility(View.GONE);
                    errorReloadLayout.setVisibility(View.GONE);
                } else {
                    showResError();
                }
            }
        }
    }

    /**
     * 显示重命名的提示框
     */
    private void showRenameDialog(final Device device) {
        // Dialog type 6 is the editable variant; it is prefilled with the current name and limited
        // to 8 characters.
        confirmDialog = DialogUtil.createDialog(ShowDevice.this, 6);
        confirmDialog.setTitle(this.getString(R.string.menu_edit));
        confirmDialog.setContent(device.getName());
        ((CloudDialog.NormalDialog) confirmDialog).setEditMaxLength(8);
        confirmDialog.show();
        confirmDialog.setPositiveButton(null, new CloudDialog.DialogCallback() {
            @Override
            public void perform() {
                String name = ((CloudDialog.NormalDialog) confirmDialog).getEdit().getText().toString();
                // An empty name is rejected with a toast and no request is sent.
                if (TextUtils.isEmpty(name)) {
                    Util.showToast(R.string.device_name_not_null);
                    return;
                }
                ServiceRequests.modifyDevice(device.getId(), name);
            }
        });
    }

    /**
     * Confirming sends the unbind request and closes the screen at once, without waiting for the
     * server's answer.
     */
    private void showDeleteDialog(final Device device) {
        confirmDialog = DialogUtil.createDialog(ShowDevice.this, 1);
        confirmDialog.setTitle(R.string.menu_del);
        confirmDialog.setContent(ShowDevice.this.getString(R.string.tip_del, device.getName()));
        confirmDialog.show();
        confirmDialog.setPositiveButton(null, new CloudDialog.DialogCallback() {
            @Override
            public void perform() {
                ServiceRequests.unbindDevice(device);
                finish();
            }
        });
    }

    /**
     * 显示转移拥有权的提示框
     */
    private void showTransferHostDialog(final Device device, final JSONArray users) {
        // Shown when the current user is the host and other users exist, so ownership must pass to
        // one of them before the host leaves.
        confirmDialog = DialogUtil.createDialog(ShowDevice.this, 1);
        confirmDialog.setTitle(R.string.menu_del);
        confirmDialog.setContent(ShowDevice.this.getString(R.string.host_delete_warn));
        confirmDialog.show();

        confirmDialog.setPositiveButton(R.string.go_tranfer, new CloudDialog.DialogCallback() {
            @Override
            public void perform() {
                // The arrays have length - 1 slots, which holds only while at most one entry has a
                // nonzero "host". For 3 users with one host, the 2 others fill slots 0 and 1.
                // Entries without "host" throw and are skipped.
                int length = users.length();
                int len = 0;
                final String[] name = new String[length - 1];
                final String[] uids = new String[length - 1];
                for (int i = 0; i < length; i++) {
                    try {
                        JSONObject obj = users.getJSONObject(i);
                        if (obj.getInt("host") == 0) {
                            name[len] = obj.optString("nickname");
                            uids[len] = obj.optString("uid");
                            len++;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Uses the inherited dialog field rather than confirmDialog; the same field is
                // reused for the confirmation shown after a pick.
                dialog = DialogUtil.createDialog(ShowDevice.this, 3);
                dialog.setTitle(R.string.title_transfer_host_to);
                dialog.setListviewAdapter(name);
                dialog.show();
                dialog.getListView().setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                dialog.dismiss();
                                dialog = DialogUtil.createDialog(ShowDevice.this, 1);
                                dialog.setContent(ShowDevice.this
                                        .getString(R.string.tip_tranfer_warn,
                                                name[position]));
                                dialog.hideTitle();
                                dialog.show();
                                dialog.setPositiveButton(null, new CloudDialog.DialogCallback() {
                                    @Override
                                    public void perform() {
                                        // The host unbinds by handing ownership to the uid at the
                                        // chosen position.
                                        ServiceRequests
                                                .unbindDeviceByType(
                                                        device.getId(),
                                                        UnbindRequest.UnbindType.HOST_UNBIND,
                                                        uids[position]);
                                    }
                                });
                            }
                        });
            }
        });
    }

    /**
     * 重新绑定
     */
    public void startRebind(Device device) {
        // Rebinding needs WiFi; otherwise only a toast is shown. oper_type 5 and "rebind" tell
        // AddGuideActivity which flow to run.
        if (NetworkUtil.isWifiConnected(this)) {
            Intent intentRebind = new Intent(this, AddGuideActivity.class);
            intentRebind.putExtra("bindDevice", "rebind");
            intentRebind.putExtra("deviceId", device.getId());
            intentRebind.putExtra("deviceModel", device.getModelId());
            intentRebind.putExtra("oper_type", 5);
            startActivity(intentRebind);
        } else {
            Util.showToast(R.string.tip_connect_wifi);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this as the current page and restarts the service's polling.
        ViewGlobal.currentPage = this;
        WebViewUtil.resumeBrowser(webView);
        CloudWindowApp.cloudService.startPolling();

        // 延迟后再次恢复网页
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                WebViewUtil.resumeBrowser(webView);
            }
        }, 500);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the whole app has left the foreground, the cloud service is told so through
        // setForeground(true).
        if (!Util.isRunningForeground(this)) {
            CloudWindowApp.cloudService.setForeground(true);
        }
    }

    @Override
    public void exit() {
        // Dismisses any open dialog first so it does not outlive the finishing activity.
        closeDialog();
        ShowDevice.this.finish();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before destroy() so the layout does not keep a
        // destroyed view.
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();

            // remove the web view from its parent if present
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            // remove all child views of the web view
            webView.removeAllViews();
            webView.destroy();
        }
        // Clears the global device id and the TTS callback so neither points at this finished
        // screen.
        Global.curDid = null;
        // 释放语言合成
        TtsManager.getInstance().clearCallback();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the browser while the screen is in the background; onResume resumes it.
        WebViewUtil.pauseBrowser(webView);
    }

    private void handleMenuStatus(JSONObject menuStatusObj) {
        // Menu status names its device only in "from".
        String did = menuStatusObj.optString("from");
        if ((device == null) || (device.getId() == null) || !device.getId().equals(did)) {
            // 防止发送不是当前设备的消息给web
            return;
        }
        // 将菜单状态给到web
        webView.loadUrl("javascript:menuPost(" + JSONObject.quote(menuStatusObj.toString()) + ")");
        // Statuses "2", "3" and "5" keep the screen on; any other status clears the flag. The flag
        // is tested first so it is only added or cleared when it actually changes.
        Menu menu = MenuManager.getInstance().getMenu(menuStatusObj.optString("id"), false);
        String currentStatus = menuStatusObj.optString("status");
        if (menu != null) {
            if ((currentStatus.equals("2") || currentStatus.equals("3")) || currentStatus.equals("5")) {
                if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0) {
                    Log.d(TAG, "add FLAG_KEEP_SCREEN_ON");
                    // 保持亮屏
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            } else {
                if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
                    Log.d(TAG, "clear FLAG_KEEP_SCREEN_ON");
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
            // Status "4" at the menu's last step with no stepInfo means the page lacks the final
            // step text, so it is filled in right away.
            if (currentStatus.equals("4")
                    && MenuManager.getRealStep(menu, menuStatusObj).equals(
                    String.valueOf(menu.getMaxStepIndex()))
                    && TextUtils.isEmpty(menuStatusObj.optString("stepInfo"))) {
                sendMenuLastStepInfo();
            }
        }
    }

    /**
     * 语音播放完毕后，补发最后一步的菜单信息给网页。
     */
    private void sendMenuLastStepInfo() {
        // Works on the cached menu status, not on a pushed one, so it also serves the TTS done
        // callback.
        JSONObject menuStatusObj = device.getMenuStatus();
        if (menuStatusObj == null) {
            return;
        }
        Menu menu = MenuManager.getInstance().getMenu(menuStatusObj.optString("id"), false);
        String currentStep = menuStatusObj.optString("status");
        if ((menu == null) || !currentStep.equals("4")) {
            return;
        }
        String stepIndex = MenuManager.getRealStep(menu, menuStatusObj);
        int maxStepIndex = menu.getMaxStepIndex();
        int stepIndexInt;
        try {
            // A step that cannot be parsed is treated as the last step, so the final info is still
            // sent.
            stepIndexInt = Integer.valueOf(stepIndex);
        } catch (Exception e) {
            stepIndexInt = maxStepIndex;
        }
        Log.d(TAG, "sendMenuLastStepInfo currentStep,maxStep,totalStep: " + stepIndexInt + "," + maxStepIndex + "," + menu.getTotalStep());
        // With max step 5 and 7 total steps, step "5" or "6" passes; step "7" fails because 7 > 7
        // is false.
        if (stepIndexInt >= maxStepIndex && menu.getTotalStep() > stepIndexInt) {// 只有播放了最后一步，或者播放超过了最后一步才会触发
            String[] strArray = menu.getStepInfo(stepIndex, menuStatusObj.optString("status"), true);
            // When "as" exists, optJSONObject returns the stored object, so the puts below change
            // it in place inside menuStatusObj.
            JSONObject lastStepAsObject = menuStatusObj.optJSONObject("as");
            if (lastStepAsObject == null)
                lastStepAsObject = new JSONObject();
            try {
                lastStepAsObject.put(String.valueOf(3001), menu.getName());
                menuStatusObj.put("name", menu.getName());
                menuStatusObj.put("totalStep", menu.getTotalStep());

                // The array's index 1 is stored as "stepPic" and index 2 as "stepInfo"; all three
                // entries are also copied into "as".
                if (strArray != null) {
                    lastStepAsObject.put(String.valueOf(3005), strArray[0]);
                    lastStepAsObject.put(String.valueOf(3007), strArray[1]);
                    lastStepAsObject.put(String.valueOf(3008), strArray[2]);
                    menuStatusObj.put("stepInfo", strArray[2]);
                    menuStatusObj.put("stepPic", strArray[1]);
                }

                lastStepAsObject.put(String.valueOf(3002), menu.getTotalStep());
                lastStepAsObject.put(String.valueOf(3009), 0);
                lastStepAsObject.put(String.valueOf(3000), menuStatusObj.optString("id"));

                lastStepAsObject.put(String.valueOf(3003), stepIndex);

                lastStepAsObject.put(String.valueOf(3004), menuStatusObj.optString("left"));
                lastStepAsObject.put(String.valueOf(3006), menuStatusObj.optString("status"));

                // realStep is one-based; for example, index 5 becomes 6.
                menuStatusObj.put("realStep", stepIndexInt + 1);
                // Setting "from" to this device lets the page, and handleMenuStatus, match the
                // status to the device; the changed object is stored back on the device before it
                // is pushed.
                menuStatusObj.put("from", device.getId());
                device.setMenuStatus(menuStatusObj);
                webView.loadUrl("javascript:menuPost(" + JSONObject.quote(menuStatusObj.toString()) + ")");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initImmersionBar() {
        // Normal page style: a transparent status bar with dark icons, with content fitted to the
        // system windows.
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar
                .fitsSystemWindows(true)
                .transparentStatusBar()
                .statusBarDarkFont(true)

                .init();
    }

    private void showResError() {
        // Called from both WebViewClient error callbacks and from initWebView when resources fail
        // the check.
        Log.d(TAG, "deviceResError 资源异常: ");
        hasResError = true;
        // Switches the status bar to a solid color behind the title bar, because the error layout
        // is native and not the page. hasResError lets showWebViewIfReady undo this later.
        if (mImmersionBar != null) {
            ImmersionBar.setTitleBar(this, findViewById(R.id.top));
            mImmersionBar
                    .fitsSystemWindows(false)
                    .statusBarDarkFont(true)
                    .statusBarColor(R.color.status_bar_color)
                    .init();
        }
        loadingLayout.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        // The reload progress layout stays hidden, so the reload button will accept a click.
        errorReloadLayout.setVisibility(View.GONE);
    }

    private void reloadDevice() {
        // Shows the error layout with its progress part visible; that part blocks further clicks
        // until handleReloadDeviceRes hides it or the page loads.
        loadingLayout.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorReloadLayout.setVisibility(View.VISIBLE);

        // The result is handled in handleReloadDeviceRes when a 2030 or 2111 message names this
        // device's model.
        DeviceLoadUtil.reloadDeviceRes(device);
    }

    private void handleReloadDeviceRes(String modelId) {
        Log.d(TAG, "onReloadDeviceRes : " + modelId);
        // Only this device's model matters, and a page already on screen is not reloaded.
        if (device == null || modelId == null || !modelId.equals(device.getModelId())) {
            return;
        }
        if (webView == null) {
            return;
        }
        if (webView.isShown()) {
            return;
        }

        DeviceType deviceType = DeviceTypeManager.getInstance().getDeviceType(modelId);
        // A Normal status reloads pageUrl, and showWebViewIfReady then swaps the layouts in. Any
        // other status returns to the error layout without progress, so the user can try again.
        if (deviceType.getStatus() == DeviceType.Status.Normal) {
            Log.d(TAG, "onReloadDeviceRes 正常重新加载");
            webView.loadUrl(pageUrl);
        } else {
            Log.d(TAG, "onReloadDeviceRes 异常");
            loadingLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            errorReloadLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showWebViewIfReady(WebView view) {
        // Called on page finish and on 100 % progress; uses the view's current URL to decide.
        String url = view.getUrl();
        if (device == null || url == null) {
            return;
        }

        // Acts only for pages under baseUrl or the assets root, and only while the web view is
        // still hidden, so later loads and the second callback change nothing.
        if ((baseUrl != null && url.startsWith(baseUrl) || url.startsWith("file:///android_asset/"))
                && !webView.isShown()) {
            WebViewUtil.setOnlineStatus(device, webView);

            // Online status is pushed for any matching page, but the layouts only switch for the
            // index.html entry page.
            if (url.endsWith("index.html")) {
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                errorReloadLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                Log.d(TAG, "setWebViewShow webDevice VISIBLE");
                // After an earlier resource error, the status bar is rebuilt in the normal
                // transparent style.
                if ((mImmersionBar != null) && hasResError) {
                    mImmersionBar.destroy();
                    initImmersionBar();
                }
            }
        }
    }

    protected void handleDeviceDeleted(Message msg) {
        // msg.obj must be a message id string; it is resolved to a stored Msg.
        if (!(msg.obj instanceof String)) {
            return;
        }
        Msg message = DataUtil.getMsgWithId((String) msg.obj);
        if (message == null || device == null
                || !device.getId().equals(message.getDeviceId())) {
            return;
        }

        // Only "unbind" and "reset" messages for the shown device close the screen.
        if ("unbind".equals(message.getOfficialId())
                || "reset".equals(message.getOfficialId())) {
            Log.i(TAG, "device has been deleted by host, finish");
            finish();
        }
    }

    /**
     * Closes the screen directly; unlike exit, it does not close an open dialog first.
     */
    public void back(View v) {
        finish();
    }

}
