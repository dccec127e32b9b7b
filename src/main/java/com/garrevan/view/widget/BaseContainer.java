/*
 * Forwards root-activity messages to an overridable hook, and closes the screen once the bound
 * device is offline everywhere.
 */
package com.garrevan.view.widget;

import android.os.Message;

import com.garrevan.base.core.RootActivity;
import com.garrevan.base.domain.Device;

public class BaseContainer extends RootActivity {
	protected Device device = null;
	
	@Override
	protected void handleRootMsg(Message msg) {
		handleMsg(msg);
	}
	
	protected void handleMsg(Message msg) {
		
	}
	
	protected void offline() {
		// Exits only if a device is set and both online checks fail; with no device, nothing
		// happens.
		if(device != null && !device.isOnline() && !device.isLanOnline()) {
			exit();
		}
	}
}
