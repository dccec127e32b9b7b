/*
 * Renames a device with PUT /device/{deviceId}. On success it copies the new name into the
 * in-memory device, the current user's database row and the view. Message 2011 carries the updated
 * device, or null when DeviceManager has none for the id. Failure and timeout both send 2012.
 */
package com.garrevan.lib.request.device;

import android.content.ContentValues;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.domain.Device;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Util;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.UserSession;
import com.garrevan.view.util.ActionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PUT
 */
public class RenameDeviceRequest extends BaseRequest {

	private String deviceId;
	private String name;
	private String sid;
	
	public RenameDeviceRequest(String deviceId, String name) {
		this.deviceId = deviceId;
		this.name = name;
		this.method = "PUT";
		this.url = "/device/" + deviceId;
	}
	
	@Override
	public String getContent() {
		return Util.getJsonString(new String[] {"name", "sid"}, new Object[] {this.name, this.sid});
	}

	@Override
	protected void onSuccess(JSONObject response) throws JSONException {
		Device device = null;
		// A non-null sid takes precedence over deviceId when looking up the device to update. When
		// no device is found, only the message is sent.
		if (sid != null) {
			device = DeviceManager.getInstance().getDevice2(sid);
		} else {
			device = DeviceManager.getInstance().getDevice2(deviceId);
		}
		if (device != null) {
			device.setName(name);
			ContentValues cv = new ContentValues();
			cv.put("NAME", name);
			DBUtil.instance().updateDevice(device.getId(), cv, UserSession.currentUser.getUid());
			ActionUtil.updateDeviceName(device.getId(), name);
		}
		BaseHandler.sendMsg(2011, device);
	}
	
	@Override
	protected void onFail() {
		BaseHandler.sendMsg(2012, error);
	}

	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(2012, error);
	}
}
