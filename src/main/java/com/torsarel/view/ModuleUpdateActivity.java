/*
 * Shows a pending version update for one device and lets the user send the upgrade request. The
 * input is the moduleInfo extra, which is either an UpdateMessage or a device id string.
 * processLogic gets the device, version, notes and date from whichever it is and fills the views.
 * Tapping update checks the network, the background login and the device's online state, then
 * shows a warning dialog. Its confirm button repeats those checks before sendUpgradeMessage hands
 * an UpdateMessage to MessageDispatcher. Back, by button or key, closes the screen only once
 * details have loaded or the upgrade is done; message 9009 closes it outright.
 */
package com.torsarel.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.DeviceVersion;
import com.garrevan.base.manager.VersionManager;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.message.channel.UpdateMessage;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.MessageDispatcher;
import com.garrevan.lib.util.DeviceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

@SuppressLint({ "SimpleDateFormat", "NewApi" })
public class ModuleUpdateActivity extends BaseActivity implements
		View.OnClickListener {

	private View backButton;

	private View updateButton;

	private ImageView labelImage;
	private TextView nameText;
	private TextView versionText;
	private TextView timeText;
	private TextView contentText;

	// Either an UpdateMessage or a String device id. processLogic casts any other type to String,
	// so any other serializable type would throw ClassCastException there.
	private Object moduleInfo;
	private String newVersion = null;

	private Timer timer;

	private int countdownSeconds = 10;

	// Set to 1 once processLogic has filled in the details; back is ignored while it is still 0.
	private int loaded;
	private boolean ready = true;
	private boolean upgradeDone = false;
	private CloudDialog dialog;

	private TextView titleView7;

	// Looked up in processLogic. If no device matches it stays null; the online checks are then
	// skipped and the update button goes straight to the dialog.
	private Device device;

	private View topBar;

	@Override
	protected void handleOtherMsg(Message msg) {
		switch (msg.what) {

			case 9009:// 结束当前页面
				finish();
				break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_module_upgrade);
		Intent intent = getIntent();
		// moduleInfo is null when the starting intent carries no such extra, and processLogic then
		// leaves the views as laid out.
		moduleInfo = intent.getSerializableExtra("moduleInfo");
	}

	@Override
	protected void findViewById() {
		backButton = this.findViewById(R.id.back_img);
		updateButton = this.findViewById(R.id.update_btn);
		nameText = (TextView) this.findViewById(R.id.name_txt);
		labelImage = (ImageView) this.findViewById(R.id.lable_img);
		versionText = (TextView) this.findViewById(R.id.version_txt);
		timeText = (TextView) this.findViewById(R.id.time_txt);
		contentText = (TextView) this.findViewById(R.id.content_txt);
		titleView7 = (TextView) findViewById(R.id.title);
		topBar = this.findViewById(R.id.top);
	}

	@Override
	protected void setListener() {
		backButton.setOnClickListener(this);
		updateButton.setOnClickListener(this);
	}

	@Override
	protected void processLogic() throws Exception {
		ImmersionBar.setTitleBar(this, topBar);
		titleView7.setText(R.string.title_activity_module);
		if (moduleInfo != null) {
			String info = null;
			// Defaults to now, so if no version record is found the date shown is today's.
			long updateTime = System.currentTimeMillis();
			if (moduleInfo instanceof UpdateMessage) {
				UpdateMessage updateMessage = (UpdateMessage) moduleInfo;
				device = DeviceManager.getInstance().getDevice2(updateMessage.getFrom());
				newVersion = updateMessage.getNewVersion();
				info = updateMessage.getInfo();
				updateTime = updateMessage.getTime();
			} else {
				// For an id string the version data comes from VersionManager; if none is
				// recorded, newVersion and info stay null and the version text shows empty.
				DeviceVersion deviceVersion = VersionManager.instance().getVersion((String) moduleInfo);
				if (deviceVersion != null) {
					newVersion = deviceVersion.getNewVersion();
					info = deviceVersion.getInfo();
					updateTime = deviceVersion.getTime();
				}
				device = DeviceManager.getInstance().getDevice2((String) moduleInfo);
			}
			if (device != null) {
				Drawable deviceIcon = DeviceHelper.getDeviceIcon(device.getModelId(), false);
				if (deviceIcon != null) {
					labelImage.setImageDrawable(deviceIcon);
				}
				nameText.setText(device.getName());
			}
			versionText.setText(newVersion);

			// Formats the millisecond timestamp in the default time zone and drops the time of
			// day.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date(updateTime);
			String dt = format.format(date);
			timeText.setText(dt);

			StringBuilder sb = new StringBuilder();
			// The guard keeps a null info from being appended as the text "null".
			if (!TextUtils.isEmpty(info)) {
				sb.append(info);
			}
			contentText.setText(sb.toString());
			loaded = 1;
			backButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_img:
				if (loaded != 0 || upgradeDone) {
					finish();
				}
				break;

			case R.id.update_btn:
				if (!NetworkUtil.isNetworkAvailable(this)) {
					Util.showToast(R.string.tip_network_unavailable);
					return;
				}
				// isBackgroundLogin gates the request; when it is false the network is tested
				// again only to choose which error toast to show.
				if (CloudWindowApp.cloudService.isBackgroundLogin()) {
					// 连接成功
					if (device != null && !device.isOnline()) {
						Util.showToast(R.string.device_offline_send_error);
					} else {
						showUpgradeDialog();
					}
				} else {
					if (!NetworkUtil.isNetworkAvailable(Global.context)) {
						// 网络不可用
						Util.showToast(R.string.tip_network_unavailable);
					} else {
						// 网络正常,但连接服务器失败
						Util.showToast(R.string.tip_server_unconnect);
					}
				}
				break;

			default:
				break;
		}
	}

	private void showUpgradeDialog() {
		// Dismisses any earlier dialog so repeated taps never stack dialogs.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = DialogUtil.createDialog(this, 1);
		dialog.setTitle(R.string.device_upgrade_tip);
		dialog.setContent(getString(R.string.dialog_upgrade_warning));
		dialog.show();
		// The confirm callback is attached after show() on the same dialog instance.
		dialog.setPositiveButton(getString(R.string.i_know),
				new CloudDialog.DialogCallback() {

					@Override
					public void perform() {
						// The conditions are checked again at confirm time because the network,
						// login or device state may have changed while the dialog was open.
						if (NetworkUtil.isNetworkAvailable(Global.context) && CloudWindowApp.cloudService.isBackgroundLogin()) {
							if (device != null && !device.isOnline()) {
								Util.showToast(R.string.device_offline_send_error);
							} else {
								sendUpgradeMessage();
							}
						}else {
							if (!NetworkUtil.isNetworkAvailable(Global.context)) {
								// 网络不可用
								Util.showToast(R.string.tip_network_unavailable);
							} else if (!CloudWindowApp.cloudService.isBackgroundLogin()) {
								// 网络正常,但连接服务器失败
								Util.showToast(R.string.tip_server_unconnect);
							}
						}
					}
				});
		dialog.hideNegativeButtonAndSetCenterH();
	}

	private void sendUpgradeMessage() {
		UpdateMessage message = null;
		// A received UpdateMessage is sent as it is; otherwise a new one is built for the device
		// that was found.
		if (moduleInfo instanceof UpdateMessage) {
			message = (UpdateMessage) moduleInfo;
		} else if (device != null) {
			message = new UpdateMessage();
			message.setFrom(device.getId());
			DeviceVersion version = VersionManager.instance().getVersion(device.getId());
			// The OTA type depends on whether VersionManager holds a device version for this id; a
			// missing record also gives 0.
			if (version != null && version.getDeviceVer() != null) {
				message.setOtaType(1);
			} else {
				message.setOtaType(0);
			}
		}
		// With neither an UpdateMessage nor a device there is nothing to send, and the tap has no
		// visible effect.
		if (message != null) {
			MessageDispatcher.getInstance().sendMessage(message);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the timer if one was started, so its thread does not outlive the activity.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Action 0 is KeyEvent.ACTION_DOWN; returning true consumes the back press even when the
		// screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == 0) {// back键
			if (loaded != 0 || upgradeDone) {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initImmersionBar() {
		mImmersionBar = ImmersionBar.with(this);
		mImmersionBar.statusBarDarkFont(true).statusBarColor(R.color.status_bar_color).keyboardEnable(true, 51).init();
	}
}
