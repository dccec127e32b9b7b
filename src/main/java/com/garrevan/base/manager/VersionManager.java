package com.garrevan.base.manager;

import com.garrevan.base.domain.DeviceVersion;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备版本管理: the latest version report of each device, from its "device" and "module" parts.
 */
public class VersionManager {

	private static VersionManager instance;
	private final Map<String, DeviceVersion> versions = new HashMap<String, DeviceVersion>();

	public static synchronized VersionManager instance() {
		if (instance == null) {
			instance = new VersionManager();
		}
		return instance;
	}

	public synchronized void addVersion(String did, JSONObject json) {
		DeviceVersion version = new DeviceVersion();
		JSONObject device = json.optJSONObject("device");
		if (device != null) {
			DeviceVersion.DevVer ver = new DeviceVersion.DevVer();
			ver.setVer(device.optString("ver"));
			ver.setNewVer(device.optString("newVer"));
			ver.setInfo(device.optString("info"));
			ver.setCancel(device.optInt("cancel"));
			ver.setTs(device.optString("ts"));
			version.setDeviceVer(ver);
		}
		JSONObject module = json.optJSONObject("module");
		if (module != null) {
			DeviceVersion.ModVer ver = new DeviceVersion.ModVer();
			ver.setVer(module.optString("ver"));
			ver.setNewVer(module.optString("newVer"));
			ver.setInfo(module.optString("info"));
			ver.setCancel(module.optInt("cancel"));
			version.setModuleVer(ver);
		}
		versions.put(did, version);
	}

	public synchronized DeviceVersion getVersion(String did) {
		return versions.get(did);
	}
}
