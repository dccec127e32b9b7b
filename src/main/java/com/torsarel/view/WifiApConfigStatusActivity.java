/*
 * Runs one device network-configuration session: it reads the home Wi-Fi credentials, device model
 * and operation type from the launching intent, then starts the device discovery paths in
 * startConfig. Discovery runs through BleConfigFacade, plus a Wi-Fi scan for a device hotspot that
 * BindHelper can take over. Progress arrives through ConfigCallback (moved to the UI thread into
 * onConfigMessage and handleDeviceResult), through wifiReceiver, and as numbered messages in
 * handleOtherMsg. Each path ends in a bind, rebind or clear-binding request followed by
 * exitOnSuccess or finish, or else in showConfigFailure. Shared flags such as configing,
 * scanPending, wifiScanEnabled, wifiConnectPending, deviceReady and step decide which late events
 * still act. startConfig depends on processLogic having built configurer, wifiHelper, the
 * animations and locationService first.
 */
package com.torsarel.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.gyf.barlibrary.ImmersionBar;
import com.ralvitra.bleconfig.BleConfigFacade;
import com.ralvitra.bleconfig.BleConfigManager;
import com.ralvitra.bleconfig.ConfigCallback;
import com.ralvitra.bleconfig.Constant;
import com.ralvitra.bleconfig.Constant.ConfigMessage;
import com.ralvitra.bleconfig.DeviceInfo;
import com.ralvitra.bleconfig.DeviceSearchInfo;
import com.ralvitra.bleconfig.ModelInfo;
import com.ralvitra.bleconfig.NetworkInfo2;
import com.torsarel.R;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.tools.Errors;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.PermissionUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.core.WebViewActivity;
import com.garrevan.lib.message.bind.AddDeviceMessage;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.LocationService;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.util.BindHelper;
import com.garrevan.lib.service.UserSession;

import java.util.List;

import org.json.JSONObject;

/**
 * Each startConfig call begins a fresh attempt; the retry button calls it again only after
 * showConfigFailure has reset the screen.
 */
