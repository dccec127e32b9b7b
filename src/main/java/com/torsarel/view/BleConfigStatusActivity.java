/*
 * Runs Bluetooth-assisted Wi-Fi provisioning of a device and shows its progress as three step
 * icons: device connected, info sent, device on the network. processLogic reads the intent extras
 * and checks location permission, location service and Bluetooth before startBleConfig hands the
 * Wi-Fi credentials to BleConfigFacade. Facade callbacks move currentStep forward; after a config
 * success, searchRunnable polls for the device once a second until onDeviceInfo arrives.
 * handleDeviceInfo then binds the device, reports a Wi-Fi change, or clears the binding, depending
 * on operType. Server replies come in through handleOtherMsg, timeoutRunnable fails the run after
 * 120 ticks, and showConfigError resets the shared state on every failure path.
 */
package com.torsarel.view;

import android.annotation.SuppressLint;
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
import com.ralvitra.bleconfig.Constant.ConfigMessage;
import com.ralvitra.bleconfig.DeviceInfo;
import com.ralvitra.bleconfig.DeviceModelInfo;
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
 * 设备配网过程
 */
@SuppressLint("HandlerLeak")
public class BleConfigStatusActivity extends BaseActivity implements View.OnClickListener {
	private static String TAG = BleConfigStatusActivity.class.getSimpleName();
	private View backButton;
    private TextView titleView;
	private View topBar;
	private ImageView configingImage;
	private ImageView errorImage;
	private ImageView deviceConnImage;
	private ImageView sendInfoImage;
	private ImageView networkStatusImage;
	private TextView networkStatusText;
	private TextView failReasonText;
	private View seeReasonButton;
	private View retryButton;
	private TextView tipText;
	private View configErrLayout;
	private View configingLayout;

	private AnimationDrawable loadingAnimation;
	private Animation deviceAnimation;
	private Animation sendAnimation;
	private Animation networkAnimation;

	/**
	 * Taken from the application's sdkManager. startBleConfig registers locationListener and
	 * starts it; the listener stops it after the first network-type fix.
	 */
	protected LocationService locationService;

	/**
	 * The Wi-Fi credentials are passed unchanged to startConfigWithWifi on every start, and on
	 * each reconnect made without a known MAC.
	 */
	private String wifiSsid;
	private String wifiPwd;
	/**
	 * Model handed to the facade. A "700" addType forces a fixed value. The 3019 branch also uses
	 * it to ignore add messages of another type.
	 */
	private String currentModel;
	private String addType;
	/**
	 * Set true by startBleConfig and cleared by showConfigError or the first 2003 message.
	 * timeoutRunnable only counts while it is true.
	 */
	private boolean configuring = false;
	/**
	 * Ticks counted by timeoutRunnable; reset to 0 on error, on the 3019 add message and in
	 * handleDeviceInfo.
	 */
	private int waitSeconds = 0;

	/**
	 * Steps in progress order. showConfigError marks the icon of currentStep as failed; stepAdded
	 * matches none of its branches, so no icon changes at that step.
	 */
	private final int stepStart = 0;
	private final int stepDeviceConnected = 1;
	private final int stepServerConnected = 2;
	private final int stepAdded = 3;
	private int currentStep = stepStart;
	private BleConfigFacade configFacade;

	/**
	 * Set from the CONFIG_SUCCESS payload. On DEVICE_DISCONNECT a non-null value means
	 * reconnecting to that device instead of restarting the whole config.
	 */
	private String connectedMac;

	/**
	 * 获取到的设备型号
	 */
	private String deviceModel;
	/**
	 * 配网来源
	 */
	private int configFrom;
	/**
	 * 4 (the default) adds a device, 5 changes its Wi-Fi and 6 resets it; deviceId comes from the
	 * intent only for 5 and 6.
	 */
	private int operType;
	private int configType; //配网方式
	private String deviceId;
	private DeviceInfo deviceInfo;
	/**
	 * While non-null, searchRunnable keeps reposting itself; handleDeviceInfo sets it to null to
	 * end the polling.
	 */
	private DeviceSearchInfo searchInfo;

