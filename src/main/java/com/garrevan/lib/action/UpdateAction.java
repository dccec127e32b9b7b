/*
 * Resolves the action's value and writes it under the dvid key into the real device's status and
 * into the container's DvidInfo.
 */
package com.garrevan.lib.action;

import android.content.Context;

import com.garrevan.lib.domain.Device;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.Log;
import com.garrevan.lib.util.Util;

public class UpdateAction extends BaseAction {
	
	private static final String TAG = UpdateAction.class.getSimpleName();
	
	private String dvid;

	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		boolean result;
		// Both dvid and value are required; if either is missing, the method only logs and returns
		// false.
		if (dvid == null || super.value == null) {
			Log.e(TAG, "dvid[" + dvid +"] or value is empty, can not update");
			result = false;
		} else {
			String tmp = getRealValue(container, super.value, "0", "round", args);
			Device device = DeviceManager.instance().getDevice(container.getRealDeviceId());
			// A missing device or DvidInfo is skipped, and the result is still true.
			if (device != null) {
				device.updateStatus(dvid, tmp);
			}
			DvidInfo info = Util.getDvid(container, dvid);
			if (info != null) {
				info.setValue(tmp);
			}
			result = true;
		}
		return result;
	}

}
