/*
 * Collects the Wi‑Fi SSID and password that a device will be configured with, then opens the
 * configuration screen that matches the device's add type. processLogic resolves the device's
 * catalog node, which fills a missing add type and sets isHeater. It then loads the last saved
 * SSID and password from CacheManager, prefills the fields from the connected network and
 * registers a connectivity receiver that keeps the fields and tips current. The next button runs a
 * chain of checks before goToConfig forwards the credentials and writes them back to the cache.
 * When isHeater is set, quick touches on the title bar open a repair dialog that requests a model
 * pin; handleOtherMsg stores that pin, and goToConfig forwards it.
 */
package com.torsarel.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.ralvitra.bleconfig.BleConfigFacade;
import com.ralvitra.bleconfig.BleConfigManager;
import com.torsarel.R;
import com.torsarel.view.tools.KeyboardResizer;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.Constant;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.PermissionUtil;
import com.garrevan.base.util.Util;
import com.garrevan.base.util.WifiUtil;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.category.Category;
import com.garrevan.lib.service.ProductCatalog;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.view.custom.LinearLayoutView;

/**
 * 配置设备 输入WiFi SSID和密码页面
 *
 */
public class ConfigSetWifiActivity extends BaseActivity implements View.OnClickListener, LinearLayoutView.KeyBordStateListener {
    private static final String TAG3 = ConfigSetWifiActivity.class.getSimpleName();
    private View backButton;
    private TextView nextButton;
    private EditText ssidEdit;
    private EditText passwordEdit;
    private TextView titleText;
    /**
     * Comes from the "deviceModel" extra; it is used for the catalog lookup, the repair request
     * and forwarding.
     */
    private String deviceModel;
    /**
     * Taken from the intent when present, otherwise from the catalog node's label; goToConfig
     * matches it against "100", "300", "900", "700" and "800".
     */
    private String deviceAddType;
    /**
     * Replaced with a new instance on every refreshWifiInfo call; the receiver reads the SSID
     * through whichever instance was created last.
     */
    private WifiUtil wifiUtil = null;
    /**
     * Loaded from the cache key "wifiSSID" and compared with the connected SSID to decide whether
     * the saved password is prefilled.
     */
    private String savedSsid;  //wifi ssid
    private String savedPassword;  //wifi密码
    private ImageButton functionButton;
    private ImageView wifiTipImage;
    private TextView wifiTip1Text;
    private TextView wifiTip2Text;
    private View wifiSettingButton;
    private ImageView hidePwdImage;
    /**
     * True while the password is shown in plain text; togglePasswordVisibility reads it, applies
     * the opposite state and then flips it.
     */
    private boolean pwdVisible;   //密码是否可见
    private View topView;
    /**
     * Only its logging is set up on this screen.
     */
    private BleConfigFacade bleConfigManager;
    /**
     * Read from the "deviceConfigFrom" extra, defaulting to 1. Only value 1 lets isHeater be set,
     * and value 2 sends add types 100/300/900 to the BLE status screen.
     */
    private int deviceConfigFrom;
    /**
     * Makes the non-2.4G warning appear at most once per screen instance; the first press that
     * triggers it stops there, and a later press goes through.
     */
    private boolean not24GShown;
    // 设备型号pin码，控制维修模式
    private String deviceModelPin;

    /**
     * Reports keyboard state changes to stateChange.
     */
    private LinearLayoutView rootLayout; // 根布局

