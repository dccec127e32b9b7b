/*
 * Processes a gateway report that lists its sub-devices in "devs". Each entry whose model is a
 * known device type is saved as a LAN-online child of the reporting gateway (from). An entry with
 * an unknown model starts a device-list request instead. The types of newly saved sub-devices are
 * collected, and their resources are fetched once at the end.
 */
package com.garrevan.lib.message.bind;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Log;
import com.garrevan.lib.message.DeviceMessage;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.view.core.DeviceTypeManager;
import com.garrevan.view.domain.DeviceType;
import com.garrevan.view.util.DeviceLoadUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 网关中的子设备上报消息 */
public class GatewaySubDeviceAddMessage extends DeviceMessage {
	private final String simpleName = GatewaySubDeviceAddMessage.class.getSimpleName();
    
	@Override
	public boolean handle(JSONObject json) throws JSONException {
		if (json.has("devs")) {
			JSONArray devs = json.getJSONArray("devs");
			List<DeviceType> newAddedSubDevTypes = new ArrayList<DeviceType>();
			for (int i = 0; i < devs.length(); i++) {
				JSONObject object = devs.getJSONObject(i);
				String subDeviceId = object.optString("sid");
				String model = object.optString("model");
				String name = object.optString("name");
				// The model lookup decides the branch: a known type means save the sub-device,
				// null means an unrecorded type.
				DeviceType dt = DeviceTypeManager.getInstance().getType(model);
				if (dt != null) {
					Device sub = new Device();
    				sub.setPid(from);
    				sub.setId(subDeviceId);
					sub.setLanOnline(true);
					sub.setName(name);
					
					// The type is collected only when saveDevice reports a change. Message 2007 is
					// posted either way.
					if (DeviceManager.getInstance().saveDevice(sub)) {
						newAddedSubDevTypes.add(dt);
					}
					BaseHandler.sendMsg(2007);
				} else {					// 新的未记录的类型
					Log.e(simpleName, "发现新设备，但是该设备在APP端可能不能正常显示");
					BaseHandler.sendMsg(3014);
					// This runs once per unknown entry, so one report can start several list
					// requests.
					ServiceRequests.startDeviceListRequest();
				}
			}
			// Resources are fetched in one batch for the whole report, and skipped when nothing
			// new was saved.
			if (!newAddedSubDevTypes.isEmpty()) {
				DeviceLoadUtil.getDevicesZip(newAddedSubDevTypes);
			}
		} else {
			// A report without "devs" is rejected.
			Log.e(simpleName, "网关子设备添加消息错误");
			return false;
		}
		return true;
	}
}