	/**
	 * Set when the user confirms the reset in the bind-limit dialog. The 9027 branch or
	 * showConfigError consumes it and closes the progress dialog.
	 */
	private boolean resetPending = false;
	private boolean configSucceeded = false;
	/**
	 * Built only when configFrom is 1 and a model pin extra is present; it is given to the facade
	 * after each startConfigWithWifi in startBleConfig.
	 */
	private DeviceModelInfo repairModelInfo = null;
	/**
	 * Set when the device reports an empty Wi-Fi MAC. The 2108 and 2109 replies are acted on only
	 * while it is true, then it is cleared.
	 */
	private boolean pendingWifiMac = false;

	private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (null != location && location.getLocType() == BDLocation.TypeNetWorkLocation) {
				if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					// Double.MIN_VALUE marks missing coordinates; only a real pair is written to
					// Global.
					if (location.getLatitude() != Double.MIN_VALUE
							&& location.getLongitude() != Double.MIN_VALUE) {
						Global.longitude = String.valueOf(location.getLongitude());
						Global.latitude = String.valueOf(location.getLatitude());
						Log.i(TAG, "设备添加时所在位置：lon="+Global.longitude
								+" lat="+Global.latitude);
					} else {
						Log.i(TAG, "设备添加时所在位置:error");

					}

				}
				// Location stops after the first network-type fix, whether or not the coordinates
				// were usable.
				locationService.stopLocation();
			}

		}

	};

	@Override
	protected void handleOtherMsg(Message msg) {
		switch (msg.what) {
			// Marks the network step done, then drops the message if its type differs from
			// currentModel. Otherwise it stops the timeout and binds the device when it has an id
			// and a supported type; if not, it shows an error.
			case 3019:
				Log.i(TAG, "MSG_CHECK_ADD_OK");
				networkStatusImage.setImageResource(R.drawable.icon_finish);
				currentStep = stepAdded;
				AddDeviceMessage addDeviceMessage = (AddDeviceMessage) msg.obj;
				if (currentModel != null
						&& (addDeviceMessage != null && !currentModel.equals(addDeviceMessage.getType()))) {
					Log.d(TAG, "搜索到其它设备 currentConfigModel, addMsgType:　" + currentModel + "," + addDeviceMessage.getType());
					return;
				}
				// Same reset of the connection state that handleDeviceInfo performs.
				UserSession.connectionState = 0;
				handler.removeCallbacks(timeoutRunnable);
				waitSeconds = 0;
				// 绑定设备
				if (addDeviceMessage.getDevId() != null && BindHelper.isSupportedType(addDeviceMessage.getType())) {
					deviceId = addDeviceMessage.getDevId();
					ServiceRequests.bindDevice(addDeviceMessage.getDevId(), addDeviceMessage.getPin(), addDeviceMessage.getType(),
							addDeviceMessage.getDeviceName(), addDeviceMessage.getDeviceKey());
				} else {
					showConfigError(null);
				}
				if (configFacade != null) {
					configFacade.cancelConfig();
				}
				break;
			case 9028:
				showConfigError(null);
				break;
			// msg.obj is passed through, so a JSONObject with code 20069 can open the bind-limit
			// dialog and a String is shown as a toast.
			case 3015:
				showConfigError(msg.obj);
				break;
			// Model lookup reply. When configFrom is 1, the returned gid must equal deviceModel
			// ignoring case ("AbC" against "abc" passes). The gid and modelPin are then sent to
			// the device, and deviceModel takes the gid.
			case 2093:
				JSONObject modelJson = (JSONObject) msg.obj;
				if (modelJson != null) {
					JSONObject data = modelJson.optJSONObject("data");
					if (data != null) {
						String gid = data.optString("gid");
						String modelPin = data.optString("modelPin");
						if (configFrom == 1 && !deviceModel.equalsIgnoreCase(gid)) {
							showConfigError(getString(R.string.device_model_not_match));
							return;
						}

						deviceModel = gid;
						DeviceModelInfo modelInfo = new DeviceModelInfo();
						modelInfo.setGid(gid);
						modelInfo.setModelPin(modelPin);
						configFacade.sendModelInfo(modelInfo);
					}
				}
				break;
			// Builds the error text. A String is used as is. A JSONObject's "code", falling back
			// to "errorcode", is mapped through Errors; code 20038, or text containing the
			// not_exist string, becomes the model-mismatch text, and so does any null result.
			case 2094:
				String errorMsg = null;
				if (msg.obj instanceof String) {
					errorMsg = (String) msg.obj;
				} else if (msg.obj instanceof JSONObject) {
					JSONObject infoJson = (JSONObject) msg.obj;
					String code = infoJson.optString("code");
					if (TextUtils.isEmpty(code)) {
						code = infoJson.optString("errorcode");
					}
					errorMsg = Errors.instance().getError(code);
					if ("20038".equals(code) || (errorMsg != null && errorMsg.contains(getString(R.string.not_exist)))) {
						errorMsg = getString(R.string.device_model_not_match);
                    }
                }
				if (errorMsg == null) {
					errorMsg = getString(R.string.device_model_not_match);
				}
				showConfigError(errorMsg);
				break;
			// Shows the error and then deliberately runs the 9027 branch too, so the page either
			// ends the reset or closes.
			case 3018:
				showConfigError(null);
				// 继续执行下一分支
			case 9027:
				// Set only by the bind-limit dialog's reset, so this ends that reset and keeps the
				// page open.
				if (resetPending) {
					Util.showToast(R.string.reset_success);
					resetPending = false;
					closeDialog();
				} else {
					// Outside a reset, the page closes and 9017 is broadcast.
					finish();
					BaseHandler.sendMsg(9017);
				}
				break;
			case 9017:
				// 设备被解绑或重置时关闭页面
				if (msg.obj instanceof String) {
					// msg.obj is a message id. The page closes only for operType 5 or 6 when the
					// stored message has this deviceId and an official id of "unbind" or "reset".
					Msg message = DataUtil.getMsgWithId((String) msg.obj);
					if (message != null && deviceId != null) {
						if ((operType == 6 || operType == 5)
								&& deviceId.equals(message.getDeviceId())
								&& ("unbind".equals(message.getOfficialId())
								|| "reset".equals(message.getOfficialId()))) {
							Log.i(TAG, "device has been deleted,finish");
							finish();
						}
					}
				}
				break;
			case 2003:
				// Acts once per run: clearing configuring makes repeats ignored. An online device
				// closes the page at once; otherwise finishRunnable closes it after 10 seconds,
				// unless a 2005 message finds the device online first.
				if (configuring && deviceId != null) {
					configuring = false;
					Device device = DeviceManager.getInstance().getDevice2(deviceId);
					if (device != null && device.isOnline()) {
						closeAndFinish();
						break;
					}
					handler.postDelayed(finishRunnable, 10 * 1000);
				}
				break;
			// Closes the page as soon as the cached device shows online.
			case 2005: {
				Device device = DeviceManager.getInstance().getDevice2(deviceId);
				if (device != null && device.isOnline()) {
					closeAndFinish();
				}
				break;
			}
			case 2108:
				// Reply to the requestDeviceOp made in onWifiMac for an empty MAC. msg.obj becomes
				// the model pin under the fixed gid, and deviceModel is set to the same gid so
				// later model checks compare against it.
				if (pendingWifiMac) {
					DeviceModelInfo modelInfo = new DeviceModelInfo();
					modelInfo.setGid("hdkkyq");
					modelInfo.setModelPin((String) msg.obj);
					deviceModel = "hdkkyq";
					configFacade.sendModelInfo(modelInfo);
					pendingWifiMac = false;
				}
				break;
			case 2109:
				// The same request failed, so the run is shown as failed.
				if (pendingWifiMac) {
					pendingWifiMac = false;
					showConfigError(null);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_ble_config_status);
	}

	@Override
	protected void findViewById() {

		backButton = findViewById(R.id.back_img);
		titleView = (TextView) findViewById(R.id.title);
		topBar = findViewById(R.id.top);
		configingImage = (ImageView) findViewById(R.id.img_conn_status_configing);
		errorImage = (ImageView) findViewById(R.id.img_conn_status_err);
		networkStatusText = (TextView) findViewById(R.id.tv_device_conn_network);

		deviceConnImage = (ImageView) findViewById(R.id.img_conn_device);
		sendInfoImage = (ImageView) findViewById(R.id.img_send_info);
		networkStatusImage = (ImageView) findViewById(R.id.img_device_conn_network);
		failReasonText = (TextView) findViewById(R.id.tv_see_fail_reason);
		retryButton = findViewById(R.id.retry_btn);
		tipText = (TextView) findViewById(R.id.tv_conn_tip);
		configErrLayout = findViewById(R.id.config_err_reason_layout);
		seeReasonButton = findViewById(R.id.tv_config_err_see_reason);
		configingLayout = findViewById(R.id.configing_status_layout);


	}

	@Override
	protected void setListener() {
		backButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		seeReasonButton.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void processLogic() throws Exception {
		ImmersionBar.setTitleBar(this, topBar);
        titleView.setText(R.string.conn_device);

        Intent intent = getIntent();
        wifiSsid = intent.getStringExtra("wifiSSID");
		wifiPwd = intent.getStringExtra("wifiPwd");
		addType = intent.getStringExtra("deviceAddType");
		configFrom = intent.getIntExtra("deviceConfigFrom", 1);
		String repairModelPin = intent.getStringExtra("deviceModelPin");
		Log.d(TAG, "配置来自 ："
				+ configFrom);
		if ("700".equals(addType)) {
			currentModel = "yhsqgg";
		} else {
			currentModel = intent.getStringExtra("deviceModel");
		}
		// With configFrom 1 the expected model comes from the intent and may carry a repair pin;
		// otherwise the expected model is currentModel.
		if (configFrom == 1) {
			deviceModel = intent.getStringExtra("deviceModel");
			if (repairModelPin != null) {
				repairModelInfo = new DeviceModelInfo();
				repairModelInfo.setModelPin(repairModelPin);
				repairModelInfo.setGid(deviceModel);
			}
		} else {
			deviceModel = currentModel;
		}
		operType = intent.getIntExtra("oper_type", 4);
		//设置ble连接方式
		configType = intent.getIntExtra("deviceConfigType", 3);
		if (operType == 5 || operType == 6) {
			deviceId = intent.getStringExtra("deviceId");
		}

		locationService = ((CloudWindowApp) getApplication()).sdkManager;
		// loadingAnimation is the frame animation set as the background in the layout;
		// startBleConfig starts it and showConfigError stops it.
		loadingAnimation = (AnimationDrawable) configingImage.getBackground();
        configFacade = new BleConfigFacade(Global.context, configCallback);
        configFacade.setLogConfig(false, true, 3);
        configFacade.initLogger(Global.context, com.garrevan.base.define.Constant.LOG_PATH);

		// Three separate rotation instances let each step icon stop on its own through
		// clearAnimation while the others keep turning.
		deviceAnimation = AnimationUtils.loadAnimation(this, R.anim.counterclockwise_rotate_repeat);
		deviceAnimation.setDuration(2000);
		LinearInterpolator deviceLin = new LinearInterpolator();
		deviceAnimation.setInterpolator(deviceLin);

		sendAnimation = AnimationUtils.loadAnimation(this, R.anim.counterclockwise_rotate_repeat);
		sendAnimation.setDuration(2000);
		LinearInterpolator sendLin = new LinearInterpolator();
		sendAnimation.setInterpolator(sendLin);

		networkAnimation = AnimationUtils.loadAnimation(this, R.anim.counterclockwise_rotate_repeat);
		networkAnimation.setDuration(2000);
		LinearInterpolator networkLin = new LinearInterpolator();
		networkAnimation.setInterpolator(networkLin);

		// From Android M on, a missing location permission is requested, and the answer arrives in
		// onRequestPermissionsResult. Below M only Bluetooth is checked, and startBleConfig is
		// posted so it runs after processLogic returns. If Bluetooth is off, enableBluetooth is
		// called and the later BLE_ON message starts the config.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!BleConfigManager.getInstance().checkLocationPermission()) {
				PermissionUtil.requestAccessCoarseLocationPermission(this);
			} else {
				ensureLocationAndStart();
			}
		} else {
			if (BleConfigManager.getInstance().isBluetoothEnabled()) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						startBleConfig();
					}
				});
			} else {
				BleConfigManager.getInstance().enableBluetooth();
			}
		}
	}

	/**
	 * Entry for the first run, the retry button and BLE_ON. It resets the icons, flags and
	 * layouts, starts location, starts the facade, and then starts the one-second timeout ticks.
	 */
	private void startBleConfig() {
		configingImage.setVisibility(View.VISIBLE);
		errorImage.setVisibility(View.GONE);
		if (!loadingAnimation.isRunning()) {
			loadingAnimation.start();
		}
		configuring = true;
		configSucceeded = false;
		connectedMac = null;
		locationService.addListener(locationListener);
		locationService.startLocation();
		retryButton.setVisibility(View.INVISIBLE);

		currentStep = stepStart;
		deviceConnImage.setImageResource(R.drawable.icon_not_start);
		sendInfoImage.setImageResource(R.drawable.icon_not_start);
		networkStatusImage.setImageResource(R.drawable.icon_not_start);

		deviceConnImage.startAnimation(deviceAnimation);
		sendInfoImage.startAnimation(sendAnimation);
		networkStatusImage.startAnimation(networkAnimation);

		configErrLayout.setVisibility(View.GONE);
		configingLayout.setVisibility(View.VISIBLE);
		tipText.setText(R.string.device_config_connecting);
		tipText.setTextColor(ContextCompat.getColor(BleConfigStatusActivity.this, R.color.c3));

		configFacade.startConfigWithWifi("MTLINK", currentModel, wifiSsid, wifiPwd, "700".equals(addType));
		// The repair info is set on the facade after startConfigWithWifi is called.
		configFacade.setRepairModelInfo(repairModelInfo);
		// Removing first keeps a retry from running two tick chains that would count twice as
		// fast.
		handler.removeCallbacks(timeoutRunnable);
		handler.postDelayed(timeoutRunnable, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(searchRunnable);
		handler.removeCallbacks(timeoutRunnable);
		if (locationService != null) {
			locationService.removeListener(locationListener);
			locationService.stopLocation();
		}
		if (configFacade != null) {
			configFacade.cancelConfig();
		}
		deviceConnImage.clearAnimation();
		sendInfoImage.clearAnimation();
		networkStatusImage.clearAnimation();

		deviceAnimation.cancel();
		sendAnimation.cancel();
		networkAnimation.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_img:
				if (configFacade != null) {
					configFacade.cancelConfig();
				}
				finish();
				break;
			case R.id.tv_config_err_see_reason:
				// Opens a fixed help page in WebViewActivity under the same title as this screen.
				Intent webIntent = new Intent(this, WebViewActivity.class);
				webIntent.putExtra("url", "http://static.iot-vendor.example/protocol/8/8-dms/index.html");
				webIntent.putExtra("title", getString(R.string.conn_device));
				startActivity(webIntent);
				break;
			case R.id.retry_btn:
				startBleConfig();
				break;
			default:
				break;
		}
	}

	/**
	 * Cancels the facade before closing, as the other exit paths do.
	 */
	private void closeAndFinish() {
		configFacade.cancelConfig();
		finish();
	}

	/**
	 * Posted by the 2003 branch to close the page 10 seconds later if the device has not come
	 * online.
	 */
	private Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			closeAndFinish();
		}
	};

	/**
	 * Ends the run: it clears configuring, configSucceeded and waitSeconds, stops the search and
	 * the facade, and switches to the error layout with a retry button. It then picks exactly one
	 * notice, checked in this order: operType 5 or 6, a JSONObject error, a pending reset, a
	 * String error, and otherwise a generic failure.
	 */
	private void showConfigError(Object error) {
		configuring = false;
		configSucceeded = false;
		waitSeconds = 0;
		handler.removeCallbacks(searchRunnable);
		configFacade.cancelConfig();
		connectedMac = null;
		loadingAnimation.stop();
		configingImage.setVisibility(View.GONE);
		errorImage.setVisibility(View.VISIBLE);
		// Marks the step that was running as failed; e.g. after CONN_DEVICE_SUCCESS (step 1), the
		// send-info icon is the one marked.
		if (currentStep == stepStart) {
			deviceConnImage.clearAnimation();
			deviceConnImage.setImageResource(R.drawable.icon_not_finish);
		} else if (currentStep == stepDeviceConnected) {
			sendInfoImage.clearAnimation();
			sendInfoImage.setImageResource(R.drawable.icon_not_finish);
		} else if (currentStep == stepServerConnected) {
			networkStatusImage.clearAnimation();
			networkStatusImage.setImageResource(R.drawable.icon_not_finish);
			networkStatusText.setText(R.string.device_con_net_timeout);
		}

		retryButton.setVisibility(View.VISIBLE);
		// 配置错误页面
		configErrLayout.setVisibility(View.VISIBLE);
		configingLayout.setVisibility(View.GONE);
		tipText.setText(R.string.config_err_phone_net_err);
		tipText.setTextColor(ContextCompat.getColor(BleConfigStatusActivity.this, R.color.theme_color_red));

		// 修改wifi或重置设备失败时提示
		if (operType == 5) {
			Util.showToast(R.string.tip_update_wifi_fail);
		} else if (operType == 6) {
			Util.showToast(R.string.tip_reset_device_fail);
		} else if (error instanceof JSONObject) {
			JSONObject json = (JSONObject) error;
			int code = json.optInt("code", -1);
			// Code 20069 with known device info offers a reset. bindLimit is parsed from text, so
			// "3" gives 3, and a missing or bad value leaves 0.
			if (20069 == code && deviceInfo != null) {
				final CloudDialog dialog = DialogUtil
						.createDialog(BleConfigStatusActivity.this, 1);
				dialog.setTitle(getString(R.string.notify_reset_wifi_change_title));
				int bindLimit = 0;
				try {
					bindLimit = Integer.valueOf(json.optString("bindLimit"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.setContent(getString(R.string.tip_add_max_count, bindLimit));
				CloudDialog.NormalDialog dialog3 = (CloudDialog.NormalDialog) dialog;
				dialog3.setGravityCenter();
				// The dialog stays open on a click so it survives a network or login check
				// failing; it is dismissed only after the clear request is sent.
				dialog.setClickPositiveButtonDismiss(false);
				dialog.setPositiveButton(getString(R.string.reset), new CloudDialog.DialogCallback() {

					@Override
					public void perform() {
						if (!NetworkUtil.isNetworkAvailable(BleConfigStatusActivity.this)) {
							Util.showToast(R.string.tip_network_unavailable);
						} else if (!CloudWindowApp.cloudService.isBackgroundLogin()) {
							Util.showToast(R.string.reset_fail);
						} else {
							// Set before the request so the reply is handled by the reset branches
							// in handleOtherMsg and showConfigError.
							resetPending = true;
							ServiceRequests.clearDeviceBinding(deviceInfo.getDeviceId(), null, deviceInfo.getKey(),
									String.valueOf(deviceInfo.getTimestamp()));
							BleConfigStatusActivity.this.showDialog(getString(R.string.reset_loading), 60, false);
							dialog.dismiss();
						}
					}
				});

				dialog.show();
			} else {
				Util.showToast(R.string.tip_add_device_fail);
			}
		} else if (resetPending) {
			Util.showToast(R.string.reset_fail);
			resetPending = false;
			closeDialog();
		} else {
			if (error != null && error instanceof String) {
				Util.showToast((String) error);
			} else {
				Util.showToast(R.string.tip_add_device_fail);
			}
		}
	}

	/**
	 * Created while the activity is constructed, so the posted runnables run on that thread's
	 * looper, the main thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Reposts itself every second while configuring. At 120 ticks, about 121 seconds after start
	 * counting the first one-second delay, it calls showConfigError, which clears configuring, so
	 * the already-posted next tick stops the chain.
	 */
	private Runnable timeoutRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				if (configuring) {
					waitSeconds++;
					handler.postDelayed(this, 1000);
					if (waitSeconds >= 120) {
						showConfigError(null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * onMessage and onDeviceInfo move their work to the UI thread; onWifiMac and onFinish call
	 * straight through.
	 */
	private ConfigCallback configCallback = new ConfigCallback() {

		@Override
		public void onNetworkInfo(NetworkInfo2 info) {
			Log.d(TAG, "onFindDevice : " + info.getWifiMac());
		}

		@Override
		public void onMessage(final ConfigMessage msg, final Object obj) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handleConfigMessage(msg, obj);
				}
			});
		}

		@Override
		public void onWifiMac(String mac) {
			// An empty MAC triggers a device-op request for the fixed model, answered by 2108 or
			// 2109; otherwise the device is looked up by its MAC.
			if (TextUtils.isEmpty(mac)) {
				pendingWifiMac = true;
				ServiceRequests.requestDeviceOp("hdkkyq");
			} else {
				ServiceRequests.requestDeviceFind(mac);
			}
		}

		@Override
		public void onDeviceInfo(final DeviceInfo info) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handleDeviceInfo(info);
				}
			});
		}

		@Override
		public void onFinish() {
			sendSearchInfo();
		}
	};

	/**
	 * Stops the timeout and search polling, cancels the facade and marks the network step done
	 * before acting on operType. deviceInfo is kept for the bind-limit reset in showConfigError.
	 */
	private void handleDeviceInfo(final DeviceInfo info) {
		UserSession.connectionState = 0;
		handler.removeCallbacks(timeoutRunnable);
		handler.removeCallbacks(searchRunnable);
		searchInfo = null;
		waitSeconds = 0;
		configSucceeded = false;
		if (configFacade != null) {
			configFacade.cancelConfig();
		}
		networkStatusImage.clearAnimation();
		networkStatusImage.setImageResource(R.drawable.icon_finish);

		deviceInfo = info;
        String infoId = info.getDeviceId();
        Device device = DeviceManager.getInstance().getDevice2(infoId);
		// 设备添加
		if (operType == 4) {
			// The reported model must match deviceModel ignoring case before an add continues.
			if (!deviceModel.equalsIgnoreCase(info.getDeviceModel())) {
				showConfigError(getString(R.string.device_model_not_match));
				return;
			}
			// A device already in the device list is not bound again: the page reports it,
			// broadcasts 3022 and closes.
			if (device != null) {
				Util.showToast(R.string.tip_user_device_binded);
				BaseHandler.sendMsg(3022, null);
				finish();
			} else {
				currentStep = stepAdded;
				if (info.getDeviceId() != null && BindHelper.isSupportedType(info.getDeviceModel())) {
					deviceId = info.getDeviceId();
					ServiceRequests.bindDevice(info.getDeviceId(), null, info.getDeviceModel(), info.getKey(),
							String.valueOf(info.getTimestamp()));
				} else {
					showConfigError(null);
				}
			}

		} else if (operType == 5) {
			BaseHandler.sendMsg(3005);
			Util.showToast(R.string.tip_update_wifi_success);
			BaseHandler.sendMsg(3022, null);
			finish();
		} else if (operType == 6) {
			// A reset clears the binding only when the reported id equals the one from the intent.
			if (deviceId != null && deviceId.equals(infoId)) {
				ServiceRequests.clearDeviceBinding(deviceId, null, info.getKey(), String.valueOf(info.getTimestamp()));
			} else {
				Log.i(TAG, "不该走到的地方，finish");
				showConfigError(null);
			}
		}
	}

	/**
	 * CONFIG_SUCCESS and CONFIG_FAIL are checked in their own chain; the chain below runs for
	 * every message.
	 */
	private void handleConfigMessage(ConfigMessage message, Object object) {
		if (message == ConfigMessage.CONFIG_SUCCESS) {
			configSucceeded = true;
			connectedMac = (String) object;
			sendSearchInfo();
		} else if (message == ConfigMessage.CONFIG_FAIL) {//配网失败
			showConfigError(null);
		}
		// After one second the page reconnects to connectedMac, or restarts config without one.
		// configSucceeded is cleared only after that choice, so a success seen before the drop
		// keeps currentStep.
		if (message == ConfigMessage.DEVICE_DISCONNECT) {//与设备的连接断开，稍后重新连接
			Log.d(TAG, "onReceiveConfigStatus DEVICE_DISCONNECT");
			configFacade.cancelConfig();
			handler.removeCallbacks(searchRunnable);
			if (!configSucceeded) {//配网没有成功，回到初始步骤
				currentStep = stepStart;
			}
			if (connectedMac != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						configFacade.connectDevice(connectedMac);
					}
				}, 1000);
			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						configFacade.startConfigWithWifi("MTLINK", currentModel, wifiSsid, wifiPwd, "700".equals(addType));
					}
				}, 1000);
			}
			configSucceeded = false;
		} else if (message == ConfigMessage.CONN_DEVICE_SUCCESS) {//配网过程连接设备成功
			currentStep = stepDeviceConnected;
			deviceConnImage.clearAnimation();
			deviceConnImage.setImageResource(R.drawable.icon_finish);
		} else if (message == ConfigMessage.DEVICE_CONN_SERVER_SUCCESS) {//设备连接服务器成功
			currentStep = stepServerConnected;
		} else if (message == ConfigMessage.BLE_ON) {//蓝牙状态打开
			startBleConfig();
		} else if (message == ConfigMessage.BLE_OFF) {//蓝牙状态关闭
			showConfigError(null);
		} else if (message == ConfigMessage.DEVICE_MODEL_ERROR) {
			showConfigError(getString(R.string.device_model_not_match));
		} else if (message == ConfigMessage.RECONNECT) {
			handler.removeCallbacks(searchRunnable);
		}
	}

	/**
	 * Each tick re-sends the same searchInfo and continues only while searchInfo and configFacade
	 * are non-null.
	 */
	private Runnable searchRunnable = new Runnable() {

		@Override
		public void run() {
			if (configFacade != null && searchInfo != null) {
				configFacade.searchDevice(searchInfo);
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Reached from CONFIG_SUCCESS and onFinish. It cancels any earlier polling, builds fresh
	 * search info 100 ms later and starts polling, and marks the send-info step done.
	 */
	private void sendSearchInfo() {
		Log.d(TAG, "sendDeviceSearchInfo");
		handler.removeCallbacks(searchRunnable);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CloudWindowApp.cloudService.setDeviceState(false, null);
				searchInfo = new DeviceSearchInfo();
				searchInfo.setDeviceName(deviceModel);
				searchInfo.setFlags((short) 0);
				// Seconds since the epoch, cast to int; e.g. 1,234,567,890 ms gives 1,234,567.
				searchInfo.setDeviceId((int) (System.currentTimeMillis() / 1000));
				handler.post(searchRunnable);
			}
		}, 100);

		// onFinish reaches here without switching threads, so the icon update is run on the UI
		// thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				sendInfoImage.clearAnimation();
				sendInfoImage.setImageResource(R.drawable.icon_finish);
			}
		});

	}

	@Override
	public void onBackPressed() {
		if (configFacade != null) {
			configFacade.cancelConfig();
		}
		super.onBackPressed();
	}

	@Override
	protected void initImmersionBar() {
		mImmersionBar = ImmersionBar.with(this);
		mImmersionBar.statusBarDarkFont(true).keyboardEnable(true, 51)
				.init();
	}

	/**
	 * With location on and Bluetooth on, the run starts; with Bluetooth off, it is enabled and
	 * BLE_ON later starts the run. With location off, a dialog either closes the page or opens the
	 * location settings.
	 */
	private void ensureLocationAndStart() {
		if (BleConfigManager.getInstance().isLocationEnabled(this)) {
			if (BleConfigManager.getInstance().isBluetoothEnabled()) {
				startBleConfig();
			} else {
				BleConfigManager.getInstance().enableBluetooth();
			}
		} else {
			final CloudDialog dialog = DialogUtil
					.createDialog(BleConfigStatusActivity.this, 1);
			dialog.setTitle(getString(R.string.notify_title));
			dialog.setContent(getString(R.string.need_open_gps_notify));
			dialog.setCanceledOnTouchOutside(false);
			dialog.setNegativeButton(R.string.cancel, new CloudDialog.DialogCallback() {

				@Override
				public void perform() {
					Util.showToast(Global.context.getApplicationContext(),
							R.string.tip_location_permission_not_allowed);
					BleConfigStatusActivity.this.finish();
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
	 * Request code 101 is matched in onActivityResult, which re-checks location.
	 */
	private void openLocationSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		((Activity) context).startActivityForResult(intent, 101);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 101: {
				if (BleConfigManager.getInstance().isLocationEnabled(this)) {
					if (BleConfigManager.getInstance().isBluetoothEnabled()) {
						startBleConfig();
					} else {
						BleConfigManager.getInstance().enableBluetooth();
					}
				} else {
					Util.showToast(Global.context.getApplicationContext(),
							R.string.tip_location_permission_not_allowed);
					finish();
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 4:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //用户同意权限
					ensureLocationAndStart();
				} else { //用户拒绝权限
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
