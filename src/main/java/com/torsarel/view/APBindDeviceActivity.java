/*
 * Runs AP-mode Wi-Fi setup and account binding for a device. The user confirms the router SSID and
 * password, and the phone scans for the device's own access point. It hands both to BindHelper,
 * and server messages then decide success or failure. Pressing the bind button arms a 180-second
 * ticker, sets scanPending and starts a scan; wifiReceiver picks the matching AP and calls
 * configDeviceWifi. handleOtherMsg reacts to numbered messages: a check result fills bindInfo and
 * sends the bind request, and device-list or online messages end in onBindSuccess. Failures
 * converge on showBindFailure, and cancel, failure and onDestroy each call restoreWifi with
 * deviceCode.
 */
package com.torsarel.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.PermissionUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.core.TouchHighlightListener;
import com.garrevan.lib.message.bind.AddDeviceMessage;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.LocationService;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.util.BindHelper;
import com.garrevan.view.custom.TextProgressBar;

import java.util.List;

import org.json.JSONObject;

/**
 * AP配网页面
 */
public class APBindDeviceActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG2 = APBindDeviceActivity.class.getSimpleName();
	private View backImageView;
	private EditText wifiNameEdit, wifiPasswordEdit;
	private Button bindButton;
	private TextProgressBar progressBar;
	private TextView failReasonView;
	private ImageView hidePwdImageView;
	private View hidePwdContainer;
	/**
	 * Taken from the application's sdkManager in processLogic; supplies location updates to
	 * locationListener during a bind attempt.
	 */
	protected LocationService cloudService;
	private TextView openGpsTipView;

	/**
	 * Result of the device check (message 3019), with its type replaced by the model matched from
	 * deviceCode; null until then, and sendBindRequest does nothing while it is null.
	 */
	private AddDeviceMessage bindInfo;
	/**
	 * Id of the device being bound, set from the check result and cleared by onBindSuccess so that
	 * later 2003 messages no longer complete the bind.
	 */
	private String deviceId;
	/**
	 * Falls back to deviceModel when the intent carries no code.
	 */
	private String deviceCode;// 设备连接QR上的code，用于匹配设备类型
	private String deviceModel;
	/** 操作类型 */
	private int operType;

	/**
	 * Starts false, so processLogic shows the password in plain text until the user toggles it.
	 */
	private boolean passwordHidden = false;// 密码隐藏
	/**
	 * Set by message 3002 and cleared by sendBindRequest and by each new attempt; it gates message
	 * 1007 and the phone's reconnect to selectedSsid in wifiReceiver.
	 */
	private boolean cloudLoggedIn = false;// 服务器已登录
	private boolean progressRunning = false;// 进度条已启动
	/**
	 * While true, each scan result is searched for the device AP and another scan starts if none
	 * matches; cleared when a match is found, on cancel and on failure.
	 */
	private boolean scanPending = false;// 等待扫描到设备的wifi
	/**
	 * Seconds elapsed in the current attempt; the ticker fails the attempt when it reaches 180.
	 */
	private int progressSeconds = 0;// 单位：s
	private boolean resetting = false;// 重置中
	/**
	 * Set by message 3014; a device-list change (2003) only completes the bind after this.
	 */
	private boolean addConfirmed = false;// 添加设备成功

	/**
	 * Set by message 9038; it stops the next connection broadcast from writing the SSID field and
	 * is cleared by any connection broadcast that does not trigger a reconnect.
	 */
	private boolean skipReconnect = false;
	private BindHelper wifiHelper;
	/**
	 * Router SSID read from the name field when the device AP is found; after login the phone is
	 * reconnected to it if Wi-Fi lands elsewhere. Emptied on each new attempt and on cancel.
	 */
	private String selectedSsid;
	/**
	 * Intent extra "bindDevice"; only "bind" makes processLogic read deviceCode from the intent,
	 * and the value is forwarded to the fail-reason screen.
	 */
	private String bindType;

	/**
	 * Built with the activity on its thread, so the ticker and the delayed callbacks run there and
	 * may touch views.
	 */
	private Handler handler = new Handler();

	/**
	 * Self-reposting one-second timer: each run adds a second, schedules the next run and maps
	 * seconds onto a bar whose max is 180000, so 90 ticks show 90000, half full. The chain ends on
	 * the first run after progressRunning turns false.
	 */
	private Runnable progressTicker = new Runnable() {
		public void run() {
			try {
				if (progressRunning) {
					progressSeconds++;
					handler.postDelayed(this, 1000L);
					progressBar.setProgress(progressSeconds * 1000);

					// At 180 s the attempt fails; showBindFailure clears progressRunning, so the
					// run already scheduled above does nothing.
					if (progressSeconds >= 180) {
						showBindFailure(null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Posted with a 10-second delay when the device list changes before the device is online;
	 * onBindSuccess and onDestroy remove any pending copy.
	 */
	private Runnable successRunnable = new Runnable() {
		public void run() {
			onBindSuccess();
		}
	};


	/**
	 * Dispatches base-activity messages by code; codes not listed fall to default and are ignored.
	 */
	@Override
	protected void handleOtherMsg(Message msg) {
		Log.i(TAG2, " handleMsg :" + msg.what);
		switch (msg.what) {
			// Sends the bind request only after a login was recorded; once bindInfo exists,
			// sendBindRequest clears cloudLoggedIn, so repeated 1007 messages send it once per
			// login.
			case 1007:
				if (cloudLoggedIn) {
					sendBindRequest();
				}
				break;

			// 设备列表变化
			case 2003: {
				// Acts only once a device id is known and 3014 was seen; the ticker is stopped so
				// the timeout cannot fire while waiting for the device to come online.
				if (deviceId != null && addConfirmed) {
					progressRunning = false;

					Device dev = DeviceManager.getInstance().getDevice2(deviceId);
					if (dev != null && dev.isOnline()) {
						onBindSuccess();
					} else {
						// 设备尚未在线，10秒后按添加成功处理
						handler.postDelayed(successRunnable, 10000);
					}
				}
				break;
			}

			// 设备上下线通知
			case 2005: {
				// Completes as soon as the tracked device reports online, without waiting for
				// 3014.
				Device dev = DeviceManager.getInstance().getDevice2(deviceId);
				if (dev != null && dev.isOnline()) {
					onBindSuccess();
				}
				break;
			}

			// 登录
			case 3002:
				// The flag is set whatever msg.obj holds; a true payload also schedules a fresh
				// login with Global.user two seconds later.
				cloudLoggedIn = true;
				if ((Boolean) msg.obj) {
					// 延迟登录
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							CloudWindowApp.cloudService.login(Global.user, 10002);
						}
					}, 2000l);
				}
				break;

			// All these codes end the attempt through the generic failure path.
			case 3008:
			case 3009:
			case 3012:
			case 3024:
			case 3027:
				showBindFailure(null);
				break;

			case 3011:
				// Re-arms the device AP search; wifiReceiver keeps rescanning until it finds a
				// match.
				scanPending = true;
				wifiHelper.getWifiAdmin().startScan();
				break;

			// 绑定成功
			case 3014:
				addConfirmed = true;
				break;

			case 3015:
			case 3018:
				// Closes any open dialog before the failure is shown.
				closeDialog();
				showBindFailure(null);
				break;

			case 3019: {
				Log.i(TAG2, "MSG_CHECK_ADD_OK");
				// msg.obj is expected to be the check result; a missing id or an unsupported type
				// fails the attempt.
				AddDeviceMessage info = (AddDeviceMessage) msg.obj;
				if (info.getDevId() != null && BindHelper.isSupportedType(info.getType())) {
					// Without a scanned code, the intent's model is used for matching.
					if (deviceCode == null) {
						deviceCode = deviceModel;
					}
					// This local hides the field: it is the model BindHelper matched from
					// deviceCode and the reported type, and null when they disagree.
					String deviceModel = BindHelper.matchDeviceModel(deviceCode, info.getType());
					if (deviceModel != null) {
						// success
						deviceId = info.getDevId();
						bindInfo = info;
						bindInfo.setType(deviceModel);
						// If the background login is already up the request goes out now;
						// otherwise it waits for a later 1007 after a login.
						if (CloudWindowApp.cloudService.isBackgroundLogin()) {
							sendBindRequest();
						}
					} else {
						// 扫码信息与设备信息不匹配
						showBindFailure(null);
						Util.showToast(context, R.string.tip_device_type_not_matching);
						Log.e(TAG2, "扫码信息与设备信息不匹配");
					}
				} else {
					showBindFailure(null);
				}
				// BindHelper is told the outcome in every branch, with a device id that may be
				// null.
				if (wifiHelper != null) {
					wifiHelper.handleCheckResult(deviceCode, info.getDevId());
				}
				break;
			}

			case 3022:
				// The device is already bound to this user, so the screen closes.
				Util.showToast(R.string.tip_user_device_binded);
				finish();
				break;

			case 3055:
				showBindFailure(getString(R.string.tip_device_type_not_matching));
				break;

			// "重置"成功
			case 9027:
				// A reset started from the bind-limit dialog sets resetting; on success the
				// loading dialog closes and the screen stays open for a retry. Without a reset in
				// progress the screen closes.
				if (resetting) {
					Util.showToast(R.string.reset_success);
					resetting = false;
					closeDialog();
				} else {
					finish();
				}
				break;

			case 9028:
				showBindFailure(null);
				break;

			case 9038:
				// Suppresses the next SSID-field update in wifiReceiver.
				skipReconnect = true;
				break;

			default:
				break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_ap_bind_device);
	}

	@Override
	protected void findViewById() {
		backImageView = (View) findViewById(R.id.back_img);
		wifiNameEdit = (EditText) findViewById(R.id.bind_wifi_name);
		wifiPasswordEdit = (EditText) findViewById(R.id.bind_wifi_password);
		bindButton = (Button) findViewById(R.id.bind_step2_btn);
		progressBar = (TextProgressBar) findViewById(R.id.add_device_progress);
		failReasonView = (TextView) findViewById(R.id.btn_fail_reason);
		hidePwdImageView = (ImageView) findViewById(R.id.bind_device_hide_pwd);
		hidePwdContainer = findViewById(R.id.hide_pwd_container);

		openGpsTipView = (TextView) findViewById(R.id.txt_open_gps);
	}

	@Override
	protected void setListener() {
		// All these clicks go through onClick, keyed by view id; the progress bar doubles as a
		// cancel control.
		hidePwdContainer.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		bindButton.setOnClickListener(this);
		wifiNameEdit.setOnClickListener(this);
		progressBar.setOnClickListener(this);
		failReasonView.setOnClickListener(this);

		// Gives the fail-reason text a pressed colour while it is touched.
		TouchHighlightListener listener = new TouchHighlightListener();
		listener.setPressResource(R.color.bg_pressed);
		failReasonView.setOnTouchListener(listener);

		// Used by the "set now" link: asks for coarse location permission first, and only once it
		// is granted opens location settings if location is off.
		View.OnClickListener onGPsClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!PermissionUtil.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)){
					PermissionUtil.requestAccessCoarseLocationPermission(APBindDeviceActivity.this);
				}else{
					if (!Util.isLocServiceEnable(context)) {
						// 引导至定位设置界面
						Util.openLocation(context);
					}
				}
			}
		};
		String txt_open_gps = getString(R.string.open_phone_gps);
		String txt_set_now = getString(R.string.set_now);
		// The tip is the two strings joined, and both spans cover only the second part; with a
		// 10-character prompt and a 4-character link, they run from index 10 to 14.
		String txt_open_gps_all = txt_open_gps + txt_set_now;
		SpannableString ss = new SpannableString(txt_open_gps_all);
		ss.setSpan(new ForegroundColorSpan(Color.RED), txt_open_gps.length(), txt_open_gps.length() + txt_set_now.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// 跳转设置
		ss.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);// 取消设置超链接下划线
			}

			@Override
			public void onClick(@NonNull View view) {
				onGPsClickListener.onClick(view);
			}
		}, txt_open_gps.length(), txt_open_gps.length() + txt_set_now.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// LinkMovementMethod lets the ClickableSpan receive taps; the transparent highlight hides
		// the tap background.
		openGpsTipView.setText(ss);
		openGpsTipView.setHighlightColor(Color.TRANSPARENT);
		openGpsTipView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected void processLogic() throws Exception {
		// Must exist before refreshCurrentSsid and any scan, since both read its WifiAdmin.
		wifiHelper = new BindHelper(this);

		Intent intent = getIntent();
		bindType = intent.getStringExtra("bindDevice");
		deviceModel = intent.getStringExtra("deviceModel");
		// Defaults to 4 and is only forwarded to the fail-reason screen.
		operType = intent.getIntExtra("oper_type", 4);
		Log.i(TAG2, "BindType:" + bindType);
		// Only a "bind" launch reads deviceCode from the intent; otherwise it stays null until
		// message 3019 falls back to deviceModel.
		if (bindType != null && bindType.equals("bind")) {
			deviceCode = intent.getStringExtra("deviceCode");
			if (deviceCode == null) {
				deviceCode = deviceModel;
			}
			Log.i(TAG2, "Scan code:" + deviceCode);
		} else if (bindType != null && bindType.equals("rebind")) {
		}
		refreshCurrentSsid();

		// 默认隐藏密码
		updatePasswordVisibility(passwordHidden);

		// 180 s maps to 180000, matching the ticker's seconds times 1000.
		progressBar.setMax(180 * 1000);

		// 注册广播来监听wifi状态变化
		IntentFilter filter = new IntentFilter();
		// Scan results drive the device AP search, and connectivity changes drive the SSID field
		// and reconnects; unregistered in onDestroy.
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(wifiReceiver, filter);

		cloudService = ((CloudWindowApp) getApplication()).sdkManager;
		// From Android 6, the code asks for coarse location and checks GPS before the first scan;
		// older versions scan at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(!PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)){
				// 如果没有获取定位的权限 -> 申请
				PermissionUtil.requestAccessCoarseLocationPermission(this);
			}else{
				checkGpsAndScan();
			}
		} else {
			wifiHelper.getWifiAdmin().startScan();// 开始Wi-Fi扫描
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// For request code 4, a granted first result refills the SSID field, and an empty result
		// array shows a toast and closes the screen; other codes go to the base class.
		switch (requestCode) {
			case 4:
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						refreshCurrentSsid();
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


	@SuppressLint("NewApi")
	private void refreshCurrentSsid() {
		// A known current SSID is written into the name field and locked; a null SSID leaves the
		// field editable and shows the "open GPS" tip.
		String routeWifiSSID = wifiHelper.getWifiAdmin().getCurrentSSID();
		Log.i(TAG2, "RouteWifiSSID" + routeWifiSSID + "routeWifiSSID");
		if (routeWifiSSID != null) {
			wifiNameEdit.setText(routeWifiSSID);
			wifiNameEdit.setFocusable(false);
			wifiNameEdit.setBackground(null);
			openGpsTipView.setVisibility(View.GONE);
		} else {
			wifiNameEdit.setFocusable(true);
			openGpsTipView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Flips passwordHidden and reapplies it to the field.
			case R.id.hide_pwd_container:
				// 显示/隐藏密码
				if (passwordHidden) {
					passwordHidden = false;
					updatePasswordVisibility(passwordHidden);
				} else {
					passwordHidden = true;
					updatePasswordVisibility(passwordHidden);
				}
				break;

			case R.id.back_img:
				finish();
				break;

			case R.id.bind_step2_btn: {
				// The attempt starts only if the network is up, Wi-Fi is connected, the background
				// login is active and an SSID is entered; each failed check shows its own toast.
				if (!NetworkUtil.isNetworkAvailable(this)) {
					Util.showToast(R.string.tip_network_unavailable);
					break;
				} else if (!NetworkUtil.isWifiConnected(this)){
					Util.showToast(R.string.tip_route_wifi_not_open);
					break;
				} else if(!CloudWindowApp.cloudService.isBackgroundLogin()){
					Util.showToast(R.string.tip_server_unconnect);
					break;
				}
				String bindWifiSSID = wifiNameEdit.getText().toString();
				String bindWifiPsw = wifiPasswordEdit.getText().toString();
				if (TextUtils.isEmpty(bindWifiSSID)) {
					wifiNameEdit.requestFocus();
					Util.showToast(context, R.string.tip_wifi_SSID_null);
					break;
				}
				// Locks the password field for the attempt and masks a non-empty password.
				wifiPasswordEdit.setFocusable(false);
				if (!TextUtils.isEmpty(bindWifiPsw)) {
					wifiPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				wifiPasswordEdit.setCursorVisible(false);
				if (imm != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}

				// Starts a fresh attempt: flags and counter reset, the ticker starts after one
				// second, and scanPending makes the next scan results search for the device AP.
				failReasonView.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				bindButton.setVisibility(View.GONE);
				progressRunning = true;
				cloudLoggedIn = false;
				addConfirmed = false;
				progressSeconds = 0;
				progressBar.setProgress(0);
				handler.postDelayed(progressTicker, 1000);
				scanPending = true;

				// Cleared here; wifiReceiver fills it once the device AP is found.
				selectedSsid = "";
				wifiHelper.getWifiAdmin().startScan();

				// Location starts once per attempt; locationListener stops it after the first
				// network fix.
				cloudService.addListener(this.locationListener);
				cloudService.startLocation();
			}
			break;

			// Cancels the attempt: the UI returns to input mode, the ticker stops on its next run,
			// scan results stop being matched and the phone's Wi-Fi is restored.
			case R.id.add_device_progress: {
				bindButton.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				wifiPasswordEdit.setFocusable(true);
				wifiPasswordEdit.setFocusableInTouchMode(true);
				wifiPasswordEdit.setCursorVisible(true);
				wifiPasswordEdit.requestFocus();
				progressRunning = false;
				scanPending = false;
				selectedSsid = "";

				if (wifiHelper != null) {
					wifiHelper.restoreWifi(deviceCode);
				}
				progressSeconds = 0;
				wifiPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				break;

			case R.id.btn_fail_reason:
				// Passes the current bind context to the fail-reason screen, with deviceConfigType
				// fixed at 2.
				Intent intent = new Intent(this, AddFailReasonActivity.class);
				intent.putExtra("bindDevice", bindType);
				intent.putExtra("deviceCode", deviceCode);
				intent.putExtra("deviceModel", deviceModel);
				intent.putExtra("device_model_name", getIntent().getStringExtra("device_model_name"));
				intent.putExtra("oper_type", operType);
				intent.putExtra("deviceConfigType", 2);
				startActivity(intent);
				break;

			default:
				break;
		}
	}

	/**
	 * Common failure exit: stops the ticker and scan matching, resets the UI for another try and
	 * restores Wi-Fi. msg picks the notice: a String is toasted, and a JSONObject with code 20069
	 * opens the bind-limit dialog. Null or any other type shows the reset-failure or add-failure
	 * toast.
	 */
	private void showBindFailure(Object msg) {
		CloudWindowApp.cloudService.setDeviceState(false, null);
		progressRunning = false;
		scanPending = false;
		progressSeconds = 0;
		bindButton.setVisibility(View.VISIBLE);
		bindButton.setText(R.string.again);
		wifiPasswordEdit.setFocusable(true);
		wifiPasswordEdit.setFocusableInTouchMode(true);
		wifiPasswordEdit.setCursorVisible(true);
		failReasonView.setText(getResources().getString(R.string.txt_fail_reason));
		failReasonView.setVisibility(View.VISIBLE);
		if (msg instanceof String) {
			Util.showToast((String) msg);
		} else if (msg instanceof JSONObject) {
			final JSONObject jsonMsg = (JSONObject) msg;
			// Only code 20069 is handled; any other JSON object shows no notice.
			if (20069 == jsonMsg.optInt("code", -1)) {
				final CloudDialog dialog = DialogUtil.createDialog(this, 1);
				dialog.setTitle(getString(R.string.notify_reset_wifi_change_title));
				// bindLimit is read as text; if it is missing, optString gives an empty string,
				// parsing throws and the dialog shows 0.
				int maxLimit = 0;
				try {
					maxLimit = Integer.valueOf(jsonMsg.optString("bindLimit"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.setContent(getString(R.string.tip_add_max_count, maxLimit));
				((CloudDialog.NormalDialog) dialog).setGravityCenter();
				// The dialog stays open when a check below fails, so the user can retry; it closes
				// only after the reset request is sent.
				dialog.setClickPositiveButtonDismiss(false);
				dialog.setPositiveButton(getString(R.string.reset), new CloudDialog.DialogCallback() {
					@Override
					public void perform() {
						if(!NetworkUtil.isNetworkAvailable(APBindDeviceActivity.this)){
							Util.showToast(R.string.tip_network_unavailable);
							return;
						}
						if(!CloudWindowApp.cloudService.isBackgroundLogin()){
							Util.showToast(R.string.reset_fail);
							return;
						}
						// Set before the request so that a later 9027 or 9028 is reported as the
						// reset's outcome.
						resetting = true;
						ServiceRequests.clearDeviceBinding(bindInfo.getDevId(), bindInfo.getPin(), bindInfo.getDeviceName(), bindInfo.getDeviceKey());
						showDialog(getString(R.string.reset_loading), 60, false);
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		} else {
			// A failure during a reset reports the reset as failed and closes its loading dialog.
			if (resetting) {
				Util.showToast(R.string.reset_fail);
				resetting = false;
				closeDialog();
			} else {
				Util.showToast(R.string.tip_add_device_fail);
			}
		}
		progressBar.setVisibility(View.GONE);
		wifiPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		// Runs on every failure, after the UI is reset.
		if (wifiHelper != null) {
			wifiHelper.restoreWifi(deviceCode);
		}
	}

	/**
	 * 设置密码是否显示
	 */
	private void updatePasswordVisibility(boolean hidden) {
		// Hidden means masked text with the "off" icon; otherwise plain text with the "on" icon.
		if (hidden) {
			wifiPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			hidePwdImageView.setImageResource(R.drawable.pwd_off);
		} else {
			wifiPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			hidePwdImageView.setImageResource(R.drawable.pwd_on);
		}

		// Changing the input type can move the cursor, so it is put back at the end of the text.
		wifiPasswordEdit.setSelection(wifiPasswordEdit.getText().length());
	}

	/**
	 * Registered in processLogic for scan-result and connectivity broadcasts.
	 */
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
				// Scan results are ignored unless an attempt is waiting for the device AP.
				if (scanPending) {
					wifiHelper.getWifiAdmin().updateWifiList();
					Log.d(TAG2, "onReceive scan result: " + wifiHelper.getWifiAdmin().getmWifiSSIDList());

					// The device code is tried first, then the fixed fallback name; with no match
					// a new scan starts, so scanning loops until a match or until scanPending is
					// cleared.
					String matched = findMatchingSsid(deviceCode);
					if(matched == null){
						matched = findMatchingSsid("yhsqgg");
					}
					if (matched == null) {
						wifiHelper.getWifiAdmin().startScan();
					} else {
						scanPending = false;
						// The router SSID is read from the field at this moment, not at button
						// press, and is used later for reconnects.
						selectedSsid = Util.getText(wifiNameEdit);

						wifiHelper.configDeviceWifi(deviceCode, selectedSsid, Util.getText(wifiPasswordEdit), matched);
					}
				}
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// Only a connected Wi-Fi state is acted on.
				NetworkInfo.State state = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				if (null != state && NetworkInfo.State.CONNECTED == state) {
					String currentWifi = wifiHelper.getWifiAdmin().getCurrentSSID();
					Log.d(TAG2, "onReceive State.CONNECTED current wifi: " + currentWifi);
					// Keeps the SSID field from being overwritten with the device's own access
					// point or while a switch is being skipped. A null deviceCode skips the code
					// check.
					if (currentWifi != null && !skipReconnect && (deviceCode == null || !currentWifi.contains(deviceCode)) && !currentWifi.contains("yhsqgg")) {
						wifiNameEdit.setText(currentWifi);
					}

					// After login, a phone on any network other than selectedSsid is sent back to
					// it with no password; otherwise skipReconnect is cleared.
					if (cloudLoggedIn && currentWifi != null && !currentWifi.equals(selectedSsid)) {
						wifiHelper.getWifiAdmin().connectWifi(selectedSsid, null);
					} else {
						skipReconnect = false;
					}
				}
			}
		}
	};

	/**
	 * 在扫描到的Wi-Fi列表中查找以"_"分隔后第二段与name相同（忽略大小写）的SSID
	 *
	 * @param name 要匹配的名称
	 * @return 匹配到的SSID，没有则返回null
	 */
	private String findMatchingSsid(String name) {
		// A null or empty name matches nothing.
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		List<String> ssidList = wifiHelper.getWifiAdmin().getmWifiSSIDList();
		String DEVICE_CMP_HEAD = "_";
		if (null != ssidList) {
			for (String item : ssidList) {
				// For "AP_x1_12" and name "X1" the pieces are "AP", "x1", "12", so it matches; an
				// SSID without "_" has one piece and is skipped, and the first match in list order
				// wins.
				String[] arr = item.split(DEVICE_CMP_HEAD);
				if (arr.length > 1 && arr[1].equalsIgnoreCase(name)) {
					return item;
				}
			}
		}
		return null;
	}

	private void sendBindRequest() {
		// Until a check result exists this does nothing. Otherwise it clears cloudLoggedIn so 1007
		// cannot resend, stops the timeout ticker for good, and parks the bar at 174000 of 180000
		// (about 97%) while the server replies.
		if (bindInfo != null) {
			cloudLoggedIn = false;
			progressRunning = false;
			handler.removeCallbacks(progressTicker);
			progressSeconds = 0;
			progressBar.setProgress(174 * 1000);
			ServiceRequests.bindDevice(bindInfo.getDevId(), bindInfo.getPin(), bindInfo.getType(), bindInfo.getDeviceName(), bindInfo.getDeviceKey());
		}
	}


	private void onBindSuccess() {
		// Ends the screen on success: the pending 10-second fallback is removed, the bar is filled
		// to 180000 with the done text, and deviceId is cleared so that later 2003 messages are
		// ignored.
		CloudWindowApp.cloudService.setDeviceState(false, null);
		handler.removeCallbacks(successRunnable);
		progressBar.setProgress(180 * 1000);
		progressBar.setText(getString(R.string.add_ok));

		finish();

		deviceId = null;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops both delayed callbacks so that neither touches views after destruction.
		handler.removeCallbacks(progressTicker);
		handler.removeCallbacks(successRunnable);

		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
		// the exception is logged, and nulling the field lets this block run only once.
		if (wifiReceiver != null) {
			try {
				unregisterReceiver(wifiReceiver);
			} catch (IllegalArgumentException e) {
				Log.e(TAG2, e.getMessage());
			}
			wifiReceiver = null;
		}
		// Location can still be running if no network fix arrived.
		if(cloudService!=null){
			cloudService.removeListener(locationListener);
			cloudService.stopLocation();
		}

		// Restores the phone's Wi-Fi however the screen closes.
		if (wifiHelper != null) {
			wifiHelper.restoreWifi(deviceCode);
		}
	}

	private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only network-based fixes are used, and coordinates equal to Double.MIN_VALUE count
			// as invalid. Valid ones go into Global as strings, and the first network fix stops
			// location either way; other fix types leave it running.
			if (null != location && location.getLocType() == BDLocation.TypeNetWorkLocation) {
				if (location.getLatitude() == Double.MIN_VALUE || location.getLongitude() == Double.MIN_VALUE) {
					Log.i(TAG2, "设备添加时所在位置:error");
				} else {
					Global.longitude = String.valueOf(location.getLongitude());
					Global.latitude = String.valueOf(location.getLatitude());
					Log.i(TAG2, "设备添加时所在位置：lon=" + Global.longitude + " lat=" + Global.latitude);
				}
				cloudService.stopLocation();
			}
		}
	};

	/**
	 * 检查GPS是否开启，已开启则扫描Wi-Fi，否则提示打开
	 */
	private void checkGpsAndScan() {
		// Scans right away when GPS is on; otherwise a non-cancelable dialog either closes the
		// screen or opens location settings, whose return reaches onActivityResult as request code
		// 100.
		boolean isEnable = isGpsEnabled(this);
		if (isEnable) {
			// GPS已开启，开始Wi-Fi扫描
			wifiHelper.getWifiAdmin().startScan();
		} else {
			// 跳转GPS设置
			new AlertDialog.Builder(this).setTitle(R.string.notify_title)
					.setMessage(R.string.need_open_gps_notify)
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Util.showToast(Global.context.getApplicationContext(), R.string.tip_location_permission_not_allowed);
									finish();
								}
							})
					.setPositiveButton(R.string.setting,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									openGpsSettings(context);
								}
							}).setCancelable(false).show();
		}
	}

	/**
	 * 检查是否开启GPS定位
	 */
	private boolean isGpsEnabled(Context activity) {
		// Below Android 6, GPS is not checked and true is returned; a missing LocationManager
		// counts as off.
		boolean isGpsOpen = true;
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			return isGpsOpen;
		}
		LocationManager mgr = (LocationManager) activity
				.getApplicationContext().getSystemService(
						Context.LOCATION_SERVICE);
		if (mgr == null) {
			isGpsOpen = false;
		} else {
			isGpsOpen = mgr
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		return isGpsOpen;
	}

	/**
	 * 转向定位服务的设置界面
	 */
	private void openGpsSettings(Context activity) {
		// Started for a result with code 100 so that onActivityResult can recheck GPS.
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		((Activity) activity).startActivityForResult(intent, 100);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Back from location settings: the code scans if GPS is now on, and otherwise shows a
			// toast and closes the screen.
			case 100:
				boolean isEnable = isGpsEnabled(this);
				if (isEnable) {
					wifiHelper.getWifiAdmin().startScan();// 开始Wi-Fi扫描
				} else {
					Util.showToast(Global.context.getApplicationContext(), R.string.tip_location_permission_not_allowed);
					finish();
				}
				break;
		}
	}

}
