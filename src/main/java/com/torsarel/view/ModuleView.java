/*
 * Shows a module upgrade prompt built from an UpdateMessage passed in the intent under
 * "moduleInfo", with an optional later button and a now button. The base activity's hooks do the
 * setup in turn: loadViewLayout reads the message and cancel mode, findViewById shows or hides the
 * later button from that mode, and processLogic fills the title and text. Confirming checks
 * network, background login and device status, then opens a warning dialog whose button repeats
 * those checks before sending the message through MessageDispatcher. Declining, or pressing back
 * when cancelling is allowed, saves the current time under "moduleCheck" in the "cloudwindow"
 * preferences and closes the screen.
 */
package com.torsarel.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torsarel.R;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.message.channel.UpdateMessage;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.MessageDispatcher;

/**
 * 模组升级界面
 */

public class ModuleView extends BaseActivity implements View.OnClickListener {

	/**
	 * Upgrade request read from the intent; the same object is dispatched when the user confirms
	 * in the dialog.
	 */
	private UpdateMessage updateMessage;
	/**
	 * Opened in processLogic; its editor is used by the later button and the back key to record a
	 * deferral.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;

	/**
	 * 取消按钮显示模式. 1为显示,2为不显示
	 */
	private int cancelMode;

	protected TextView titleView;

	protected TextView contentView1;

	protected TextView contentView2;

	protected TextView cancelButton;

	protected TextView confirmButton;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.module_dialog);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// Clearing keep-screen-on right after adding it leaves only the show-when-locked,
		// turn-screen-on and dismiss-keyguard flags in effect.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		updateMessage = (UpdateMessage) getIntent().getSerializableExtra("moduleInfo");
		if(updateMessage == null){
			return;
		}
		// Only a cancel value of exactly 1 allows deferring; any other value, such as 0, gives
		// mode 2 and the later button is hidden. With a null message the mode stays 0, which
		// findViewById also treats as hidden.
		if(updateMessage.getCancel() == 1){
			cancelMode = 1;
		}else{
			cancelMode = 2;
		}
	}

	@Override
	protected void findViewById() {
		titleView = (TextView) findViewById(R.id.title);
		contentView1 = (TextView) findViewById(R.id.content1);
		contentView2 = (TextView) findViewById(R.id.content2);
		cancelButton = (TextView) findViewById(R.id.cancle);
		confirmButton = (TextView) findViewById(R.id.confirm);
		cancelButton.setText(Util.getString(R.string.update_later));
		confirmButton.setText(Util.getString(R.string.update_now));
		// cancelMode is set in loadViewLayout, which must run before this so the button visibility
		// matches the message.
		if(cancelMode == 1){
			cancelButton.setVisibility(View.VISIBLE);
		}else{
			cancelButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListener() {
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// Scrolling movement lets long name or change-log text scroll inside the fixed text views.
		contentView1.setMovementMethod(ScrollingMovementMethod.getInstance());
		contentView2.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	@Override
	protected void processLogic() {
		preferences = getSharedPreferences("cloudwindow", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		titleView.setText(Util.getString(R.string.module_new_upgrade));

		String appVersion = null;
		if(!TextUtils.isEmpty(updateMessage.getNewVersion())){
			appVersion = updateMessage.getNewVersion();
		}

		StringBuffer infoSB = new StringBuffer();

		if(!TextUtils.isEmpty(updateMessage.getInfo())){
			infoSB.append(updateMessage.getInfo());
		}

		// The first block is the module name, a line break, then the latest-version label followed
		// directly by the new version.
		String content1 = updateMessage.getName() + "\n" + Util.getString(R.string.module_latest_version) + appVersion;
		String content2 = Util.getString(R.string.module_update_content) + "\n" + infoSB.toString();

		contentView1.setText(content1);
		contentView2.setText(content2);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			// A missing network is reported before a lost server login; either case closes the
			// screen without sending anything.
			if(!NetworkUtil.isNetworkAvailable(this) || !CloudWindowApp.cloudService.isBackgroundLogin()){
				if(!NetworkUtil.isNetworkAvailable(this)){
					Util.showToast(R.string.tip_network_unavailable);
					finish();
				}else if(!CloudWindowApp.cloudService.isBackgroundLogin()){
					Util.showToast(R.string.tip_server_unconnect);
					finish();
				}
				break;
			}
			if(updateMessage != null){
				Device device = DeviceManager.getInstance().getDevice2(updateMessage.getFrom());
				// A device that DeviceManager returns as null is let through; only a known device
				// that is offline stops the upgrade.
				if(device != null && !device.isOnline()){
					Util.showToast(R.string.device_offline_send_error);
					finish();
					break;
				}
				showUpdateDialog();
			}
			break;
		case R.id.cancle:
			// The time of this deferral is written synchronously with commit before the screen
			// closes.
			preferencesEditor.putLong("moduleCheck", System.currentTimeMillis());
			preferencesEditor.commit();
			finish();
			break;
		default:
			break;
		}
	}

	private void showUpdateDialog() {
		// Dismissing any dialog already open keeps repeated confirm taps from stacking dialogs.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = DialogUtil.createDialog(ModuleView.this, 1);
		dialog.hideTitle();
		dialog.setContent(getString(R.string.dialog_upgrade_warning));
		dialog.show();
		dialog.setPositiveButton("", new CloudDialog.DialogCallback() {

			@Override
			public void perform() {
				// The checks run again here because the dialog can stay open while network, login
				// or device status changes; the screen closes whatever the outcome.
				if(!NetworkUtil.isNetworkAvailable(Global.context) || !CloudWindowApp.cloudService.isBackgroundLogin()){
					if(!NetworkUtil.isNetworkAvailable(Global.context)){
						Util.showToast(R.string.tip_network_unavailable);
					}else if(!CloudWindowApp.cloudService.isBackgroundLogin()){
						Util.showToast(R.string.tip_server_unconnect);
					}
					finish();
					return;
				}
				if(updateMessage != null){
					Device device = DeviceManager.getInstance().getDevice2(updateMessage.getFrom());
					if(device != null && !device.isOnline()){
						Util.showToast(R.string.device_offline_send_error);
					}else{
						MessageDispatcher.getInstance().sendMessage(updateMessage);
					}
				}
				finish();
			}
		});
		dialog.hideNegativeButtonAndSetCenterH();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in both modes; when the later button is hidden, back does nothing and
		// the prompt stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(cancelMode == 1){
				preferencesEditor.putLong("moduleCheck", System.currentTimeMillis());
				preferencesEditor.commit();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
