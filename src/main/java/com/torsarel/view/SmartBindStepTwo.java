/*
 * Drives the second step of adding, re-binding or resetting a device over Wi-Fi: it fills in the
 * current Wi-Fi name, takes a password, starts a BindHelper configuration run and tracks it on a
 * 60-second progress bar. Setup happens in processLogic, which reads the launching intent's
 * extras, reads the SSID, registers the connectivity and location-provider receivers and asks for
 * coarse location permission. Tapping the action button starts the run and a one-shot location
 * fix, and results then arrive as numbered messages in handleOtherMsg. Those messages end in
 * onAddSuccess, which finishes the screen, or in showAddFailure, which restores the form for
 * another try. The flags addingInProgress and resetPending are shared across clicks, handler
 * tasks, messages and the limit dialog.
 */
package com.torsarel.view;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.torsarel.R;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.PermissionUtil;
import com.garrevan.base.util.Util;
import com.garrevan.base.util.WifiUtil;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.core.TouchHighlightListener;
import com.garrevan.lib.message.bind.AddDeviceMessage;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.LocationService;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.util.BindHelper;
import com.garrevan.lib.service.UserSession;
import com.garrevan.view.custom.TextProgressBar;

import org.json.JSONObject;

public class SmartBindStepTwo extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = "SmartBindStepTwo";
    private View backView;
    private EditText wifiNameInput;
    private EditText wifiPasswordInput;
    private TextProgressBar progressBar;
    private Button actionButton;
    private TextView failReasonView, titleView;
    private TextView updateWifiFailView, gpsTipView;
    private ImageView hidePwdIcon;
    private View hidePwdContainer;
    /**
     * Created anew by each refreshWifi call and also read by wifiReceiver, so refreshWifi must run
     * before that receiver is registered.
     */
    private WifiUtil wifiUtil = null;
    /**
     * Code passed to BindHelper.startConfig, stopConfig and onDeviceFound; it falls back to
     * deviceModel when no scanned code was supplied.
     */
    private String deviceCode = null;
    /**
     * Current state of the password toggle; the hide_pwd_container click flips it and passes it to
     * setPasswordVisible.
     */
    private boolean passwordVisible = false;
    private String deviceModel;
    private int deviceConfigType;
    /**
     * 5 selects the update-Wi-Fi title and texts, 6 the reset texts, and any other value (default
     * 4) the add texts.
     */
    private int operType;
    /**
     * Overwritten in processLogic from the "bindDevice" extra, so it can become null; the
     * comparisons below are written as "bind".equals(bindType) so a null value is handled.
     */
    private String bindType = "bind";
    private AddDeviceMessage bindInfo;
    /**
     * Id of the device sent to ServiceRequests.bindDevice; messages 2003 and 2005 look it up to
     * see whether it has come online.
     */
    private String boundDeviceId;

    /**
     * True from the moment the action button starts a run until a cancel, a failure or message
     * 2003; it blocks back navigation and keeps progressTask rescheduling itself.
     */
    private boolean addingInProgress = false;
    /**
     * Seconds elapsed in the current run; each second maps to 1000 units on the bar, whose maximum
     * is 60000.
     */
    private int progressSeconds = 0;

    private BindHelper bindHelper = null;
    /**
     * Id of an already-bound device, read only for "rebind" and "reset"; message 3022 compares it
     * with the id the device reports, and message 9017 compares it with the message's device id.
     */
    private String deviceId;
    /**
     * Set when the user confirms the reset in the bind-limit dialog, so the next 9027 or failure
     * is reported as a reset result and the loading dialog is closed.
     */
    private boolean resetPending = false;

    /**
     * Once the SSID has been read automatically, gpsReceiver stops re-reading it when location
     * providers change.
     */
    private boolean wifiAutoFilled = false;
    /**
     * Location service taken from the application's sdkManager in processLogic; null before that,
     * so onDestroy checks it.
     */
    protected LocationService cloudService;

    private String locationAction = "android.location.PROVIDERS_CHANGED";
    /**
     * Re-reads the SSID when location services are turned on, since an empty SSID reading leaves
     * the GPS tip visible and the field editable.
     */
    private BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            if (paramIntent.getAction().matches(locationAction)) {
                if (!wifiAutoFilled) {
                    if (Util.isLocServiceEnable(paramContext)) {
                        refreshWifi();
                    }
                }
            }
        }
    };

    /**
     * On each connectivity change it copies the SSID into the name field if Wi-Fi is connected and
     * an SSID can be read; a null SSID leaves the field as it is.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State wifiState = networkInfo.getState();
            if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
                String ssid = wifiUtil.getCurrentSSID();
                if (ssid != null) {
                    wifiNameInput.setText(ssid);
                }
            }
        }
    };

    /**
     * Records one network-based fix in Global.longitude and Global.latitude as strings, then stops
     * location updates; fixes of any other type are ignored and updates keep running.
     */
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                        // A coordinate equal to Double.MIN_VALUE is taken as no fix and only
                        // logged, but updates are still stopped below.
                        if (location.getLatitude() != Double.MIN_VALUE
                                && location.getLongitude() != Double.MIN_VALUE) {
                            Global.longitude = String
                                    .valueOf(location.getLongitude());
                            Global.latitude = String
                                    .valueOf(location.getLatitude());
                            Log.i(TAG, "设备添加时所在位置：lon="
                                    + Global.longitude
                                    + " lat="
                                    + Global.latitude);
                        } else {
                            Log.i(TAG, "设备添加时所在位置:error");
                        }
                        // Stops after the first network-type callback whether or not usable
                        // coordinates came back, so each button press gets one attempt.
                        cloudService.stopLocation();
                    }
                }
            }
        }
    };

    /**
     * Created while the activity is constructed, so its posted tasks run on the main thread and
     * may touch views.
     */
    private Handler handler = new Handler();
    // Advances the progress bar once a second and gives up after 60 seconds
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (addingInProgress) {
                    progressSeconds++;
                    // Reschedules before the timeout check; showAddFailure clears
                    // addingInProgress, so the next tick does nothing and the loop ends.
                    handler.postDelayed(this, 1000);
                    progressBar.setProgress(progressSeconds * 1000);
                    // Example: after 60 ticks the bar reads 60 × 1000 = 60000, its maximum, and
                    // the run is reported as failed.
                    if (progressSeconds >= 60) {
                        showAddFailure(null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Posted 10 seconds after message 2003 when the bound device is not yet online; it then
     * finishes through onAddSuccess anyway, and onAddSuccess or onDestroy removes it.
     */
    private Runnable gpsCheckTask = new Runnable() {

        @Override
        public void run() {
            onAddSuccess();
        }
    };

    @Override
    protected void processLogic() throws Exception {
        Intent intent = getIntent();
        // Missing extras fall back to 4 for the operation type and 1 for the config type.
        operType = intent.getIntExtra("oper_type", 4);
        deviceConfigType = intent.getIntExtra("deviceConfigType", 1);
        deviceModel = intent.getStringExtra("deviceModel");
        bindType = intent.getStringExtra("bindDevice");
        if (operType == 5) {
            titleView.setText(R.string.menu_update_wifi);
            actionButton.setText(R.string.start_update);
        } else if (operType == 6) {
            titleView.setText(R.string.device_reset);
            actionButton.setText(R.string.start_reset);
        }

        Log.i(TAG, "BindType:" + bindType);
        // In all three known types the model is the fallback code; "bind" prefers a scanned
        // "deviceCode" extra, and any other value leaves deviceCode null.
        if (bindType != null && bindType.equals("bind")) {
            deviceCode = intent.getStringExtra("deviceCode");
            if (deviceCode == null) {
                deviceCode = deviceModel;
            }
            Log.i(TAG, "Scan code:" + deviceCode);
        } else if (bindType != null && bindType.equals("rebind")) {
            deviceCode = deviceModel;
            deviceId = intent.getStringExtra("deviceId");
        } else if (bindType != null && bindType.equals("reset")) {
            deviceCode = deviceModel;
            deviceId = intent.getStringExtra("deviceId");
        }

        // Must come before registering wifiReceiver, which reads the wifiUtil created here.
        refreshWifi();
        setPasswordVisible(passwordVisible);

        // Progress units are milliseconds, so one tick of progressTask moves the bar by 1000 of
        // 60000.
        progressBar.setMax(60 * 1000);

        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wifiReceiver, filter);

        cloudService = ((CloudWindowApp) getApplication()).sdkManager;

        // Runtime permission requests exist only from Android M on; earlier versions grant it at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                PermissionUtil.requestAccessCoarseLocationPermission(this);
            }
        }

        // Registered after the first refreshWifi, so provider changes only trigger re-reads while
        // the SSID is still unfilled.
        registerReceiver(gpsReceiver, new IntentFilter(locationAction));
    }

    @Override
    protected void loadViewLayout() {
        // Inflates the layout whose view ids findViewById looks up.
        setContentView(R.layout.device_bind_step_2);
    }

    @Override
    protected void findViewById() {
        // Fills the view fields used by setListener, processLogic and the message handlers.
        backView = findViewById(R.id.back_img);
        wifiNameInput = (EditText) findViewById(R.id.bind_wifi_name);
        wifiPasswordInput = (EditText) findViewById(R.id.bind_wifi_password);

        progressBar = (TextProgressBar) findViewById(R.id.add_device_progress);
        failReasonView = (TextView) findViewById(R.id.btn_fail_reason);
        updateWifiFailView = (TextView) findViewById(R.id.txt_update_wifi_fail);
        actionButton = (Button) findViewById(R.id.bind_step2_btn);
        hidePwdIcon = (ImageView) findViewById(R.id.bind_device_hide_pwd);
        hidePwdContainer = findViewById(R.id.hide_pwd_container);
        titleView = (TextView) findViewById(R.id.title);
        gpsTipView = (TextView) findViewById(R.id.txt_open_gps);
    }

    @Override
    protected void setListener() {
        hidePwdContainer.setOnClickListener(this);
        backView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        // Tapping the progress bar cancels a running configuration (see the add_device_progress
        // case in onClick).
        progressBar.setOnClickListener(this);

        failReasonView.setOnClickListener(this);
        TouchHighlightListener textViewListener = new TouchHighlightListener();
        textViewListener.setPressResource(R.color.bg_pressed);
        failReasonView.setOnTouchListener(textViewListener);

        // Asks for coarse location permission first and returns; only once it is granted does a
        // tap open the location settings, and only if location is off.
        final View.OnClickListener locationClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionUtil.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    PermissionUtil.requestAccessCoarseLocationPermission(SmartBindStepTwo.this);
                    return;
                }
                if (!Util.isLocServiceEnable(context)) {
                    Util.openLocation(context);
                }
            }
        };
        String firstStr = getString(R.string.open_phone_gps);
        String lastStr = getString(R.string.set_now);
        SpannableString spannableString = new SpannableString(firstStr
                + lastStr);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                Color.RED);
        // The colour and the click span cover only the appended string; example: a 10-character
        // first part and a 4-character second part give the range 10 to 14.
        spannableString.setSpan(foregroundColorSpan, firstStr.length(),
                firstStr.length() + lastStr.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                locationClickListener.onClick(widget);
            }
        };
        spannableString.setSpan(clickableSpan, firstStr.length(),
                firstStr.length() + lastStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        gpsTipView.setText(spannableString);
        gpsTipView.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod is what passes taps to the ClickableSpan; the transparent highlight
        // hides the tap background.
        gpsTipView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    refreshWifi();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Turns Wi-Fi on, starts a scan and reads the current SSID; a readable SSID fills and locks
     * the name field and hides the GPS tip, otherwise the field stays editable and the tip is
     * shown.
     */
    private void refreshWifi() {
        wifiUtil = new WifiUtil(context);
        wifiUtil.openWifi();
        wifiUtil.startScan();
        String RouteWifiSSID = wifiUtil.getCurrentSSID();
        Log.i(TAG, "RouteWifiSSID:" + RouteWifiSSID);
        if (RouteWifiSSID != null) {
            wifiNameInput.setText(RouteWifiSSID);
            // Locking the field keeps the configured SSID the same as the network the phone is
            // joined to.
            wifiNameInput.setFocusable(false);
            Util.setBackgroundCompatible(wifiNameInput, null);
            gpsTipView.setVisibility(View.GONE);
            wifiAutoFilled = true;
        } else {
            wifiNameInput.setFocusable(true);
            gpsTipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                // While a run is active, back is refused with a toast for the current operation
                // type; onBackPressed uses the same rule.
                if (addingInProgress) {
                    if (operType == 5) {
                        Util.showToast(R.string.tip_device_updateing);
                    } else if (operType == 6) {
                        Util.showToast(R.string.tip_device_resetting);
                    } else {
                        Util.showToast(R.string.tip_device_adding);
                    }
                } else {
                    finish();
                }
                break;

            case R.id.bind_step2_btn:
                // Checks run in order: Wi-Fi connected, network reachable, then background login,
                // and the login check is skipped when operType is 5.
                if (!NetworkUtil.isWifiConnected(this)) {
                    Util.showToast(R.string.tip_network_unavailable);
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    Util.showToast(R.string.tip_network_unavailable);
                    return;
                }
                if (!CloudWindowApp.cloudService.isBackgroundLogin()
                        && operType != 5) {
                    Util.showToast(R.string.tip_server_unconnect);
                    return;
                }
                String wifiName = wifiNameInput.getText().toString();
                String wifiPassword = wifiPasswordInput.getText().toString();
                // An empty SSID stops here with focus on the field; an empty password is allowed.
                if (TextUtils.isEmpty(wifiName)) {
                    wifiNameInput.requestFocus();
                    Util.showToast(context, R.string.tip_wifi_SSID_null);
                    break;
                }

                // Locks the password field and hides the keyboard so the inputs cannot change
                // during the run.
                wifiPasswordInput.setFocusable(false);
                if (!TextUtils.isEmpty(wifiPassword)) {
                    wifiPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                wifiPasswordInput.setCursorVisible(false);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Resets the counter and bar to zero before posting the first tick, so a retry
                // after failure starts again from 0.
                progressBar.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                addingInProgress = true;
                progressSeconds = 0;
                progressBar.setProgress(0);
                handler.postDelayed(progressTask, 1000);

                // A new helper per attempt carries this attempt's SSID and password; the previous
                // one is replaced without being stopped here.
                bindHelper = new BindHelper(this, wifiName, wifiPassword);
                // Stores one state code in UserSession for "bind" and the other for every other
                // type, including null.
                if ("bind".equals(bindType)) {
                    UserSession.connectionState = 10017;
                } else {
                    UserSession.connectionState = 10018;
                }
                bindHelper.startConfig(deviceCode);
                // Each attempt starts a location request, which locationListener stops after its
                // first network fix.
                cloudService.addListener(locationListener);
                cloudService.startLocation();
                break;
            case R.id.hide_pwd_container:
                if (passwordVisible) {
                    passwordVisible = false;
                    setPasswordVisible(false);
                } else {
                    passwordVisible = true;
                    setPasswordVisible(true);
                }
                break;
            case R.id.add_device_progress:
                // Cancelling removes the pending tick, restores the button and password field, and
                // stops the helper if one was started.
                handler.removeCallbacks(progressTask);
                actionButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                wifiPasswordInput.setFocusable(true);
                wifiPasswordInput.setFocusableInTouchMode(true);
                wifiPasswordInput.setCursorVisible(true);
                wifiPasswordInput.requestFocus();
                addingInProgress = false;
                if (bindHelper != null) {
                    bindHelper.stopConfig(deviceCode);
                }
                progressSeconds = 0;
                wifiPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            case R.id.btn_fail_reason:
                // Opens the failure-reason screen with this step's operation type, model, code and
                // model name, and config type 1.
                Intent intent = new Intent(this, AddFailReasonActivity.class);
                intent.putExtra("oper_type", operType);
                intent.putExtra("configType", 1);
                intent.putExtra("deviceCode", deviceCode);
                intent.putExtra("deviceModel", deviceModel);
                intent.putExtra("device_model_name", getIntent()
                        .getStringExtra("device_model_name"));
                startActivity(intent);
                break;
        }
    }

    /**
     * true applies the masked password input type with the pwd_off icon; false applies the
     * visible-password variation with the pwd_on icon.
     */
    private void setPasswordVisible(boolean flag) {
        if (flag) {
            wifiPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            hidePwdIcon.setImageResource(R.drawable.pwd_off);
        } else {
            wifiPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            hidePwdIcon.setImageResource(R.drawable.pwd_on);
        }
        // Puts the cursor after the last character again once the input type has changed.
        wifiPasswordInput.setSelection(wifiPasswordInput.getText().length());
    }

    @Override
    public void onBackPressed() {
        if (addingInProgress) {
            if (operType == 5) {
                Util.showToast(R.string.tip_device_updateing);
            } else if (operType == 6) {
                Util.showToast(R.string.tip_device_resetting);
            } else {
                Util.showToast(R.string.tip_device_adding);
            }

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(progressTask);
        handler.removeCallbacks(gpsCheckTask);
        if (wifiReceiver != null) {
            try {
                unregisterReceiver(wifiReceiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.getMessage());
            }
            wifiReceiver = null;
        }

        if (cloudService != null) {
            cloudService.removeListener(locationListener);
            cloudService.stopLocation();
        }

        if (bindHelper != null) {
            bindHelper.stopConfig(deviceCode);
        }

        if (gpsReceiver != null) {
            try {
                unregisterReceiver(gpsReceiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.getMessage());
            }
            gpsReceiver = null;
        }
    }

    @Override
    protected void handleOtherMsg(Message msg) {
        switch (msg.what) {
            // Runs only after bindDevice has recorded an id: it clears the in-progress flag and
            // finishes at once if the device is online, otherwise posts gpsCheckTask for 10
            // seconds later.
            case 2003:
                if (boundDeviceId != null) {
                    addingInProgress = false;
                    Device device = DeviceManager.getInstance().getDevice2(
                            boundDeviceId);
                    if (device != null && device.isOnline()) {
                        onAddSuccess();
                    } else {
                        handler.postDelayed(gpsCheckTask, 10000);
                    }
                }
                break;

            // A later chance to finish early: if the bound device is now online, success is
            // reported before gpsCheckTask fires.
            case 2005:
                Device device = DeviceManager.getInstance().getDevice2(
                        boundDeviceId);
                if (device != null && device.isOnline()) {
                    onAddSuccess();
                }
                break;

            // Passes the message payload on, so a String becomes a toast and a JSONObject can open
            // the bind-limit dialog.
            case 3015:
                showAddFailure(msg.obj);
                break;

            case 3018:
                showAddFailure(null);
                break;

            // Stops the ticking and sets the bar to 54000, 90% of the 60000 maximum, while the
            // server binding is requested.
            case 3019:
                Log.i(TAG, "MSG_CHECK_ADD_OK");
                UserSession.connectionState = 0;
                handler.removeCallbacks(progressTask);
                progressSeconds = 0;
                progressBar.setProgress(54000);
                AddDeviceMessage bindInfo = (AddDeviceMessage) msg.obj;

                // Needs a reported device id and a type BindHelper supports; otherwise the run
                // fails.
                if (bindInfo.getDevId() != null
                        && BindHelper.isSupportedType(bindInfo.getType())) {
                    if (deviceCode == null) {
                        deviceCode = deviceModel;
                    }
                    // This local shadows the field and holds the model matched from the scanned
                    // code and the reported type; null means the device does not fit the scanned
                    // code.
                    String deviceModel = BindHelper.matchDeviceModel(deviceCode,
                            bindInfo.getType());
                    if (deviceModel != null) {
                        boundDeviceId = bindInfo.getDevId();
                        // Keeps the reported data in this.bindInfo, because the bind-limit dialog
                        // later sends the same id, pin, name and key to clearDeviceBinding.
                        ServiceRequests.bindDevice(bindInfo.getDevId(),
                                bindInfo.getPin(), deviceModel,
                                bindInfo.getDeviceName(), bindInfo.getDeviceKey());
                        this.bindInfo = bindInfo;
                    } else {
                        showAddFailure(null);
                        Util.showToast(context, R.string.tip_device_type_not_matching);
                        Log.e(TAG, "扫码信息与设备信息不匹配");
                    }
                } else {
                    showAddFailure(null);
                }

                // Called whether or not the binding went ahead, so the helper learns the device
                // answered in every case.
                if (bindHelper != null) {
                    bindHelper.onDeviceFound(deviceCode, bindInfo.getDevId());
                }

                break;

            // Handling depends on bindType: "bind" shows a toast, "rebind" sends 3005 and reports
            // success, "reset" clears the binding only when the reported id equals deviceId.
            case 3022:
                Log.i(TAG, "MSG_CHECK_DEVICE_EXIST");
                AddDeviceMessage bindInfo2 = (AddDeviceMessage) msg.obj;
                if ("bind".equals(bindType)) {
                    Util.showToast(R.string.tip_user_device_binded);
                } else if ("rebind".equals(bindType)) {
                    BaseHandler.sendMsg(3005);
                    Util.showToast(R.string.tip_update_wifi_success);
                } else if ("reset".equals(bindType)) {
                    if (bindInfo2.getDevId() != null
                            && bindInfo2.getDevId().equals(deviceId)) {
                        ServiceRequests.clearDeviceBinding(bindInfo2.getDevId(),
                                bindInfo2.getPin(), bindInfo2.getDeviceName(), bindInfo2.getDeviceKey());
                    } else {
                        Log.i(TAG, "不该走到的地方，finish");
                        showAddFailure(null);
                    }
                }
                if (bindInfo2 != null && bindHelper != null) {
                    bindHelper.onDeviceFound(deviceCode, bindInfo2.getDevId());
                }

                // A reset stays open to wait for the clearing result in 9027 or 9028; the other
                // types close here.
                if (!"reset".equals(bindType)) {
                    finish();
                }
                break;

            // Both codes clear the UserSession state code and report failure.
            case 3024:
            case 3027:
                UserSession.connectionState = 0;
                showAddFailure(null);
                break;
            // Stops the configuration; it reports failure only if a run was active, so it stays
            // quiet when idle.
            case 9001:
                if (bindHelper != null) {
                    bindHelper.stopConfig(deviceCode);
                }
                if (addingInProgress) {
                    showAddFailure(null);
                }
                break;
            // The payload is a message id read through DataUtil; an update or reset screen closes
            // when that message reports the same device as "unbind" or "reset".
            case 9017:
                if (msg.obj instanceof String) {
                    Msg msgEntity = DataUtil.getMsgWithId((String) msg.obj);
                    if (msgEntity != null) {
                        if (deviceId != null
                                && (operType == 6 || operType == 5)
                                && deviceId.equals(msgEntity.getDeviceId())) {
                            if ("unbind".equals(msgEntity
                                    .getOfficialId())
                                    || "reset"
                                    .equals(msgEntity.getOfficialId())) {
                                Log.i(TAG, "device has been deleted,finish");
                                finish();
                            }
                        }
                    }
                }
                break;
            // After a reset from the bind-limit dialog it shows success and closes the loading
            // dialog but keeps the screen; otherwise it finishes and sends 9017.
            case 9027:
                if (resetPending) {
                    Util.showToast(R.string.reset_success);
                    resetPending = false;
                    closeDialog();
                } else {
                    finish();
                    BaseHandler.sendMsg(9017);
                }
                break;
            case 9028:
                showAddFailure(null);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the bar to full (60000) with the success text, then finishes; clearing boundDeviceId
     * afterwards means later 2003 messages do nothing.
     */
    private void onAddSuccess() {
        CloudWindowApp.cloudService.setDeviceState(false, null);
        handler.removeCallbacks(gpsCheckTask);
        progressBar.setProgress(60000);
        progressBar.setText(getString(R.string.add_ok));
        finish();
        boundDeviceId = null;
    }

    /**
     * Shared end of every failed path: it clears the run state, offers the button again as a
     * retry, unlocks the password field and then reports per operation type.
     */
    private void showAddFailure(Object data) {
        CloudWindowApp.cloudService.setDeviceState(false, null);
        addingInProgress = false;
        progressSeconds = 0;
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.again);
        wifiPasswordInput.setFocusable(true);
        wifiPasswordInput.setFocusableInTouchMode(true);
        wifiPasswordInput.setCursorVisible(true);
        if (operType == 5) {
            updateWifiFailView.setVisibility(View.VISIBLE);
            Util.showToast(R.string.tip_update_wifi_fail);
        } else if (operType == 6) {
            actionButton.setText(R.string.again_reset);
            failReasonView.setText(getResources().getString(
                    R.string.txt_reset_fail_reason));
            failReasonView.setVisibility(View.VISIBLE);
            Util.showToast(R.string.tip_reset_device_fail);
        } else {
            failReasonView.setText(getResources().getString(
                    R.string.txt_fail_reason));
            failReasonView.setVisibility(View.VISIBLE);
            // A String payload is shown as is; a JSONObject with code 20069 opens the dialog;
            // anything else gives a generic message or a reset result.
            if (data instanceof String) {
                String failText = (String) data;
                Util.showToast(failText);
            } else if (data instanceof JSONObject){
                JSONObject object = (JSONObject) data;
                if (20069 == object.optInt("code", -1)) {
                    final CloudDialog dialog = DialogUtil.createDialog(this, 1);
                    dialog.setTitle(getString(R.string.notify_reset_wifi_change_title));
                    int bindLimit = 0;
                    try {
                        // A missing or non-numeric "bindLimit" makes valueOf throw, so the dialog
                        // shows 0.
                        String bindLimitstr = object.optString("bindLimit");
                        bindLimit = Integer.valueOf(bindLimitstr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.setContent(getString(R.string.tip_add_max_count, bindLimit));
                    ((CloudDialog.NormalDialog)dialog).setGravityCenter();
                    // The dialog stays open when the network or login checks fail and is dismissed
                    // only after the reset request has been sent.
                    dialog.setClickPositiveButtonDismiss(false);
                    dialog.setPositiveButton(getString(R.string.reset), new CloudDialog.DialogCallback() {
                        @Override
                        public void perform() {
                            if (!NetworkUtil.isNetworkAvailable(SmartBindStepTwo.this)) {
                                Util.showToast(R.string.tip_network_unavailable);
                                return;
                            }
                            if ( !CloudWindowApp.cloudService.isBackgroundLogin()) {
                                Util.showToast(R.string.reset_fail);
                                return;
                            }
                            // Set before sending the request so that the next 9027 or failure is
                            // read as the reset result.
                            resetPending = true;
                            ServiceRequests.clearDeviceBinding(bindInfo.getDevId(),
                                    bindInfo.getPin(), bindInfo.getDeviceName(), bindInfo.getDeviceKey());
                            showDialog(getString(R.string.reset_loading),
                                    60, false);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            } else {
                // With a reset from the dialog pending, this failure is the reset's result: it
                // closes the loading dialog and clears the flag.
                if (resetPending) {
                    Util.showToast(R.string.reset_fail);
                    resetPending = false;
                    closeDialog();
                } else {
                    Util.showToast(R.string.tip_add_device_fail);
                }
            }
        }
        // Runs for every failure type, so the bar is hidden and the password shown with the
        // visible-password variation.
        progressBar.setVisibility(View.GONE);
        wifiPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

}