public class WifiApConfigStatusActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = BaseActivity.class.getSimpleName();
    /**
     * Comes from the application's sdkManager; locationListener is added on every startConfig and
     * removed in onDestroy.
     */
    protected LocationService locationService;
    private String wifiSsid;
    private String wifiPassword;
    private String deviceModel;
     private int deviceConfigType;
    /**
     * 4 adds a new device and is the intent default; 5 reports a Wi-Fi update of an existing
     * device; 6 clears the binding of the device named in deviceId.
     */
    private int operType;
    /**
     * Read from the intent only when operType is 5 or 6; for 4 it is filled when message 3019 or
     * the device report supplies an id.
     */
    private String deviceId;
    /**
     * Drives the hotspot path and is released in onDestroy, on back, and once the device enters
     * configuration.
     */
    private BindHelper wifiHelper = null;

    private View backImg;
    private TextView titleText;
    private View topBar;

    private ImageView configingImg;
    private ImageView configErrImg;
    private TextView connTipText;

    private View retryBtn;
    private View configErrReasonLayout;
     private View seeReasonBtn;
    private TextView deviceConnNetworkText;
    /**
     * Set only by message 3019; bindDevice does nothing while it is null, and the bind-limit reset
     * dialog reads its id, pin, name and key.
     */
    private AddDeviceMessage addInfo;

    private ImageView connDeviceImg;
    private ImageView sendInfoImg;
    private ImageView deviceConnNetworkImg;

    private String addType;

    private Animation connDeviceAnim;
    private Animation sendInfoAnim;
    private Animation deviceConnNetworkAnim;

    private AnimationDrawable connectingAnim;

    /**
     * Payload of CONFIG_SUCCESS; when it is set, a DEVICE_DISCONNECT reconnects with it instead of
     * restarting configuration, and showConfigFailure clears it.
     */
    private String configResult;

    /**
     * Copied from deviceModel in processLogic, so it keeps the starting model even after message
     * 2108 changes deviceModel to "hdkkyq".
     */
    private String configDeviceModel;
    private BleConfigFacade configurer;

    /**
     * True while an attempt runs; timeoutRunnable counts only while it holds, and failure,
     * bindDevice and message 2003 clear it.
     */
    private boolean configing = false;

    private int elapsedSeconds = 0;

    /**
     * Set when the user confirms a reset in the bind-limit dialog; message 9027 or a later failure
     * consumes and clears it.
     */
    private boolean resetting = false;

    /**
     * wifiReceiver examines scan results only while this and wifiScanEnabled are both true; it is
     * cleared once a hotspot is found or on failure.
     */
    private boolean scanPending = false;

    /**
     * Set by message 3002; while set, message 1007 triggers bindDevice and wifiReceiver steers the
     * phone back to the home SSID.
     */
    private boolean wifiConnectPending = false;

    /**
     * Set by message 3014; message 2003 acts only when this is true or the hotspot path has been
     * disabled.
     */
    private boolean deviceReady = false;
    /**
     * Step values pick which progress icon showConfigFailure marks as failed; STEP_FINISH has no
     * icon, so a failure after it marks none.
     */
    private final int STEP_DEVICE_CONN = 0;
    private final int STEP_SEND_INFO = 1;
    private final int STEP_NETWORK_CONN = 2;
    private final int STEP_FINISH = 3;
    private int step;
    /**
     * True from startConfig until showConnectingSteps runs; after that the hotspot fallback stops
     * and failures mark the step icons.
     */
    private boolean wifiScanEnabled = true;

    private View configingStatusLayout;

    private DeviceSearchInfo deviceSearchInfo;

    private TextView seeFailReasonText;

    /**
     * True between CONFIG_SUCCESS and the next DEVICE_DISCONNECT or device report; a disconnect
     * while false sends step back to STEP_DEVICE_CONN.
     */
    private boolean configSucceeded = false;

    /**
     * Set by cancelConfig when the hotspot path takes over so that a late onNetworkInfo cannot
     * switch the screen into step mode; startConfig clears it.
     */
    private boolean stopped = false;

    /**
     * Built only when the intent carries deviceModelPin; otherwise null is handed to
     * setRepairModelInfo on every start.
     */
    private ModelInfo modelInfo = null;

    private DeviceInfo deviceResult;

    /**
     * Set when onWifiMac reports an empty MAC; the 2108 and 2109 cases act only while it holds and
     * each clears it, so only one of them takes effect.
     */
    private boolean needModelRetry = false;

    /**
     * Created with the activity on the main thread, so every runnable posted here can touch views.
     */
    private Handler handler = new Handler();

    /**
     * Handles app-wide numbered messages; each case checks the flags above so that events from a
     * finished attempt or another flow do nothing, and the failure cases all converge on
     * showConfigFailure.
     */
    @Override
    protected void handleOtherMsg(Message msg) {
        switch (msg.what) {
            // msg.obj carries the pin; switching deviceModel to "hdkkyq" makes later hotspot
            // matching, bind matching and model checks use that model too.
            case 2108:
                if (needModelRetry) {
                    ModelInfo retryModelInfo = new ModelInfo();
                    retryModelInfo.setDeviceModel("hdkkyq");
                    retryModelInfo.setModelPin((String) msg.obj);
                    deviceModel = "hdkkyq";
                    configurer.sendModelInfo(retryModelInfo);
                    needModelRetry = false;
                }
                break;
            // The device type must be supported and must match deviceModel; the bind goes out at
            // once only when the background login is up, otherwise addInfo waits for bindDevice
            // from message 1007.
            case 3019: {
                Log.i(TAG, "MSG_CHECK_ADD_OK");
                AddDeviceMessage m = (AddDeviceMessage)msg.obj;
                if (m.getDevId() != null && BindHelper.isSupportedType(m.getType())) {
                    String deviceType = BindHelper.matchDeviceType(deviceModel, m.getType());
                    if (deviceType != null) {
                        deviceId = m.getDevId();
                        addInfo = m;
                        addInfo.setType(deviceType);
                        if (CloudWindowApp.cloudService.isBackgroundLogin()) {
                            bindDevice();
                        }
                    } else {
                        showConfigFailure(null);
                        Util.showToast(context, R.string.tip_device_type_not_matching);
                        Log.e(TAG, "扫码信息与设备信息不匹配");
                    }
                } else {
                    showConfigFailure(null);
                }
                // finishBind runs on match and on mismatch alike, and may receive a null id when
                // the message had none.
                if (wifiHelper != null) {
                    wifiHelper.finishBind(deviceModel, m.getDevId());
                }
                break;
            }
            // Reacts per operType; 4 and 5 end the screen, while 6 sends a clear-binding request
            // for the same device and stays open for its outcome.
            case 3022: {
                AddDeviceMessage m = (AddDeviceMessage)msg.obj;
                if (operType == 4) {
                    Util.showToast(R.string.tip_user_device_binded);
                } else if (operType == 5) {
                    BaseHandler.sendMsg(3005);
                    Util.showToast(R.string.tip_update_wifi_success);
                } else if (operType == 6) {
                    if (m.getDevId() != null && m.getDevId().equals(deviceId)) {
                        ServiceRequests.clearDeviceBinding(m
                                                                   .getDevId(), m.getPin(), m.getDeviceName(), m.getDeviceKey());
                    } else {
                        Log.i(TAG, "不该走到的地方，finish");
                        showConfigFailure(null);
                    }
                }
                if (m != null && wifiHelper != null) {
                    wifiHelper.finishBind(deviceModel, m.getDevId());
                }
                // operType 6 stays open so that messages 9027 or 9017 can end it after the clear
                // request.
                if (operType != 6) {
                    finish();
                }
                break;
            }
            // msg.obj is the id of a stored Msg; during update or reset flows the screen closes
            // when that record shows an unbind or reset of this device.
            case 9017:
                if (msg.obj instanceof String) {
                    Msg history = DataUtil.getMsgWithId((String)msg.obj);
                    if (history != null && deviceId != null &&
                                (operType == 6 || operType == 5) && deviceId.equals
                                (history.getDeviceId()) && ("unbind"
                            .equals((history.getOfficialId())) || "reset".equals(history.getOfficialId()))) {
                        Log.i(TAG, "device has been deleted,finish");
                        finish();
                    }
                }
                break;
            // If the device is already online the screen exits at once; otherwise finishRunnable
            // exits it anyway after 10000 ms unless message 2005 sees it online sooner.
            case 2003:
                if (deviceId != null && (deviceReady || !wifiScanEnabled)) {
                    configing = false;
                    Device addDev = DeviceManager.getInstance().getDevice2(deviceId);
                    if (addDev != null && addDev.isOnline()) {
                        exitOnSuccess();
                    } else {
                        handler.postDelayed(finishRunnable, 10000);
                    }
                }
                break;
            case 2005:
                Device finishDev = DeviceManager.getInstance().getDevice2(deviceId);
                if (finishDev != null && finishDev.isOnline()) {
                    exitOnSuccess();
                }
                break;
            // After a bind-limit reset, the screen only closes the loading dialog and stays so the
            // user can retry; in any other case it finishes.
            case 9027:
                if (resetting) {
                    Util.showToast(R.string.reset_success);
                    resetting = false;
                    closeDialog();
                } else {
                    finish();
                }
                break;
            case 1007:
                if (wifiConnectPending && wifiScanEnabled) {
                    bindDevice();
                }
                break;
            // msg.obj must be a Boolean; when true, login is requested 2000 ms later with request
            // code 10002.
            case 3002:
                wifiConnectPending = true;
                if ((Boolean) msg.obj) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CloudWindowApp.cloudService.login(Global.user, 10002);
                        }
                    }, 2000);
                }
                break;
            // Marks results as wanted again before rescanning so that wifiReceiver handles them.
            case 3011:
                scanPending = true;
                wifiHelper.getWifiManager().startScan();
                break;
            case 3014:
                deviceReady = true;
                break;
            case 3015:
            case 3018:
                closeDialog();
                showConfigFailure(null);
                break;
            case 3055:
                showConfigFailure(getString(R.string.tip_device_type_not_matching));
                break;
            case 9028:
                showConfigFailure(null);
                break;
            case 3008:
            case 3009:
            case 3012:
            case 3024:
            case 3027:
                showConfigFailure(null);
                break;
            // The server reply must carry data.gid equal to deviceModel ignoring case; a match
            // forwards gid and modelPin to the device, while a reply without data changes nothing.
            case 2093: {
                JSONObject json = (JSONObject)msg.obj;
                if (json != null) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        String gid = data.optString("gid");
                        String modelPin = data.optString("modelPin");
                        if (!deviceModel.equalsIgnoreCase(gid)) {
                            showConfigFailure(getString(R.string.device_model_not_match));
                            return;
                        } else {
                            ModelInfo serverModelInfo = new ModelInfo();
                            serverModelInfo.setDeviceModel(gid);
                            serverModelInfo.setModelPin(modelPin);
                            configurer.sendModelInfo(serverModelInfo);
                        }
                    }
                }
                break;
            }
            // Chooses the failure text: a String is shown as is; a JSONObject is looked up by
            // "code", or by "errorcode" when code is empty. For example {"errorcode":"20038"}
            // gives an empty code, then 20038, which is replaced by the model-mismatch text, as is
            // any lookup text containing not_exist or a null lookup.
            case 2094: {
                String error = null;
                if (msg.obj instanceof String) {
                    error = (String)msg.obj;
                } else if (msg.obj instanceof JSONObject) {
                    JSONObject json = (JSONObject)msg.obj;
                    String errCode = json.optString("code");
                    if (TextUtils.isEmpty(errCode)) {
                        errCode = json.optString("errorcode");
                    }
                    error = Errors.instance().getError(errCode);
                    if ("20038".equals(errCode) || error != null && error.contains(getString(R.string.not_exist))) {
                        error = getString(R.string.device_model_not_match);
                    }
                }
                if (error == null) {
                    error = getString(R.string.device_model_not_match);
                }
                showConfigFailure(error);
                break;
            }
            case 2109:
                if (needModelRetry) {
                    needModelRetry = false;
                    showConfigFailure(null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_wifi_config_status);
    }

    @Override
    protected void findViewById() {
        backImg = findViewById(R.id.back_img);
        titleText = (TextView)findViewById(R.id.title);
        topBar = findViewById(R.id.top);

        configingImg = (ImageView)findViewById(R.id.img_conn_status_configing);
        configErrImg = (ImageView)findViewById(R.id.img_conn_status_err);
        connTipText = (TextView)findViewById(R.id.tv_conn_tip);

        retryBtn = findViewById(R.id.retry_btn);
        configErrReasonLayout = findViewById(R.id.config_err_reason_layout);
        seeReasonBtn = findViewById(R.id.tv_config_err_see_reason);
        deviceConnNetworkText = (TextView)findViewById(R.id.tv_device_conn_network);

        connDeviceImg = (ImageView)findViewById(R.id.img_conn_device);
        sendInfoImg = (ImageView)findViewById(R.id.img_send_info);
        deviceConnNetworkImg = (ImageView)findViewById(R.id.img_device_conn_network);
        seeFailReasonText = (TextView)findViewById(R.id.tv_see_fail_reason);
        configingStatusLayout = findViewById(R.id.configing_status_layout);
    }

    @Override
    protected void setListener() {
        backImg.setOnClickListener(this);
        retryBtn.setOnClickListener(this);
        seeReasonBtn.setOnClickListener(this);
    }

    /**
     * Runs once at creation: it fills the fields from the intent, registers the receiver before
     * any scan can start, builds the helpers and animations, then starts configuration only after
     * the permission, location and Bluetooth checks.
     */
    @Override
    protected void processLogic() throws Exception {
        ImmersionBar.setTitleBar(this, topBar);
        titleText.setText(R.string.conn_device);
        Intent intent = getIntent();
        wifiSsid = intent.getStringExtra("wifiSSID");
        wifiPassword = intent.getStringExtra("wifiPwd");
        deviceModel = intent.getStringExtra("deviceModel");
        // Missing extras default operType to 4 and deviceConfigType to 2.
        operType = intent.getIntExtra("oper_type", 4);
        deviceConfigType = intent.getIntExtra("deviceConfigType", 2);
        if (operType == 5 || operType == 6) {
            deviceId = getIntent().getStringExtra("deviceId");
        }

        String modelPin = getIntent().getStringExtra("deviceModelPin");
        if (modelPin != null) {
            modelInfo = new ModelInfo();
            modelInfo.setModelPin(modelPin);
            modelInfo.setDeviceModel(deviceModel);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered before startConfig can trigger a scan, so the first results are not missed;
        // onDestroy unregisters it.
        registerReceiver(wifiReceiver, intentFilter);
        locationService = ((CloudWindowApp) getApplication()).sdkManager;
        // 配网动画
        connectingAnim = (AnimationDrawable)configingImg.getBackground();
        wifiHelper = new BindHelper(this, wifiSsid, wifiPassword);
        addType = getIntent().getStringExtra("deviceAddType");
        Log.d(TAG, "添加方式 ：" + addType);
        configDeviceModel = deviceModel;
        // configCallback is a field initializer, so it is already set when the facade is built
        // here.
        configurer = new BleConfigFacade(Global.context, configCallback);
        configurer.setLogConfig(false, true, 3);
        configurer.initLogger(Global.context, com.garrevan.base.define.Constant.LOG_PATH);

        connDeviceAnim = AnimationUtils.loadAnimation(this, R.anim.counterclockwise_rotate_repeat);
        connDeviceAnim.setDuration(2000);
        connDeviceAnim.setInterpolator(new LinearInterpolator());

        sendInfoAnim = AnimationUtils.loadAnimation(this, R.anim.counterclockwise_rotate_repeat);
        sendInfoAnim.setDuration(2000);
        sendInfoAnim.setInterpolator(new LinearInterpolator());

        deviceConnNetworkAnim = AnimationUtils.loadAnimation(this, R.anim.counterclockwise_rotate_repeat);
        deviceConnNetworkAnim.setDuration(2000);
        deviceConnNetworkAnim.setInterpolator(new LinearInterpolator());
        // From API 23 location permission must be granted at run time; the request result
        // continues in onRequestPermissionsResult. Older versions skip the location-switch check,
        // and if Bluetooth is off they enable it and wait for BLE_ON, which calls startConfig.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!BleConfigManager.getInstance().checkLocationPermission()) {
                PermissionUtil.requestAccessCoarseLocationPermission(this);
            } else {
                checkGpsAndStart();
            }
        } else {
            if (BleConfigManager.getInstance().isBluetoothEnabled()) {
                // Posting defers startConfig until processLogic has returned and the view setup is
                // complete.
                new android.os.Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        startConfig();
                    }
                });
            } else {
                BleConfigManager.getInstance().enableBluetooth();
            }
        }
    }

    /**
     * Stops the repeating search and timeout runnables, then unregisters the receiver, stops
     * location, releases the hotspot helper and cancels configuration.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(searchRunnable);
        handler.removeCallbacks(timeoutRunnable);
        if (wifiReceiver != null) {
            try {
                unregisterReceiver(wifiReceiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.getMessage());
            }
            // Nulling the field makes any second pass through this block skip unregistering.
            wifiReceiver = null;
        }
        if (locationService != null) {
            locationService.removeListener(locationListener);
            locationService.stopLocation();
        }
        if (wifiHelper != null) {
            wifiHelper.release(deviceModel);
        }
        if (configurer != null) {
            configurer.cancelConfig();
        }
    }

    /**
     * Retry requires Wi-Fi connected, a usable network and, except for operType 5, a background
     * login; each missing condition only shows a toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                if (wifiHelper != null) {
                    wifiHelper.release(deviceModel);
                }
                finish();
                break;
            case R.id.tv_config_err_see_reason:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "http://static.example/protocol/8/8-dms/index.html");
                intent.putExtra("title", getString(R.string.conn_device));
                startActivity(intent);
                break;
            case R.id.retry_btn:
                if (!NetworkUtil.isWifiConnected(this)) {
                    Util.showToast(R.string.tip_network_unavailable);
                } else if (!NetworkUtil.isNetworkAvailable(this)) {
                    Util.showToast(R.string.tip_network_unavailable);
                } else if (!CloudWindowApp.cloudService.isBackgroundLogin() && operType != 5) {
                    Util.showToast(R.string.tip_server_unconnect);
                } else {
                    startConfig();
                }
                break;
        }
    }

    /**
     * Resets the screen and flags, restarts the one-second tick, then runs both discovery paths at
     * once: a Wi-Fi scan for the device hotspot and BleConfigFacade configuration.
     */
    private void startConfig() {
        retryBtn.setVisibility(View.INVISIBLE);
        configingImg.setVisibility(View.VISIBLE);
        configErrImg.setVisibility(View.GONE);
        if (!connectingAnim.isRunning()) {
            connectingAnim.start();
        }
        connTipText.setText(R.string.device_config_connecting);
        connTipText.setTextColor(ContextCompat.getColor(this, R.color.c3));
        configErrReasonLayout.setVisibility(View.INVISIBLE);

        configing = true;
        wifiConnectPending = false;
        deviceReady = false;

        // Set before startScan so the first scan result is examined by wifiReceiver.
        scanPending = true;
        elapsedSeconds = 0;
        // Removing first keeps a retry from running two tick chains, which would count two seconds
        // per second and time out in 90 seconds.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 1000);

        if (operType == 4) {
            // 10017 marks the add flow and 10018 any other; handleDeviceResult resets it to 0.
            UserSession.connectionState = 10017;
        } else {
            UserSession.connectionState = 10018;
        }
        wifiHelper.getWifiManager().startScan();
        wifiScanEnabled = true;

        stopped = false;
        // The last flag is false here; a restart after DEVICE_DISCONNECT passes true only when
        // configDeviceModel is "yhsqgg".
        configurer.startConfigWithWifi("MTLINK", configDeviceModel, wifiSsid, wifiPassword, false);
        configurer.setRepairModelInfo(modelInfo);

        locationService.addListener(locationListener);
        locationService.startLocation();
    }

    /**
     * stopped is set before cancelling, so callbacks arriving after the hotspot path took over
     * leave the screen alone.
     */
    private void cancelConfig() {
        stopped = true;
        if (configurer != null) {
            configurer.cancelConfig();
        }
    }

    /**
     * Called when the device reports it has entered Wi-Fi configuration; it turns off the hotspot
     * fallback, releases the helper, resets step to STEP_DEVICE_CONN and spins all three step
     * icons.
     */
    private void showConnectingSteps() {
        if (!stopped) {
            wifiScanEnabled = false;
            if (wifiHelper != null) {
                wifiHelper.release(deviceModel);
            }
            step = 0;
            connDeviceImg.setImageResource(R.drawable.icon_not_start);
            sendInfoImg.setImageResource(R.drawable.icon_not_start);
            deviceConnNetworkImg.setImageResource(R.drawable.icon_not_start);
            connDeviceImg.startAnimation(connDeviceAnim);
            sendInfoImg.startAnimation(sendInfoAnim);
            deviceConnNetworkImg.startAnimation(deviceConnNetworkAnim);
            configErrReasonLayout.setVisibility(View.GONE);
            configingStatusLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delayed exit scheduled by message 2003; exitOnSuccess removes any pending copy, so the exit
     * runs only once when 2005 gets there first.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            exitOnSuccess();
        }
    };

    private void exitOnSuccess() {
        CloudWindowApp.cloudService.setDeviceState(false, null);
        handler.removeCallbacks(finishRunnable);
        if (configurer != null) {
            configurer.cancelConfig();
        }
        finish();
    }

    /**
     * Returns the screen to the failed state and cancels configuration; clearing configing makes
     * the next tick end the timeout chain. The error argument may be a String toast, a JSONObject
     * whose code 20069 opens the bind-limit dialog, or null.
     */
    private void showConfigFailure(Object error) {
        CloudWindowApp.cloudService.setDeviceState(false, null);
        scanPending = false;
        configing = false;
        elapsedSeconds = 0;
        Util.showToast(R.string.tip_add_device_fail);
        connectingAnim.stop();
        configingImg.setVisibility(View.GONE);
        configErrImg.setVisibility(View.VISIBLE);
        retryBtn.setVisibility(View.VISIBLE);
        connTipText.setText(R.string.config_err_phone_net_err);
        connTipText.setTextColor(ContextCompat.getColor(this, R.color.theme_color_red));
        configErrReasonLayout.setVisibility(View.VISIBLE);
        configingStatusLayout.setVisibility(View.GONE);
        configurer.cancelConfig();
        configResult = null;
        // Step icons are shown only after showConnectingSteps has cleared wifiScanEnabled; the
        // icon of the current step stops spinning and shows as failed, and for STEP_NETWORK_CONN
        // the timeout text is set as well.
        if (!wifiScanEnabled) {
            if (step == STEP_DEVICE_CONN) {
                connDeviceImg.clearAnimation();
                connDeviceImg.setImageResource(R.drawable.icon_not_finish);
            } else if (step == STEP_SEND_INFO) {
                sendInfoImg.clearAnimation();
                sendInfoImg.setImageResource(R.drawable.icon_not_finish);
            } else if (step == STEP_NETWORK_CONN) {
                deviceConnNetworkImg.clearAnimation();
                deviceConnNetworkImg.setImageResource(R.drawable.icon_not_finish);
                deviceConnNetworkText.setText(R.string.device_con_net_timeout);
            }
        }
        // For operType 5 and 6 only a fixed toast is shown and the error argument is not read.
        if (operType == 5) {
            Util.showToast(R.string.tip_update_wifi_fail);
        } else if (operType == 6) {
            Util.showToast(R.string.tip_reset_device_fail);
        } else {
            if (error instanceof String) {
                Util.showToast((String)error);
            } else if (error instanceof JSONObject) {
                JSONObject err = (JSONObject)error;
                if (20069 == err.optInt("code", -1)) {
                    final CloudDialog dialog = DialogUtil.createDialog(this, 1);
                    dialog.setTitle(getString(R.string.notify_reset_wifi_change_title));
                    // bindLimit "5" yields 5; a missing or non-numeric value makes optString give
                    // text that Integer.valueOf rejects, so the dialog shows 0.
                    int bindLimit = 0;
                    try {
                        bindLimit = Integer.valueOf(err.optString("bindLimit"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.setContent(getString(R.string.tip_add_max_count, bindLimit));
                    ((CloudDialog.NormalDialog)dialog).setGravityCenter();
                    // The dialog dismisses itself only after the clear request is sent, so a
                    // failed network or login check leaves it open for another tap.
                    dialog.setClickPositiveButtonDismiss(false);
                    dialog.setPositiveButton(getString(R.string.reset), new CloudDialog.DialogCallback() {
                        @Override
                        public void perform() {
                            if (!NetworkUtil.isNetworkAvailable(WifiApConfigStatusActivity.this)) {
                                Util.showToast(R.string.tip_network_unavailable);
                            } else if (!CloudWindowApp.cloudService.isBackgroundLogin()) {
                                Util.showToast(R.string.reset_fail);
                            } else {
                                // resetting is set before the request so that message 9027 or a
                                // later failure reports the reset outcome and closes the loading
                                // dialog.
                                resetting = true;
                                ServiceRequests.clearDeviceBinding(addInfo.getDevId(), addInfo
                                        .getPin(), addInfo.getDeviceName(), addInfo.getDeviceKey());
                                WifiApConfigStatusActivity.this.showDialog(
                                                  getString(R.string.reset_loading),
                                                  60, false);
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }
            } else if (resetting) {
                Util.showToast(R.string.reset_fail);
                resetting = false;
                closeDialog();
            } else {
                Util.showToast(R.string.tip_add_device_fail);
            }
        }
    }

    /**
     * Reposts itself every second while configing; on the 180th tick, about three minutes, it
     * fails the attempt. The repost happens before the failure call, so one more tick runs, sees
     * configing false and stops the chain.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (configing) {
                    elapsedSeconds++;
                    handler.postDelayed(this, 1000);
                    // 180秒后判定配网超时
                    if (elapsedSeconds >= 180) {
                        showConfigFailure(null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Accepts only network-type fixes; a coordinate equal to Double.MIN_VALUE counts as invalid.
     * Any network-type result, valid or not, stops location, and valid ones are stored as strings
     * in Global.
     */
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        /**
         * 定位请求回调接口
         * @param location 定位结果
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null && location.getLocType() == BDLocation.TypeNetWorkLocation) {
                if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    if (location.getLatitude() == Double.MIN_VALUE || location.getLongitude() == Double.MIN_VALUE) {
                        Log.i(TAG, "设备添加时所在位置:error");
                    } else {
                        Global.longitude = String.valueOf(location.getLongitude());
                        Global.latitude = String.valueOf(location.getLatitude());
                        Log.i(TAG, "设备添加时所在位置：lon=" + Global.longitude + " lat=" + Global.latitude);
                    }
                    locationService.stopLocation();
                }
            }
        }
    };

    /**
     * Needs addInfo from message 3019; it stops the timeout because the server bind result now
     * decides success or failure.
     */
    private void bindDevice() {
        if (addInfo != null) {
            wifiConnectPending = false;
            configing = false;
            handler.removeCallbacks(timeoutRunnable);
            elapsedSeconds = 0;
            ServiceRequests.bindDevice(addInfo.getDevId(), addInfo.getPin(), addInfo.getType(),
                                       addInfo.getDeviceName(), addInfo.getDeviceKey());
        }
    }
    /**
     * Scan results look for a device hotspot while scanning is wanted; connectivity changes pull
     * the phone back to the home SSID while wifiConnectPending is set.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                if (scanPending && wifiScanEnabled) {
                    wifiHelper.getWifiManager().updateWifiList();
                    Log.d(TAG, "onReceive scan result: " + wifiHelper.getWifiManager
                            ().getmWifiSSIDList());
                    // Tries the current model first and then "yhsqgg" as a second prefix.
                    String deviceWifiName = findMatchingSsid(deviceModel);
                    if (deviceWifiName == null) {
                        deviceWifiName = findMatchingSsid("yhsqgg");
                    }
                    // With no match the receiver scans again, so scanning repeats until a hotspot
                    // appears or the attempt ends.
                    if (deviceWifiName == null) {                            //没有找到设备热点，继续扫描；
                        wifiHelper.getWifiManager().startScan();
                    } else {
                        // Clearing scanPending and cancelling the facade first leaves the hotspot
                        // helper as the only path running.
                        scanPending = false;
                        cancelConfig();
                        wifiHelper.startWifiConfig(deviceModel, wifiSsid, wifiPassword, deviceWifiName);
                    }
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo.State state = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                if (state != null && NetworkInfo.State.CONNECTED == state) {
                    //check current SSID
                    String ssid = wifiHelper.getWifiManager().getCurrentSSID();
                    // Reconnection happens only after message 3002 and only when the phone joined
                    // some other network.
                    if (wifiConnectPending && ssid != null && !ssid.equals(wifiSsid)) {
                        wifiHelper.getWifiManager().connectWifi(wifiSsid, null);
                    }
                }
            }
        }
    };

    /**
     * onDeviceInfo and onMessage move to the UI thread before touching views; onFinish calls
     * sendSearchInfo, which does its own posting.
     */
    private ConfigCallback configCallback = new ConfigCallback() {
        @Override
        public void onWifiMac(String mac) {
            // An empty MAC starts the fallback model request for "hdkkyq" and arms needModelRetry;
            // a non-empty MAC asks the server to find the device by that MAC.
            if (TextUtils.isEmpty(mac)) {
                needModelRetry = true;
                ServiceRequests.requestDeviceOp("hdkkyq");
            } else {
                ServiceRequests.requestDeviceFind(mac);
            }
        }

        @Override
        public void onDeviceInfo(final DeviceInfo deviceInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleDeviceResult(deviceInfo);
                }
            });
        }

        @Override
        public void onNetworkInfo(NetworkInfo2 info) {
            Log.d(TAG, "onFindDevice : " + info.getWifiMac());
            // The device reporting an SSID equal to the configured model means it has entered
            // Wi-Fi configuration.
            if (configDeviceModel != null && configDeviceModel.equalsIgnoreCase(info.getSsid())) {
                //设备已经进入配置wifi过程；
                showConnectingSteps();
            }
        }

        @Override
        public void onMessage(final Constant.ConfigMessage message, final Object result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onConfigMessage(message, result);
                }
            });
        }

        @Override
        public void onFinish() {
            sendSearchInfo();
        }
    };

    /**
     * Handles the device's final report: it stops the tick and search loops, cancels configuration
     * and marks the last icon done, then acts per operType. Add checks the model and then binds or
     * reports an existing binding; update reports success; reset clears the binding only for the
     * same device id.
     */
    private void handleDeviceResult(DeviceInfo deviceInfo) {
        UserSession.connectionState = 0;
        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacks(searchRunnable);
        deviceSearchInfo = null;
        elapsedSeconds = 0;
        configSucceeded = false;
        if (configurer != null) {
            configurer.cancelConfig();
        }

        deviceConnNetworkImg.clearAnimation();
        deviceConnNetworkImg.setImageResource(R.drawable.icon_finish);

        deviceResult = deviceInfo;
        // The local deviceId shadows the field; only the add branch copies it into the field.
        String deviceId = deviceInfo.getDeviceId();
        Device device = DeviceManager.getInstance().getDevice2(deviceId);
        if (operType == 4) {
            if (!deviceModel.equalsIgnoreCase(deviceInfo.getDeviceModel())) {
                showConfigFailure(getString(R.string.device_model_not_match));
            } else {
                if (device != null) {
                    Util.showToast(R.string.tip_user_device_binded);
                    BaseHandler.sendMsg(3022, null);
                    finish();
                } else {
                    // STEP_FINISH means a later bind failure marks no step icon.
                    step = STEP_FINISH;
                    // A null id or an unsupported model fails the attempt instead of sending a
                    // bind.
                    if (deviceId != null && BindHelper.isSupportedModel(deviceInfo.getDeviceModel())) {
                        this.deviceId = deviceId;
                        ServiceRequests.bindDevice(deviceInfo
                                                           .getDeviceId(), null, deviceInfo.getDeviceModel(), deviceInfo
                                                           .getKey(), String.valueOf(deviceInfo.getTimestamp()));
                    } else {
                        showConfigFailure(null);
                    }
                }
            }
        } else if (operType == 5) {
            BaseHandler.sendMsg(3005);
            Util.showToast(R.string.tip_update_wifi_success);
            BaseHandler.sendMsg(3022, null);
            finish();
        } else if (operType == 6) {
            if (this.deviceId != null && this.deviceId.equals(deviceId)) {
                ServiceRequests.clearDeviceBinding(this.deviceId, null, deviceInfo.getKey(), String
                        .valueOf(deviceInfo.getTimestamp()));
            } else {
                Log.i(TAG, "不该走到的地方，finish");
                showConfigFailure(null);
            }
        }
    }

    /**
     * CONFIG_SUCCESS stores the result and starts the search loop; the second chain turns progress
     * messages into step changes, icon updates or retries.
     */
    private void onConfigMessage(ConfigMessage message, Object data) {
        if (message == ConfigMessage.CONFIG_SUCCESS) {
            configSucceeded = true;
            configResult = (String)data;
            sendSearchInfo();
        } else if (message == ConfigMessage.CONFIG_FAIL) {
            showConfigFailure(null);
        }
        // Retries 1000 ms later: with a stored configResult it reconnects with it, otherwise it
        // restarts the whole configuration; configSucceeded is cleared either way.
        if (message == ConfigMessage.DEVICE_DISCONNECT) {
            Log.d(TAG, "onReceiveConfigStatus DEVICE_DISCONNECT");
            //当前手机连接设备wifi失败
            configurer.cancelConfig();
            handler.removeCallbacks(searchRunnable);
            // Only a disconnect before success sends step back to the first stage; after success
            // the step is kept.
            if (!configSucceeded) {
                step = STEP_DEVICE_CONN;
            }
            if (configResult != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        configurer.connectDevice(configResult);
                    }
                }, 1000);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        configurer.startConfigWithWifi("MTLINK", configDeviceModel, wifiSsid, wifiPassword, "yhsqgg".equals(configDeviceModel));
                    }
                }, 1000);
            }
            configSucceeded = false;
        } else if (message == ConfigMessage.CONN_DEVICE_SUCCESS) {
            step = STEP_SEND_INFO;
            connDeviceImg.clearAnimation();
            connDeviceImg.setImageResource(R.drawable.icon_finish);
        } else if (message == ConfigMessage.DEVICE_CONN_SERVER_SUCCESS) {
            step = STEP_NETWORK_CONN;
        } else if (message == ConfigMessage.BLE_ON) {
            startConfig();
        } else if (message == ConfigMessage.BLE_OFF) {
            showConfigFailure(null);
        } else if (message == ConfigMessage.DEVICE_MODEL_ERROR) {
            showConfigFailure(getString(R.string.device_model_not_match));
        } else if (message == ConfigMessage.RECONNECT) {
            handler.removeCallbacks(searchRunnable);
        }
    }

    /**
     * Sends a search every second while deviceSearchInfo is set; handleDeviceResult clears it and
     * removes the callback to end the loop.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (configurer != null && deviceSearchInfo != null) {
                configurer.searchDevice(deviceSearchInfo);
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Removes any running search loop, then 100 ms later builds fresh search info and starts the
     * loop again, so repeated calls never stack loops.
     */
    private void sendSearchInfo() {
        Log.d(TAG, "sendDeviceSearchInfo");
        handler.removeCallbacks(searchRunnable);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CloudWindowApp.cloudService.setDeviceState(false, null);
                deviceSearchInfo = new DeviceSearchInfo();
                deviceSearchInfo.setDeviceName(deviceModel);
                deviceSearchInfo.setFlags((short) 0);
                // The id is the current time in whole seconds, so 3500 ms becomes 3, narrowed to
                // int.
                deviceSearchInfo.setDeviceId((int)(System.currentTimeMillis() / 1000));
                handler.post(searchRunnable);
            }
        }, 100);
        // Runs the icon change on the UI thread whichever thread called this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendInfoImg.clearAnimation();
                sendInfoImg.setImageResource(R.drawable.icon_finish);
            }
        });
    }


    /**
     * Returns the first SSID whose second underscore-separated field equals the prefix ignoring
     * case. "ABC_xyz_01" with prefix "XYZ" splits to ABC, xyz, 01 and matches; "xyz" alone splits
     * to one field and is skipped. An empty prefix or no list returns null.
     */
    private String findMatchingSsid(String deviceWifiPrefix) {
        if (TextUtils.isEmpty(deviceWifiPrefix)) {
            return null;
        }
        List<String> ssidList = wifiHelper.getWifiManager().getmWifiSSIDList();
        if (ssidList != null) {
            for (String ssid : ssidList) {
                String[] ssidInfo = ssid.split("_");
                if (ssidInfo.length > 1) {
                    if (ssidInfo[1].equalsIgnoreCase(deviceWifiPrefix)) {
                        return ssid;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 检查手机是否打开定位功能，已打开则检查蓝牙并开始配网
     */
    private void checkGpsAndStart() {
        //是否开启了定位功能
        if (BleConfigManager.getInstance().isLocationEnabled(this)) {
            //是否开启了蓝牙，如果没有开启，需要调起系统弹窗开启
            if (BleConfigManager.getInstance().isBluetoothEnabled()) {
                startConfig();
            } else {
                BleConfigManager.getInstance().enableBluetooth();
            }
        } else {
            // 未打开位置开关，提示用户
            final CloudDialog dialog = DialogUtil.createDialog(this, 1);
            // Cancel closes the screen; Settings opens the location settings, whose return is
            // handled in onActivityResult.
            dialog.setTitle(getString(R.string.notify_title));
            dialog.setContent(getString(R.string.need_open_gps_notify));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setNegativeButton(R.string.cancel, new CloudDialog.DialogCallback() {
                @Override
                public void perform() {
                    Util.showToast(Global.context.getApplicationContext(), R.string.tip_location_permission_not_allowed);
                    finish();
                }
            });
            dialog.setPositiveButton(R.string.setting, new CloudDialog.DialogCallback() {
                @Override
                public void perform() {
                    openLocationSettings(Global.context);
                }
            });
            dialog.show();
        }
    }

    /**
     * 调起系统设置开启定位开关
     */
    private void openLocationSettings(Context context) {
        // Request code 102 is the one onActivityResult checks.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ((Activity) context).startActivityForResult(intent, 102);
    }

    /**
     * Re-checks the location switch after the settings screen; still off closes the screen,
     * otherwise it continues with the Bluetooth check just as checkGpsAndStart does.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
            if (BleConfigManager.getInstance().isLocationEnabled(this)) {
                if (BleConfigManager.getInstance().isBluetoothEnabled()) {
                    startConfig();
                } else {
                    BleConfigManager.getInstance().enableBluetooth();
                }
            } else {
                Util.showToast(Global.context.getApplicationContext(), R.string.tip_location_permission_not_allowed);
                finish();
            }
        }
    }

    /**
     * Request code 4 is the location permission; a grant continues with checkGpsAndStart, and
     * empty results (a cancelled request) close the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 4:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        checkGpsAndStart();
                    }
                } else {
                    Util.showToast(Global.context.getApplicationContext(), R.string.tip_location_permission_not_allowed);
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Releases the hotspot helper and cancels configuration before leaving, as the back button
     * does.
     */
    @Override
    public void onBackPressed() {
        if (wifiHelper != null) {
            wifiHelper.release(deviceModel);
        }
        if (configurer != null) {
            configurer.cancelConfig();
        }
        super.onBackPressed();
    }

    @Override
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true).keyboardEnable(true, 51).init();
    }
}
