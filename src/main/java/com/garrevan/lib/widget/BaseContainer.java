/*
 * An activity base that calls exit() when it receives a message with code 1021, or when offline()
 * finds a known device that is offline both directly and on the LAN.
 */
package com.garrevan.lib.widget;

import android.os.Message;

import com.garrevan.lib.domain.Device;
import com.garrevan.lib.view.BaseActivity;

public class BaseContainer extends BaseActivity {
	protected Device device = null;

	protected void handleMsg(Message msg) {
		if (msg.what == 1021) {
			exit();
		}
	}

	/**
	 * 检测是否已离线.
	 */
	protected void offline() {
		if (device != null && !device.isOnline() && !device.isLanOnline()) {
			exit();
		}
	}
}