    @Override
    protected void handleOtherMsg(Message msg) {
        // Codes 3014 and 3022 close the screen. Codes 2108 and 2109 are acted on only while
        // waitingModelPin is set, so a reply that comes when no pin was requested is ignored.
        switch (msg.what) {
            case 3014:
                finish();
                break;
            case 3022:
                finish();
                break;
            case 2108:
                if (waitingModelPin) {
                    closeDialog();
                    // msg.obj is cast directly, so the sender must put a String or null there; a
                    // null pin is forwarded as null.
                    deviceModelPin = (String) msg.obj;
                    waitingModelPin = false;
                }
                break;
            case 2109:
                if (waitingModelPin) {
                    closeDialog();
                    // A String payload is shown as the message; any other payload falls back to
                    // the generic failure text.
                    if (msg.obj instanceof String) {
                        Util.showToast((String) msg.obj);
                    } else {
                        Util.showToast(R.string.get_model_pin_fail);
                    }
                    waitingModelPin = false;
                }
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_config_set_wifi);
        KeyboardResizer.attach(this);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.back_img);
        functionButton = (ImageButton) findViewById(R.id.btn_fun1);
        nextButton = (TextView) findViewById(R.id.bind_step2_btn);
        ssidEdit = (EditText) findViewById(R.id.bind_wifi_name);
        passwordEdit = (EditText) findViewById(R.id.bind_wifi_password);
        titleText = (TextView) findViewById(R.id.title);
        topView = findViewById(R.id.top);
        wifiTipImage = (ImageView) findViewById(R.id.img_wifi_tip);
        wifiTip1Text = (TextView) findViewById(R.id.tv_wifi_tip1);
        wifiTip2Text = (TextView) findViewById(R.id.tv_wifi_tip2);
        hidePwdImage = (ImageView) findViewById(R.id.bind_device_hide_pwd);
        wifiSettingButton = findViewById(R.id.img_to_wifi_setting);
        rootLayout = (LinearLayoutView) findViewById(R.id.root_layout);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        functionButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        hidePwdImage.setOnClickListener(this);
        wifiSettingButton.setOnClickListener(this);
        rootLayout.setKeyBordStateListener(this);
        // isHeater is read at touch time, so the result does not depend on whether processLogic
        // has already run when the listener is attached. Returning false leaves the event to the
        // other handlers.
        topView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isHeater) {
                    checkRepairModeTaps();
                }
                return false;
            }
        });

    }

    /**
     * Set to true only in processLogic, when deviceConfigFrom is 1, a catalog node is found and
     * the chosen ancestor matches by code or by tag.
     */
    private boolean isHeater;

    @Override
    protected void processLogic() throws Exception {
        com.gyf.barlibrary.ImmersionBar.setTitleBar(this, topView);
        titleText.setText(R.string.set_device_wifi);
        bleConfigManager = new BleConfigFacade(Global.context, null);
        bleConfigManager.setLogConfig(false, true, 3);
        bleConfigManager.initLogger(Global.context, Constant.LOG_PATH);
        deviceModel = getIntent().getStringExtra("deviceModel");
        deviceAddType = getIntent().getStringExtra("deviceAddType");
        // The model is first looked up as a node id and then as a key. If both fail, node stays
        // null: the add type is not filled and isHeater stays false.
        Category node = ProductCatalog.getInstance().getNodeById(deviceModel);
        if (node == null) {
            node = ProductCatalog.getInstance().getNodeByKey(deviceModel);
        }
        // An add type from the intent wins; the node's label only fills a missing one.
        if (deviceAddType == null && deviceModel != null && node != null) {
            deviceAddType = node.getLabel();
        }
        isHeater = false;

        deviceConfigFrom = getIntent().getIntExtra("deviceConfigFrom", 1);
        Log.d(TAG3, "配置来自 ：" + deviceConfigFrom);
        if (deviceConfigFrom == 1 && node != null) {
            // The ancestor checked is the parent, replaced by the grandparent when that exists
            // with a non-empty code. For example, with node → P → G, a non-empty G code means G is
            // used, and an empty one means P is used.
            Category parent = node.getParent();
            if (parent != null) {
                Category parent2 = parent.getParent();
                if (parent2 != null) {
                    if (!TextUtils.isEmpty(parent2.getCode())) {
                        parent = parent2;
                    }
                }
            }


            if (parent != null) {
                // An ancestor code equal to the ran_qi_heater string sets isHeater directly.
                if (parent.getCode().equals(getString(R.string.ran_qi_heater))) {
                    isHeater = true;
                } else if (ProductCatalog.getInstance().getProductTree().getChildren() != null
                        && ProductCatalog.getInstance().getProductTree().getChildren().size() > 0) {
                    // Otherwise the ancestor's tag is compared with the tag of the first top-level
                    // child of the product tree, and the tree must have at least one child for
                    // this comparison to run.
                    String tag = parent.getTag();
                    String tag1 = ((Category) ProductCatalog.getInstance().getProductTree().getChildren().get(0)).getTag();
                    //拿到第一公分类的tag
                    if (tag.equals(tag1)) {
                        isHeater = true;
                    }
                }
            }
        }
        // The saved credentials must be loaded before refreshWifiInfo, because it compares the
        // connected SSID with savedSsid.
        savedSsid = CacheManager.getString("wifiSSID", "");
        savedPassword = CacheManager.getString("wifiPassword", "");
        // This call runs no matter what permission is granted, which guarantees that wifiUtil is
        // non-null by the time isWifiEnable is checked below; a permission check may run it again.
        refreshWifiInfo();
        IntentFilter inherent = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // The receiver is unregistered in onDestroy.
        registerReceiver(wifiReceiver, inherent);

        // wifi扫描需要位置权限(申请Location权限)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If permission is missing it is requested, and onRequestPermissionsResult handles
            // request code 4. Otherwise location services are checked at once and the screen
            // closes if they are off.
            if (!BleConfigManager.getInstance().checkLocationPermission()) {
                PermissionUtil.requestAccessCoarseLocationPermission(this);
            } else {
                checkLocationPermission();
            }
        } else {
            refreshWifiInfo();
        }
        // When Wi‑Fi is off, the error tips replace the normal ones and the next button stays
        // disabled until the receiver sees a connection.
        if (!wifiUtil.isWifiEnable()) {
            wifiTipImage.setImageResource(R.drawable.icon_no_wifi);
            wifiTip1Text.setText(R.string.config_device_sel_err_tip1);
            wifiTip2Text.setText(R.string.config_device_sel_err_tip2);
            nextButton.setEnabled(false);
        }

        // Starts as not visible, so the first tap on the eye icon shows the password.
        pwdVisible = false;
        not24GShown = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered inside a try, so an IllegalArgumentException is only
        // logged. Nulling the field makes a second call skip this block.
        if (wifiReceiver != null) {
            try {
                unregisterReceiver(wifiReceiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG3, e.getMessage());
            }
            wifiReceiver = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                finish();
                break;
            // Checks run in order and the first one that fails shows a toast and stops. Wi‑Fi
            // connection is tested before general network availability, and both use the same
            // text.
            case R.id.bind_step2_btn:
                // 需要定位权限
                if (!BleConfigManager.getInstance().isLocationEnabled(ConfigSetWifiActivity.this)) {
                    Util.showToast(R.string.tip_location_permission_not_allowed);
                    return;
                }

                if (!NetworkUtil.isWifiConnected(this)) {
                    Util.showToast(R.string.tip_network_unavailable);
                    return;
                }

                if (!NetworkUtil.isNetworkAvailable(this)) {
                    Util.showToast(R.string.tip_network_unavailable);
                    return;
                }

                if (!CloudWindowApp.cloudService.isBackgroundLogin()) {
                    Util.showToast(R.string.tip_server_unconnect);
                    return;
                }

                String ssid = ssidEdit.getText().toString();
                String pwd = passwordEdit.getText().toString();

                if (TextUtils.isEmpty(ssid)) {
                    ssidEdit.requestFocus();
                    Util.showToast(context, R.string.tip_wifi_SSID_null);
                    return;
                }
                // When NetworkUtil.is24G() is false, the first press only shows the warning and
                // returns; the next press skips it because not24GShown is then true.
                if (!not24GShown && !NetworkUtil.is24G()) {
                    show24GTip();
                    return;
                }
                // The password field is locked and its cursor hidden before leaving; onResume
                // makes it focusable again when the user comes back.
                passwordEdit.setFocusable(false);
                // Trace for a non-empty password: the type is set to masked and pwdVisible to
                // true, and the toggle then masks again, shows pwd_off and flips pwdVisible to
                // false. Net result: hidden, with the icon and flag agreeing.
                if (!TextUtils.isEmpty(pwd)) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdVisible = true;
                    togglePasswordVisibility();

                }
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                passwordEdit.setCursorVisible(false); // 失去光标
                if (inputMethodManager != null) {
                    // The clicked view's window token is used to hide the soft keyboard.
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                }
                goToConfig();
                break;
            case R.id.bind_device_hide_pwd:
                togglePasswordVisibility();
                break;
            case R.id.img_to_wifi_setting:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            default:
                break;
        }
    }

    /**
     * 刷新wifi
     */
    private void refreshWifiInfo() {
        // Each call creates a new WifiUtil, turns Wi‑Fi on, starts a scan and then reads the
        // current SSID.
        wifiUtil = new WifiUtil(context);
        wifiUtil.openWifi();
        wifiUtil.startScan();
        String ssidOfConnectedRoute = wifiUtil.getCurrentSSID();
        Log.i(TAG3, "RouteWifiSSID:" + ssidOfConnectedRoute);
        // 连接路由wifi
        if (ssidOfConnectedRoute != null) {
            ssidEdit.setText(ssidOfConnectedRoute);
            ssidEdit.setFocusable(false);
            Util.setBackgroundCompatible(ssidEdit, null);
            nextButton.setEnabled(true);
            if (ssidOfConnectedRoute.equals(savedSsid) && savedPassword != null) { // 只有当与保存的SSID一致时，才填充原来的密码
                passwordEdit.setText(savedPassword);
                passwordEdit.setSelection(savedPassword.length());
            } else {
                passwordEdit.setText("");
                passwordEdit.setSelection(0);
            }
        } else {// 若未连接上wifi或者使用流量，则ssidText不可用,并提示需要跳转去连接wifi
            // Without a connected SSID, the SSID field becomes editable, the next button is
            // disabled and the password is cleared; any SSID text already there is kept.
            ssidEdit.setFocusable(true);
            nextButton.setEnabled(false);
            passwordEdit.setText("");
            passwordEdit.setSelection(0);
        }
    }

    private void checkLocationPermission() {
        // If location services are on, the Wi‑Fi fields are refreshed; otherwise a toast is shown
        // and the screen closes, since the SSID cannot be read.
        if (BleConfigManager.getInstance().isLocationEnabled(ConfigSetWifiActivity.this)) {
            refreshWifiInfo();
        } else {
            Util.showToast(Global.context.getApplicationContext(), R.string.tip_location_permission_not_allowed);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 follows the same rule as checkLocationPermission: refresh if location
        // is on, otherwise toast and close.
        if (requestCode == 100) {
            if (BleConfigManager.getInstance().isLocationEnabled(ConfigSetWifiActivity.this)) {
                refreshWifiInfo();
            } else {
                Util.showToast(Global.context.getApplicationContext(), R.string.tip_location_permission_not_allowed);
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 4:
                // An empty result closes the screen and a first grant leads to the location check.
                // A non-empty result that is not granted does nothing, and the screen stays open.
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

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the locking done before leaving for the configuration screen and returns focus
        // and cursor to the password.
        passwordEdit.setFocusable(true);
        passwordEdit.setEnabled(true);
        passwordEdit.setFocusableInTouchMode(true);
        passwordEdit.requestFocus();
        passwordEdit.setCursorVisible(true);
    }

    /**
     * Runs on every connectivity broadcast and looks only at the Wi‑Fi network state. States other
     * than CONNECTED and DISCONNECTED leave the screen unchanged.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

            if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
                wifiTipImage.setImageResource(R.drawable.icon_config_device_tip);
                wifiTip1Text.setText(R.string.config_device_sel_tip1);
                wifiTip2Text.setText(R.string.config_device_sel_tip2);

                // The SSID is read through the WifiUtil from the last refreshWifiInfo, with the
                // same password prefill rule as there; unlike there, the SSID field's focusability
                // is left as it is.
                String wifiChangedSsid = wifiUtil.getCurrentSSID();
                if (wifiChangedSsid != null) {
                    ssidEdit.setText(wifiChangedSsid);

                    nextButton.setEnabled(true);
                    if (wifiChangedSsid.equals(savedSsid) && savedPassword != null) { // 只有当与保存的SSID一致时，才填充原来的密码
                        passwordEdit.setText(savedPassword);
                        passwordEdit.setSelection(savedPassword.length());
                    } else {
                        passwordEdit.setText("");
                        passwordEdit.setSelection(0);
                    }

                } else { // 未获取到当前wifi的SSID
                    nextButton.setEnabled(false);
                    passwordEdit.setText("");
                    passwordEdit.setSelection(0);
                }
            } else if (NetworkInfo.State.DISCONNECTED == wifiState) {
                wifiTipImage.setImageResource(R.drawable.icon_no_wifi);
                wifiTip1Text.setText(R.string.config_device_sel_err_tip1);
                wifiTip2Text.setText(R.string.config_device_sel_err_tip2);
                nextButton.setEnabled(false);
            }
        }
    };
    // 标题栏连续快速点击的次数
    private int tapCount = 0;
    // 上一次按下时的时间戳
    private long lastTapTime = 0L;
    /**
     * Set when the repair dialog is confirmed and cleared by either pin reply, so handleOtherMsg
     * only acts on replies it asked for.
     */
    private boolean waitingModelPin = false;
    /**
     * Kept so that a dialog still showing is dismissed before a new one is created.
     */
    private CloudDialog repairDialog;

    @Override
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar
                .statusBarDarkFont(true)
                .keyboardEnable(true, 19).init();
    }

    /**
     * 跳转到对应的配网页面
     */
    private void goToConfig() {

        Log.d(TAG3, "toConfig addType : " + deviceAddType);
        // The saved fields are overwritten with the current input, so the cache below stores what
        // the user actually submitted.
        savedSsid = Util.getText(ssidEdit);
        savedPassword = Util.getText(passwordEdit);

        Intent intent = null;
        // For add types 100, 300 and 900, source 2 always goes to the BLE status screen (type 3).
        // Otherwise 900 goes to the AP screen (type 2) and 100 or 300 to the smart-config screen
        // (type 1). Example: "900" with source 1 opens WifiApConfigStatusActivity with
        // deviceConfigType 2.
        if ("100".equals(deviceAddType) || "300".equals(deviceAddType) || "900".equals(deviceAddType)) {
            if (deviceConfigFrom == 2) {
                intent = new Intent(this, BleConfigStatusActivity.class);
                intent.putExtra("deviceConfigType", 3);
                intent.putExtra("deviceConfigFrom", deviceConfigFrom);
            } else if ("900".equals(deviceAddType)) {
                intent = new Intent(this, WifiApConfigStatusActivity.class);
                intent.putExtra("deviceConfigType", 2);
            } else {
                intent = new Intent(this, WifiSmartConfigStatusActivity.class);
                intent.putExtra("deviceConfigType", 1);
            }
        } else if ("700".equals(deviceAddType) || "800".equals(deviceAddType)) {
            intent = new Intent(this, BleConfigStatusActivity.class);
            intent.putExtra("deviceConfigType", 3);
        }

        if (intent != null) {
            intent.putExtra("wifiSSID", savedSsid);
            intent.putExtra("wifiPwd", savedPassword);
            intent.putExtra("deviceModel", deviceModel);
            intent.putExtra("deviceAddType", deviceAddType);
            intent.putExtra("deviceId", getIntent().getStringExtra("deviceId"));
            // oper_type is passed through from this screen's intent, defaulting to 4.
            // deviceModelPin is null unless a repair pin was received.
            intent.putExtra("oper_type", getIntent().getIntExtra("oper_type", 4));
            intent.putExtra("deviceConfigFrom", deviceConfigFrom);
            intent.putExtra("deviceModelPin", deviceModelPin);
            startActivity(intent);
        }
        // The cache is written even when no screen was launched.
        CacheManager.addCache(new String[]{"wifiSSID", "wifiPassword"}, new String[]{savedSsid, savedPassword});

    }

    /**
     * 显示/隐藏输入的密码
     */
    private void togglePasswordVisibility() {
        // Applies the opposite of the current state and only then flips the flag, so pwdVisible
        // always describes what is on screen.
        if (pwdVisible) {
            // 隐藏密码
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            hidePwdImage.setImageResource(R.drawable.pwd_off);
        } else {
            // 显示密码
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            hidePwdImage.setImageResource(R.drawable.pwd_on);
        }
        // Puts the cursor back at the end of the text after the input type has changed.
        passwordEdit.setSelection(passwordEdit.getText().length());
        pwdVisible = !pwdVisible;
    }

    @Override
    public void stateChange(int keyBoardState) {
        // State 0 shows the Wi‑Fi tip image and state 1 hides it; any other value is ignored.
        switch (keyBoardState) {
            case 0:
                wifiTipImage.setVisibility(View.VISIBLE);
                break;
            case 1:
                wifiTipImage.setVisibility(View.GONE);
                break;
        }
    }

    private void show24GTip() {
        final Dialog tipDialog = new Dialog(this, R.style.all_dialog);
        // The dialog ignores touches outside it; the tv_i_know button dismisses it.
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.setContentView(R.layout.dialog_not_24g_tip);
        tipDialog.findViewById(R.id.tv_i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
        // The flag is set as soon as the dialog is shown, so whether the user reads it does not
        // matter; the next press of the next button goes through.
        not24GShown = true;
    }

    // 检查是否是维修模式
    private void checkRepairModeTaps() {
        // Every motion event counts, not just taps, since onTouch passes on downs, moves and ups.
        // A gap of 300 ms or more resets the count to 0, and each quicker event adds 1, so the
        // dialog opens on the sixth event of a quick run.
        if (System.currentTimeMillis() - lastTapTime < 300) {
            tapCount++;
        } else { // reset
            tapCount = 0;
        }
        lastTapTime = System.currentTimeMillis();
        if (tapCount >= 5) {
            // 进入repair mode
            if (repairDialog != null && repairDialog.isShowing()){
                repairDialog.dismiss();
            }

            repairDialog = DialogUtil.createDialog(this, 1);
            repairDialog.setTitle(getString(R.string.repair_mode));
            repairDialog.setContent(getString(R.string.in_repair_mode_tip));
            repairDialog.getDialog().setCanceledOnTouchOutside(false);
            repairDialog.show();
            repairDialog.setPositiveButton(R.string.confirm, new CloudDialog.DialogCallback() {
                @Override
                public void perform() {
                    // The flag is set before the request is sent, so a quick reply is not dropped.
                    // The wait dialog shown here is closed by closeDialog when the reply arrives.
                    waitingModelPin = true;
                    repairDialog.dismiss();
                    showDialog(getString(R.string.tip_wait));
                    ServiceRequests.requestDeviceOp(deviceModel);
                }
            });
            // The count is reset, so the next dialog needs a fresh quick run.
            tapCount = 0;
        }
    }
}
