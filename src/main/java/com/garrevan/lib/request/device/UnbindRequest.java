/*
 * Unbinds a device in one of four ways, and UnbindType picks both the path id and the body. On
 * success, every type except HOST_UNBIND_CLIENT removes the device from the caches, DeviceManager
 * and GroupManager and sends 3003. HOST_UNBIND_CLIENT only sends 3030. Failure and timeout follow
 * the same split with 3004 and 3031.
 */
package com.garrevan.lib.request.device;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.manager.GroupManager;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.IRDeviceGlobal;
import com.garrevan.base.util.Util;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.view.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindRequest extends BaseRequest {
	
	public enum UnbindType {
		HOST_UNBIND,
		HOST_UNBIND_CLIENT,
		UNBIND,
		GATE_WAY_UNBIND
	}
	
	private String deviceId = null;
	private UnbindType unbindType = UnbindType.UNBIND;
	private String value;
	
	/**
	 * @param value url/host/usr
	 */
	public UnbindRequest(String deviceId, UnbindType unbindType, String value) {
		this.deviceId = deviceId;
		this.unbindType = unbindType;
		this.value = value;
		this.method = "POST";
		// For example, GATE_WAY_UNBIND with deviceId "s1" and value "g1" posts to /unbind/g1 with
		// the body {"sid":"s1"}. All other types use /unbind/{deviceId}.
		this.url = "/unbind/" + (unbindType == UnbindType.GATE_WAY_UNBIND ? value : deviceId);
	}
	
	@Override
	public String getContent() {
		// HOST_UNBIND sends value under "host", and HOST_UNBIND_CLIENT sends it under "usr". Plain
		// UNBIND matches no case and returns a null body.
		switch (unbindType) {
		case HOST_UNBIND:
			return Util.getJsonString(new String[] {"host"}, new Object[] {value});
		case HOST_UNBIND_CLIENT:
			return Util.getJsonString(new String[] {"usr"}, new Object[] {value});
		case GATE_WAY_UNBIND:
			return Util.getJsonString(new String[] {"sid"}, new Object[] {deviceId});
		}
		return null;
	}

	@Override
	protected void onSuccess(JSONObject response) throws JSONException {
		if (unbindType != UnbindType.HOST_UNBIND_CLIENT) {
			// For a device of the 16A socket type, its infrared code-list caches (plain and "EN"),
			// its rid map entry and its ir_rcid cache are also dropped.
			if (ViewUtil.is16ASocketType(DeviceManager.getInstance().getDevice2(deviceId))) {
				CacheManager.remove("infraredCodeList_" + deviceId);
				CacheManager.remove("infraredCodeList_" + deviceId + "EN");
				IRDeviceGlobal.sDeviceRidMap.remove(deviceId);
				CacheManager.remove("ir_rcid_" + deviceId);
			}
			DataUtil.deleteDeviceMsgById(deviceId);
			CacheManager.remove(deviceId);
			DeviceManager.getInstance().removeDevice(deviceId);
			GroupManager.instance().removeDevice(deviceId);
			BaseHandler.sendMsg(3003, deviceId);
		}else {
			BaseHandler.sendMsg(3030, deviceId);
		}
	}

	@Override
	protected void onFail() {
		if (unbindType != UnbindType.HOST_UNBIND_CLIENT) {
			BaseHandler.sendMsg(3004, error);
		}else {
			BaseHandler.sendMsg(3031, error);
		}
	}
	
	@Override
	protected void onTimeout() {
		if (unbindType != UnbindType.HOST_UNBIND_CLIENT) {
			BaseHandler.sendMsg(3004, error);
		}else {
			BaseHandler.sendMsg(3031, error);
		}
	}
}
