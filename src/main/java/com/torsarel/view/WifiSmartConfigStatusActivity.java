/*
 * Runs a Bluetooth-assisted Wi-Fi setup screen: it passes the SSID and password to a
 * BleConfigFacade, follows the library's progress messages, then polls for the device and binds
 * it, updates its Wi-Fi, or clears its binding through ServiceRequests, depending on operType (4,
 * 5 or 6). Library callbacks reach handleConfigMessage and handleDeviceFound on the UI thread, and
 * server replies arrive as numeric Message codes in handleOtherMsg. One Handler runs three jobs
 * that share fields: timeoutRunnable counts elapsedSeconds while configing is true, searchRunnable
 * repeats while searchInfo is set, and exitRunnable finishes after a delayed bind check.
 * startConfig is reached only after the location-permission, location-service and Bluetooth checks
 * pass, and showConfigFailure is the common failure exit that cancels the library and offers a
 * retry.
 */
package com.torsarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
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
import com.ralvitra.bleconfig.ConfigCallback2;
import com.ralvitra.bleconfig.Constant.ConfigMessage;
import com.ralvitra.bleconfig.DeviceInfo;
import com.ralvitra.bleconfig.DeviceSearchInfo;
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

import org.json.JSONObject;

/**
 * Lifecycle hooks from BaseActivity (loadViewLayout, findViewById, setListener, processLogic) set
 * up the page, and handleOtherMsg receives broadcast result codes; the fields below carry one
 * setup attempt's state between those callbacks.
 */
public class WifiSmartConfigStatusActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "WifiSmartConfigStatusActivity";
    private View backImg;
    private TextView titleText;
    private View topBar;
    private TextView deviceConnNetworkText;
    private ImageView deviceConnIcon, sendInfoIcon, deviceConnNetworkIcon;
    private TextView seeFailReasonText;
    private String deviceModel;
    private BleConfigFacade configManager;
    private DeviceInfo foundDevice;
    /**
     * Read from the "oper_type" extra with a default of 4; 4 binds a newly found device, 5 reports
     * a Wi-Fi update as done, and 6 clears the binding of the device named by deviceId.
     */
    private int operType;
    private int deviceConfigType;
    private String addType;
    /**
     * 操作为解绑时，设备device_id
     */
    private String deviceId;
    /**
     * Model string handed to the BLE library and compared with the SSID in onNetworkInfo; it is a
     * fixed value when addType is "700" or "100", otherwise deviceModel.
     */
    private String configModel;
    /**
     * Set just before bindDevice is requested, so the 2003 and 2005 handlers can look the device
     * up; while it is null, 2003 does nothing.
     */
    private String boundDeviceId;
    /**
     * 配网的wifi信息
     */
    private String wifiSsid, wifiPwd;
    private BindHelper wifiHelper = null;
    /**
     * Payload of CONFIG_SUCCESS; after a DEVICE_DISCONNECT a non-null value means reconnect with
     * it instead of restarting the whole setup.
     */
    private String configResult;
    /**
     * Kept from the 3019 path so the bind-limit dialog's reset button can clear that device's
     * binding.
     */
    private AddDeviceMessage addInfo;
    private AnimationDrawable loadingAnim;
    /**
     * Gates timeoutRunnable; startConfig sets it, showConfigFailure and the 2003 handler clear it,
     * and the next tick then stops re-posting.
     */
    private boolean configing = false;
    private ImageView configingIcon, configErrIcon;
    private TextView connTipText;
    private View retryBtn;
    private View configErrReasonLayout;
    private View seeReasonBtn;
    /**
     * Seconds counted by timeoutRunnable since the last startConfig; 60 means failure.
     */
    private int elapsedSeconds = 0;
    protected LocationService cloudService;
    /**
     * While non-null, searchRunnable keeps sending it each second; handleDeviceFound sets it back
     * to null to end the loop.
     */
    private DeviceSearchInfo searchInfo;
    private Animation connDeviceAnim, sendInfoAnim, deviceNetworkAnim;
    private View configingStatusLayout;
    /**
     * True from the bind-limit dialog's reset until 9027 reports success or a plain failure
     * reports reset_fail.
     */
    private boolean resetting = false;
    /**
     * Progress steps in order; configStep holds the last one reached so showConfigFailure can mark
     * the step that was pending.
     */
    private final int STEP_START = 0;
    private final int STEP_DEVICE_CONNECTED = 1;
    private final int STEP_SERVER_CONNECTED = 2;
    private final int STEP_DEVICE_FOUND = 3;
    private int configStep;
    /**
     * True until showConfiguring shows the step panel; while true, a failure leaves the step icons
     * alone.
     */
    private boolean stepsIdle = true;
    /**
     * Set by CONFIG_SUCCESS; a DEVICE_DISCONNECT that follows keeps configStep instead of
     * rewinding it, then clears this flag.
     */
    private boolean configSucceeded = false;
    /**
     * Set by stopConfig so a late onNetworkInfo cannot show the step panel again.
     */
    private boolean configStopped = false;
    /**
     * Built only when the intent carries "deviceModelPin"; startConfig passes it (possibly null)
     * to setRepairModelInfo.
     */
    private ConfigCallback2 modelInfo = null;
    /**
     * Set when onWifiMac sends a model request, so only the matching 2108 or 2109 reply is acted
     * on, and at most once.
     */
    private boolean pendingPinRequest = false;

    /**
     * Callbacks from the BLE config library; onDeviceInfo, onMessage and onNetworkInfo hop to the
     * UI thread before touching views, while onWifiMac and onFinish run on whatever thread the
     * library uses.
     */
    private ConfigCallback configCallback = new ConfigCallback() {
        // An empty MAC means the device can't be looked up by address, so a model and pin are
        // requested for a fixed model and the reply is handled by the 2108 and 2109 cases; a
        // non-empty MAC starts a lookup by address.
        @Override
        public void onWifiMac(String mac) {
            if (TextUtils.isEmpty(mac)) {
                pendingPinRequest = true;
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
                    handleDeviceFound(deviceInfo);
                }
            });
        }

        // The step panel appears only when the reported SSID equals configModel, ignoring case;
        // other networks are logged and ignored.
        @Override
        public void onNetworkInfo(NetworkInfo2 networkInfo2) {
            Log.d(TAG, "onFindDevice : " + networkInfo2.getWifiMac());
            if (configModel != null && configModel.equalsIgnoreCase(networkInfo2.getSsid())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showConfiguring();
                    }
                });
            }
        }

        @Override
        public void onMessage(final ConfigMessage message, final Object obj) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleConfigMessage(message, obj);
                }
            });
        }

        // The library's finish also starts the device search, the same as CONFIG_SUCCESS but
        // without storing a config result.
        @Override
        public void onFinish() {
            sendDeviceSearchInfo();
        }
    };
    /**
     * Re-posts itself every 1000 ms while both configManager and searchInfo are set, so clearing
     * searchInfo or removing the callback ends the loop.
     */
    private Runnable searchRunnable = new Runnable() {
        public void run() {
            if (configManager != null && searchInfo != null) {
                configManager.searchDevice(searchInfo);
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Accepts a fix only when its location type is 161; coordinates equal to Double.MIN_VALUE are
     * logged as an error instead of stored, and either way location updates stop, so the first
     * accepted fix ends listening.
     */
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                if (location.getLocType() == 161 && location.getLocType() == 161) {
                    if (location.getLatitude() != Double.MIN_VALUE && location.getLongitude() != Double.MIN_VALUE) {
                        // 存储坐标信息
                        Global.longitude = String.valueOf(location.getLongitude());
                        Global.latitude = String.valueOf(location.getLatitude());
                        Log.i(TAG, "设备添加时所在位置：lon=" + Global.longitude + " lat=" + Global.latitude);
                    } else {
                        Log.i(TAG, "设备添加时所在位置:error");
                    }
                    cloudService.stopLocation();
                }
            }
        }
    };

    private Handler handler = new Handler();
    /**
     * First posted 1 s after startConfig; each tick adds one second and re-posts before checking,
     * so at the tick where elapsedSeconds reaches 60 showConfigFailure runs, clears configing, and
     * the already-posted next tick does nothing.
     */
    private Runnable timeoutRunnable = new Runnable() {
        public void run() {
            try {
                if (configing) {
                    elapsedSeconds++;
                    handler.postDelayed(this, 1000);
                    if (elapsedSeconds >= 60) {
                        showConfigFailure(null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Posted 10 s after a 2003 bind reply whose device is not yet online; finishSuccess removes it
     * if the device comes online sooner.
     */
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            finishSuccess();
        }
    };

    /**
     * Dispatches numeric result codes; most failure codes end in showConfigFailure, and the
     * success paths end in finishSuccess or finish.
     */
    @Override
    protected void handleOtherMsg(Message msg) {
        switch (msg.what) {
            // Acts only after a bind was requested here: it stops the timeout, finishes at once if
            // the bound device is already online, and otherwise finishes after 10 s regardless.
            case 2003:
                if (boundDeviceId != null) {
                    configing = false;
                    Device device = DeviceManager.getInstance().getDevice2(boundDeviceId);
                    if (device != null && device.isOnline()) {
                        finishSuccess();
                    } else {
                        handler.postDelayed(exitRunnable, 10000);
                    }
                }
                break;
            // Finishes early once the bound device is online, which also removes a pending
            // exitRunnable.
            case 2005: {
                Device device = DeviceManager.getInstance().getDevice2(boundDeviceId);
                if (device != null && device.isOnline()) {
                    finishSuccess();
                }
                break;
            }
            // The "gid" in the data must equal deviceModel, ignoring case, before the returned
            // model and "modelPin" are sent to the device; a mismatch fails the setup and returns
            // without reaching break.
            case 2093: {
                JSONObject resultObject = (JSONObject) msg.obj;
                if (resultObject != null) {
                    JSONObject dataObject = resultObject.optJSONObject("data");
                    if (dataObject != null) {
                        String model = dataObject.optString("gid");
                        String pin = dataObject.optString("modelPin");
                        if (!deviceModel.equalsIgnoreCase(model)) {
                            showConfigFailure(getString(R.string.device_model_not_match));
                            return;
                        }
                        ConfigCallback2 configCallback2 = new ConfigCallback2();
                        configCallback2.setModel(model);
                        configCallback2.setPin(pin);
                        configManager.sendModelInfo(configCallback2);
                    }
                }
                break;
            }
            // Builds the error text from a String, or from the JSON "code" (falling back to
            // "errorcode") through Errors; code "20038", or a message containing the not_exist
            // text, becomes the model-mismatch text, which is also used when no text was found.
            case 2094: {
                String error = null;
                if (msg.obj instanceof String) {
                    error = (String) msg.obj;
                } else if (msg.obj instanceof JSONObject) {
                    JSONObject resultObject = (JSONObject) msg.obj;
                    String code = resultObject.optString("code");
                    if (TextUtils.isEmpty(code)) {
                        code = resultObject.optString("errorcode");
                    }
                    error = Errors.instance().getError(code);
                    if ("20038".equals(code) || error != null && error.contains(getString(R.string.not_exist))) {
                        error = getString(R.string.device_model_not_match);
                    }
                }
                showConfigFailure(error == null ? getString(R.string.device_model_not_match) : error);
                break;
            }
            // Reply to the onWifiMac model request: the pin in msg.obj is sent with the fixed
            // model, and deviceModel is overwritten with that model, so later model checks and
            // searches use it.
            case 2108:
                if (pendingPinRequest) {
                    ConfigCallback2 configCallback2 = new ConfigCallback2();
                    configCallback2.setModel("hdkkyq");
                    String pin = (String) msg.obj;
                    configCallback2.setPin(pin);
                    deviceModel = "hdkkyq";
                    configManager.sendModelInfo(configCallback2);
                    pendingPinRequest = false;
                }
                break;
            case 2109:
                if (pendingPinRequest) {
                    pendingPinRequest = false;
                    showConfigFailure(null);
                }
                break;
            // Passes msg.obj through unchanged, so a JSON reply with code 20069 reaches the
            // bind-limit dialog in showConfigFailure.
            case 3015:
                showConfigFailure(msg.obj);
                break;
            case 3018:
                showConfigFailure(null);
                break;
            // The device reported success: setup is stopped and the timeout is cleared before the
            // result is checked, so every failure branch below runs with the library already
            // cancelled.
            case 3019: {
                Log.i(TAG, "MSG_CHECK_ADD_OK");
                stopConfig();
                UserSession.connectionState = 0;
                handler.removeCallbacks(timeoutRunnable);
                elapsedSeconds = 0;
                AddDeviceMessage addDeviceMessage = (AddDeviceMessage) msg.obj;
                if (addDeviceMessage.getDevId() != null) {
                    if (BindHelper.isValidModel(addDeviceMessage.getType())) {
                        // This local deviceModel shadows the field; matchModel gets the expected
                        // model and the reported type and returns null when they don't match; the
                        // saveBoundDevice call below is outside this block and uses the field
                        // again.
                        String deviceModel = BindHelper.matchModel(this.deviceModel, addDeviceMessage.getType());
                        if (deviceModel != null) {
                            boundDeviceId = addDeviceMessage.getDevId();
                            ServiceRequests.bindDevice(addDeviceMessage.getDevId(), addDeviceMessage.getPin(), deviceModel, addDeviceMessage.getDeviceName(), addDeviceMessage.getDeviceKey());
                            addInfo = addDeviceMessage;
                        } else {
                            showConfigFailure(null);
                            Util.showToast(context, R.string.tip_device_type_not_matching);
                            Log.e(TAG, "扫码信息与设备信息不匹配");
                        }
                    } else {
                        showConfigFailure(null);
                    }
                } else {
                    showConfigFailure(null);
                }
                // Runs after every branch above, the failure branches included.
                if (wifiHelper != null) {
                    wifiHelper.saveBoundDevice(deviceModel, addDeviceMessage.getDevId());
                }
                break;
            }
            // The device already exists: the local addInfo here shadows the field; for operType 6
            // the binding is cleared only when the reported id equals deviceId, and only operType
            // 6 stays open to wait for the result.
            case 3022: {
                Log.i(TAG, "MSG_CHECK_DEVICE_EXIST");
                stopConfig();
                AddDeviceMessage addInfo = (AddDeviceMessage) msg.obj;
                if (operType == 4) {
                    Util.showToast(R.string.tip_user_device_binded);
                } else if (operType == 5) {
                    BaseHandler.sendMsg(3005);
                    Util.showToast(R.string.tip_update_wifi_success);
                } else if (operType == 6) {
                    if (addInfo.getDevId() != null && addInfo.getDevId().equals(deviceId)) {
                        ServiceRequests.clearDeviceBinding(addInfo.getDevId(), addInfo.getPin(), addInfo.getDeviceName(), addInfo.getDeviceKey());
                    } else {
                        Log.i(TAG, "不该走到的地方，finish");
                        showConfigFailure(null);
                    }
                }
                if (addInfo != null && wifiHelper != null) {
                    wifiHelper.saveBoundDevice(deviceModel, addInfo.getDevId());
                }
                if (operType != 6) {
                    finish();
                }
                break;
            }
            case 3024:
            case 3027:
                UserSession.connectionState = 0;
                showConfigFailure(null);
                break;
            // Stops the helper's listening, and fails only when a setup attempt is still running,
            // so the message is ignored after success or an earlier failure.
            case 9001:
                if (wifiHelper != null) {
                    wifiHelper.stopListening(deviceModel);
                }
                if (configing) {
                    showConfigFailure(null);
                }
                break;
            // On an update or reset page (operType 5 or 6), finishes only when the pushed message
            // names this deviceId with an "unbind" or "reset" official id.
            case 9017: // 设备信息删除
                if (msg.obj instanceof String) {
                    Msg pushMsg = DataUtil.getMsgWithId((String) msg.obj);
                    if (pushMsg != null && deviceId != null) {
                        if ((operType == 6 || operType == 5)) {
                            if (deviceId.equals(pushMsg.getDeviceId()) && ("unbind".equals(pushMsg.getOfficialId()) || "reset".equals(pushMsg.getOfficialId()))) {
                                Log.i(TAG, "device has been deleted,finish");
                                finish();
                            }
                        }
                    }
                }
                break;
            // After a reset started from the bind-limit dialog, shows success and closes the
            // progress dialog while the page stays open; otherwise the page finishes and
            // broadcasts 9017.
            case 9027:
                if (resetting) {
                    Util.showToast(R.string.reset_success);
                    resetting = false;
                    closeDialog();
                    break;
                }
                finish();
                BaseHandler.sendMsg(9017);
                break;
            case 9028:
                showConfigFailure(null);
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
        titleText = (TextView) findViewById(R.id.title);
        topBar = findViewById(R.id.top);
        configingIcon = (ImageView) findViewById(R.id.img_conn_status_configing);
        configErrIcon = (ImageView) findViewById(R.id.img_conn_status_err);
        connTipText = (TextView) findViewById(R.id.tv_conn_tip);
        retryBtn = findViewById(R.id.retry_btn);
        configErrReasonLayout = findViewById(R.id.config_err_reason_layout);
        seeReasonBtn = findViewById(R.id.tv_config_err_see_reason);
        deviceConnNetworkText = (TextView) findViewById(R.id.tv_device_conn_network);
        deviceConnIcon = (ImageView) findViewById(R.id.img_conn_device);
        sendInfoIcon = (ImageView) findViewById(R.id.img_send_info);
        deviceConnNetworkIcon = (ImageView) findViewById(R.id.img_device_conn_network);
        seeFailReasonText = (TextView) findViewById(R.id.tv_see_fail_reason);
        configingStatusLayout = findViewById(R.id.configing_status_layout);
    }

    @Override
    protected void setListener() {
        backImg.setOnClickListener(this);
        retryBtn.setOnClickListener(this);
        seeReasonBtn.setOnClickListener(this);
    }

    /**
     * Reads the setup inputs from the intent, builds the library and animations, then begins the
     * permission, location and Bluetooth checks that lead to startConfig.
     */
    @Override
    protected void processLogic() throws Exception {
        ImmersionBar.setTitleBar(this, topBar);
        titleText.setText(R.string.conn_device);
        Intent intent = getIntent();
        wifiSsid = intent.getStringExtra("wifiSSID");
        wifiPwd = intent.getStringExtra("wifiPwd");
        deviceModel = intent.getStringExtra("deviceModel");
        // operType defaults to 4 when the extra is absent; deviceId is read only for types 5 and
        // 6, so it stays null when binding.
        operType = intent.getIntExtra("oper_type", 4);
        deviceConfigType = intent.getIntExtra("deviceConfigType", 1);
        if (operType == 5 || operType == 6) {
            deviceId = intent.getStringExtra("deviceId");
        }
        // Requires the application object to be a CloudWindowApp; its sdkManager provides the
        // location service used by startConfig and onDestroy.
        cloudService = ((CloudWindowApp) getApplication()).sdkManager;
        // The configing icon's background must be an AnimationDrawable, or this cast throws.
        loadingAnim = (AnimationDrawable) configingIcon.getBackground();
        wifiHelper = new BindHelper(this, wifiSsid, wifiPwd);
        addType = getIntent().getStringExtra("deviceAddType");
        Log.d(TAG, "添加方式 ：" + addType);
        if ("700".equals(addType) || "100".equals(addType)) {
            configModel = "yhsqgg";
        } else {
            configModel = deviceModel;
        }

        // Without a "deviceModelPin" extra, modelInfo stays null.
        String modelPin = intent.getStringExtra("deviceModelPin");
        if (modelPin != null) {
            modelInfo = new ConfigCallback2();
            modelInfo.setPin(modelPin);
            modelInfo.setModel(deviceModel);
        }
        //配网管理初始化
        configManager = new BleConfigFacade(Global.context, configCallback);
        configManager.setLogConfig(false, true, 3);
        configManager.initLogger(Global.context, com.garrevan.base.define.Constant.LOG_PATH);
        // The three animations share one resource but are separate objects, so clearAnimation on
        // one step icon leaves the other spinners running.
        connDeviceAnim = AnimationUtils.loadAnimation(this, R.anim.counterclockwise_rotate_repeat);
        connDeviceAnim.setDuration(2000);
        connDeviceAnim.setInterpolator(new LinearInterpolator());
        sendInfoAnim = AnimationUtils.loadAnimation(this, R.anim.counterclockwise_rotate_repeat);
        sendInfoAnim.setDuration(2000);
        sendInfoAnim.setInterpolator(new LinearInterpolator());
        deviceNetworkAnim = AnimationUtils.loadAnimation(this, R.anim.counterclockwise_rotate_repeat);
        deviceNetworkAnim.setDuration(2000);
        deviceNetworkAnim.setInterpolator(new LinearInterpolator());
        // On API 23 and above, the runtime location permission is checked first and its result
        // arrives in onRequestPermissionsResult; below that, only Bluetooth is checked.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!BleConfigManager.getInstance().checkLocationPermission()) {
                //未开启定位权限
                PermissionUtil.requestAccessCoarseLocationPermission(this);
            } else {
                checkLocationPermission();
            }
        } else {
            // 启用蓝牙
            if (BleConfigManager.getInstance().isBluetoothEnabled()) {
                // Posting defers startConfig until after processLogic returns; if Bluetooth was
                // off, the later BLE_ON message calls startConfig instead.
                new Handler().post(new Runnable() {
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
     * Removes the search and timeout loops and releases location, listening and the library so no
     * callback fires on a destroyed page.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(searchRunnable);
        handler.removeCallbacks(timeoutRunnable);
        if (cloudService != null) {
            cloudService.removeListener(locationListener);
            cloudService.stopLocation();
        }
        if (wifiHelper != null) {
            wifiHelper.stopListening(deviceModel);
        }
        if (configManager != null) {
            configManager.cancelConfig();
        }
    }

    /**
     * Back cancels listening and the library before finishing; retry needs Wi-Fi, a network and a
     * background login, except that operType 5 skips the login check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                if (wifiHelper != null) {
                    wifiHelper.stopListening(deviceModel);
                }
                if (configManager != null) {
                    configManager.cancelConfig();
                }
                finish();
                break;
            case R.id.retry_btn:
                if (!NetworkUtil.isWifiConnected(this)) {
                    Util.showToast(R.string.tip_network_unavailable);
                } else if (!NetworkUtil.isNetworkAvailable(this)) {
                    Util.showToast(R.string.tip_network_unavailable);
                } else if (!CloudWindowApp.cloudService.isBackgroundLogin()
                        && operType != 5) {
                    Util.showToast(R.string.tip_server_unconnect);
                } else {
                    startConfig();
                }
                break;
            case R.id.tv_config_err_see_reason:
                // Opens a fixed help page in the in-app web view, titled like this page.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "http://static.provider.example/protocol/8/8-dms/index.html");
                intent.putExtra("title", getString(R.string.conn_device));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Resets the view and per-attempt state (configing, elapsedSeconds, stepsIdle, configStopped),
     * restarts the 60 s timeout, then starts listening, the library setup and location tracking.
     */
    private void startConfig() {
        retryBtn.setVisibility(View.GONE);
        configingIcon.setVisibility(View.VISIBLE);
        configErrIcon.setVisibility(View.GONE);
        configResult = null;
        if (!loadingAnim.isRunning()) {
            loadingAnim.start();
        }
        connTipText.setText(R.string.device_config_connecting);
        connTipText.setTextColor(ContextCompat.getColor(this, R.color.c3));
        configErrReasonLayout.setVisibility(View.GONE);
        configingStatusLayout.setVisibility(View.GONE);
        configing = true;
        elapsedSeconds = 0;
        stepsIdle = true;
        configStopped = false;
        // Removing before posting keeps a retry from running two timeout loops at once.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 1000L);
        // connectionState is 10017 for operType 4 and 10018 otherwise; the 3019, 3024 and 3027
        // handlers and handleDeviceFound set it back to 0.
        if (operType == 4) {
            UserSession.connectionState = 10017;
        } else {
            UserSession.connectionState = 10018;
        }
        // 启动配网
        String prefix = "MTLINK";
        wifiHelper.startListening(deviceModel);
        // The last argument is true only when configModel is the fixed model chosen for add types
        // "700" and "100".
        configManager.startConfigWithWifi(prefix, configModel, wifiSsid, wifiPwd, "yhsqgg".equals(configModel));
        configManager.setRepairModelInfo(modelInfo);
        cloudService.addListener(locationListener);
        cloudService.startLocation();
    }

    /**
     * configStopped makes a late onNetworkInfo a no-op before the library is cancelled.
     */
    private void stopConfig() {
        configStopped = true;
        if (configManager != null) {
            configManager.cancelConfig();
        }
    }

    /**
     * Does nothing after stopConfig; otherwise the step panel starts at STEP_START with all three
     * icons reset and spinning, and listening stops.
     */
    private void showConfiguring() {
        if (!configStopped) {
            stepsIdle = false;
            if (wifiHelper != null) {
                wifiHelper.stopListening(deviceModel);
            }
            configStep = STEP_START;
            deviceConnIcon.setImageResource(R.drawable.icon_not_start);
            sendInfoIcon.setImageResource(R.drawable.icon_not_start);
            deviceConnNetworkIcon.setImageResource(R.drawable.icon_not_start);
            deviceConnIcon.startAnimation(connDeviceAnim);
            sendInfoIcon.startAnimation(sendInfoAnim);
            deviceConnNetworkIcon.startAnimation(deviceNetworkAnim);
            configErrReasonLayout.setVisibility(View.GONE);
            configingStatusLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes exitRunnable first so a pending delayed exit cannot call finish again.
     */
    private void finishSuccess() {
        CloudWindowApp.cloudService.setDeviceState(false, null);
        handler.removeCallbacks(exitRunnable);
        if (configManager != null) {
            configManager.cancelConfig();
        }
        finish();
    }

    /**
     * 显示配网失败页面，引导用户去看配网失败原因
     */
    private void showConfigFailure(Object obj) {
        // Stops the attempt, so timeoutRunnable stops, switches the view to the error state, and
        // cancels the library; a toast for the failure is shown on every call, before the more
        // specific messages below.
        configing = false;
        elapsedSeconds = 0;
        Util.showToast(R.string.tip_add_device_fail);
        loadingAnim.stop();
        configingIcon.setVisibility(View.GONE);
        configErrIcon.setVisibility(View.VISIBLE);
        retryBtn.setVisibility(View.VISIBLE);
        connTipText.setText(R.string.config_err_phone_net_err);
        connTipText.setTextColor(ContextCompat.getColor(this, R.color.theme_color_red));
        configErrReasonLayout.setVisibility(View.VISIBLE);
        configingStatusLayout.setVisibility(View.GONE);
        configManager.cancelConfig();
        configResult = null;
        // Marks the step that was pending when the failure came: for example, with configStep at
        // STEP_DEVICE_CONNECTED the device icon already shows done, so the send-info icon stops
        // and shows not finished; STEP_DEVICE_FOUND matches no branch and leaves the icons as they
        // are.
        if (stepsIdle) {
            // do nothing
        } else if (configStep == STEP_START) {
            deviceConnIcon.clearAnimation();
            deviceConnIcon.setImageResource(R.drawable.icon_not_finish);
        } else if (configStep == STEP_DEVICE_CONNECTED) {
            sendInfoIcon.clearAnimation();
            sendInfoIcon.setImageResource(R.drawable.icon_not_finish);
        } else if (configStep == STEP_SERVER_CONNECTED) {
            deviceConnNetworkIcon.clearAnimation();
            deviceConnNetworkIcon.setImageResource(R.drawable.icon_not_finish);
            deviceConnNetworkText.setText(R.string.device_con_net_timeout);
        }
        // operType 5 and 6 always get their own failure toast, so obj is looked at only for
        // operType 4 or other values.
        if (operType == 5) {
            Util.showToast(R.string.tip_update_wifi_fail);
        } else if (operType == 6) {
            Util.showToast(R.string.tip_reset_device_fail);
        } else if (obj instanceof String) {
            Util.showToast((String) obj);
        } else if (obj instanceof JSONObject) {
            final JSONObject json = (JSONObject) obj;
            int code = json.optInt("code", -1);
            // 20069 is shown as a bind-limit dialog; bindLimit falls back to 0 when absent or not
            // numeric. The reset button uses addInfo from the 3019 bind path, or else the device
            // found over BLE.
            if (20069 == code) {
                final CloudDialog dialog = DialogUtil.createDialog(this, 1);
                dialog.setTitle(getString(R.string.notify_reset_wifi_change_title));
                // For example, "bindLimit":"3" shows 3 in the dialog text, while a missing or
                // non-numeric value throws inside the try and leaves 0.
                int bindLimit = 0;
                try {
                    bindLimit = Integer.valueOf(json.optString("bindLimit"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.setContent(getString(R.string.tip_add_max_count, bindLimit));
                ((CloudDialog.NormalDialog) dialog).setGravityCenter();
                // The dialog stays open after a tap that only shows a toast; it is dismissed only
                // once the reset request has been sent.
                dialog.setClickPositiveButtonDismiss(false);
                dialog.setPositiveButton(getString(R.string.reset), new CloudDialog.DialogCallback() {

                    @Override
                    public void perform() {
                        if (!NetworkUtil.isNetworkAvailable(WifiSmartConfigStatusActivity.this)) {
                            Util.showToast(R.string.tip_network_unavailable);
                        } else if (!CloudWindowApp.cloudService.isBackgroundLogin()) {
                            Util.showToast(R.string.reset_fail);
                        } else {
                            resetting = true;
                            if (addInfo != null) {
                                ServiceRequests.clearDeviceBinding(addInfo.getDevId(), addInfo.getPin(), addInfo.getDeviceName(), addInfo.getDeviceKey());
                            } else if (foundDevice != null) {
                                ServiceRequests.clearDeviceBinding(foundDevice.getDeviceId(), null,
                                        foundDevice.getKey(), String.valueOf(foundDevice.getTimestamp()));
                            }
                            showDialog(getString(R.string.reset_loading), 60, false);
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        } else {
            // A failure with no message while a reset is in progress ends that reset and closes
            // its progress dialog.
            if (resetting) {
                Util.showToast(R.string.reset_fail);
                resetting = false;
                closeDialog();
            } else {
                Util.showToast(R.string.tip_add_device_fail);
            }
        }
    }

    /**
     * Same release as the back arrow, then the default back navigation.
     */
    @Override
    public void onBackPressed() {
        if (wifiHelper != null) {
            wifiHelper.stopListening(deviceModel);
        }
        if (configManager != null) {
            configManager.cancelConfig();
        }
        super.onBackPressed();
    }

    @Override
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        // The keyboard setting and dark status-bar font are applied only once init() runs.
        mImmersionBar.statusBarDarkFont(true).keyboardEnable(true, 51).init();  //必须调用方可沉浸式
    }

    /**
     * A device found ends the search and timeout loops. For an add, the model must match and the
     * device must not already be in the local list before binding. For a reset, it must match
     * the device id this page was opened for.
     */
    private void handleDeviceFound(DeviceInfo deviceInfo) {

        // Stops the timeout and search loops and cancels the library before any checks, so each
        // branch below starts with no setup running.
        UserSession.connectionState = 0;
        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacks(searchRunnable);
        searchInfo = null;
        elapsedSeconds = 0;
        // Cleared so a DEVICE_DISCONNECT arriving after this point rewinds configStep instead of
        // keeping it.
        configSucceeded = false;
        if (configManager != null) {
            configManager.cancelConfig();
        }
        deviceConnNetworkIcon.clearAnimation();
        deviceConnNetworkIcon.setImageResource(R.drawable.icon_finish);
        foundDevice = deviceInfo;
        String deviceId = deviceInfo.getDeviceId();
        Device device = DeviceManager.getInstance().getDevice2(deviceId);
        if (operType == 4) {
            if (!deviceModel.equalsIgnoreCase(deviceInfo.getDeviceModel())) {
                showConfigFailure(getString(R.string.device_model_not_match));
            } else {
                if (device != null) {
                    Util.showToast(R.string.tip_user_device_binded);
                    // An already-bound device is reported through the 3022 code with no payload,
                    // then this page finishes.
                    BaseHandler.sendMsg(3022, null);
                    finish();
                } else {
                    // Any failure after this point leaves the step icons unchanged, because
                    // showConfigFailure has no branch for this step.
                    configStep = STEP_DEVICE_FOUND;
                    if (deviceInfo.getDeviceId() != null) {
                        if (BindHelper.isValidModel(deviceInfo.getDeviceModel())) {
                            boundDeviceId = deviceInfo.getDeviceId();
                            ServiceRequests.bindDevice(deviceInfo.getDeviceId(),
                                    null, deviceInfo.getDeviceModel(), deviceInfo.getKey(),
                                    String.valueOf(deviceInfo.getTimestamp()));
                        } else {
                            showConfigFailure(null);
                        }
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
            // The local deviceId is the one just reported; it must equal the field set from the
            // intent before the binding is cleared.
            if (deviceId != null && deviceId.equals(this.deviceId)) {
                ServiceRequests.clearDeviceBinding(deviceId, null,
                        deviceInfo.getKey(),
                        String.valueOf(deviceInfo.getTimestamp()));
            } else {
                Log.i(TAG, "不该走到的地方，finish");
                showConfigFailure(null);
            }
        }
    }

    /**
     * Turns library progress into step changes: success starts the device search, a disconnect
     * retries after 1 s, and BLE_ON restarts setup.
     */
    private void handleConfigMessage(ConfigMessage message, Object obj) {
        if (message == ConfigMessage.CONFIG_SUCCESS) {
            configSucceeded = true;
            configResult = (String) obj;
            sendDeviceSearchInfo();
        } else if (message == ConfigMessage.CONFIG_FAIL) {
            showConfigFailure(null);
        }

        // On disconnect, a stored configResult means the device is reconnected with it; without
        // one, the full Wi-Fi setup is restarted with the same inputs; either way the search loop
        // is stopped first.
        if (message == ConfigMessage.DEVICE_DISCONNECT) {
            Log.d(TAG, "onReceiveConfigStatus DEVICE_DISCONNECT");
            configManager.cancelConfig();
            handler.removeCallbacks(searchRunnable);
            if (!configSucceeded) {
                configStep = STEP_START;
            }
            if (configResult != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        configManager.connectDevice(configResult);
                    }
                }, 1000);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String prefix = "MTLINK";
                        configManager.startConfigWithWifi(prefix, configModel, wifiSsid, wifiPwd, "yhsqgg".equals(configModel));
                    }
                }, 1000);
            }
            configSucceeded = false;
        } else if (message == ConfigMessage.CONN_DEVICE_SUCCESS) {
            configStep = STEP_DEVICE_CONNECTED;
            deviceConnIcon.clearAnimation();
            deviceConnIcon.setImageResource(R.drawable.icon_finish);
        } else if (message == ConfigMessage.DEVICE_CONN_SERVER_SUCCESS) {
            configStep = STEP_SERVER_CONNECTED;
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
     * May run on a library thread through onFinish, so the search start goes through handler and
     * the icon change through runOnUiThread.
     */
    private void sendDeviceSearchInfo() {
        Log.d(TAG, "sendDeviceSearchInfo");
        handler.removeCallbacks(searchRunnable);
        // After 100 ms a new searchInfo is built with the device name deviceModel, flags 0, and an
        // id equal to the current time in whole seconds cast to int (12,345,678 ms gives 12,345),
        // then searchRunnable repeats it every second.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CloudWindowApp.cloudService.setDeviceState(false, null);
                searchInfo = new DeviceSearchInfo();
                searchInfo.setDeviceName(deviceModel);
                searchInfo.setFlags((short) 0);
                searchInfo.setDeviceId((int) (System.currentTimeMillis() / 1000));
                handler.post(searchRunnable);
            }
        }, 100L);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendInfoIcon.clearAnimation();
                sendInfoIcon.setImageResource(R.drawable.icon_finish);
            }
        });
    }

    /**
     * 检查位置信息权限
     */
    private void checkLocationPermission() {
        //判断是否开启了GPS定位
        if (BleConfigManager.getInstance().isLocationEnabled(this)) {
            // 启用蓝牙
            if (BleConfigManager.getInstance().isBluetoothEnabled()) {
                // Location services and Bluetooth are both on, so setup starts at once; if
                // Bluetooth was off, the BLE_ON message starts setup later.
                startConfig();
            } else {
                BleConfigManager.getInstance().enableBluetooth();
            }
        } else {
            // Location services are off: Cancel finishes the page, and Settings opens the system
            // location screen with request code 101.
            CloudDialog dialog = DialogUtil.createDialog(this, 1);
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
     * Request code 101 ties the return from the system screen to onActivityResult.
     */
    private void openLocationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ((Activity) context).startActivityForResult(intent, 101);
    }


    /**
     * On return from location settings, repeats the location and Bluetooth checks; if location is
     * still off, the page finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            // 判断是否开启了GPS定位
            if (BleConfigManager.getInstance().isLocationEnabled(this)) {
                // 启用蓝牙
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
     * Code 4 is handled as the location permission reply: a grant continues to the
     * location-service check, and an empty result array finishes the page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 4:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        checkLocationPermission();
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

}
