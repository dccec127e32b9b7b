package com.garrevan.view.core;

import com.garrevan.base.domain.Device;
import com.garrevan.view.domain.DeviceType;
import com.garrevan.view.util.DeviceLoadUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device types whose design packages the user's devices need, by model id, with the state of
 * each package (DeviceType.Status).
 */
public class DeviceTypeManager {
	private static DeviceTypeManager instance;
	private final Map<String, DeviceType> types = new LinkedHashMap<String, DeviceType>();

	public static synchronized DeviceTypeManager getInstance() {
		if (instance == null) {
			instance = new DeviceTypeManager();
		}
		return instance;
	}

	public synchronized DeviceType getDeviceType(String modelId) {
		return modelId == null ? null : types.get(modelId);
	}

	/** The type of a device's model id, as getDeviceType. */
	public DeviceType getDevice(String modelId) {
		return getDeviceType(modelId);
	}

	/** The type a gateway reports for a sub device's model, as getDeviceType. */
	public DeviceType getType(String model) {
		return getDeviceType(model);
	}

	/** The types known now, in the order they came (I18nManager loads their strings). */
	public synchronized List<DeviceType> getDeviceTypeList() {
		return new ArrayList<DeviceType>(types.values());
	}

	public synchronized void addDeviceType(DeviceType deviceType) {
		types.put(deviceType.getModelId(), deviceType);
	}

	/** Registers the type of a device not known yet, its package still to fetch; false when known. */
	public synchronized boolean addDeviceType(Device device) {
		if (device.getModelId() == null || types.containsKey(device.getModelId())) {
			return false;
		}
		types.put(device.getModelId(), new DeviceType(device.getModelId(), device.getResVer(),
				device.getFolderName(), DeviceType.Status.None, false));
		return true;
	}

	/**
	 * Registers or updates the type of a device. True when its package has to be loaded: a new type
	 * with no package of its version on the card, or a known type of another version.
	 */
	public synchronized boolean loadDeviceType(Device device) {
		DeviceType type = types.get(device.getModelId());
		if (type == null) {
			boolean local = DeviceLoadUtil.localCheck(device.getZipFileName(), device.getFolderName(), device.getModelId());
			types.put(device.getModelId(), new DeviceType(device.getModelId(), device.getResVer(), device.getFolderName(),
					local ? DeviceType.Status.Normal : DeviceType.Status.None, local));
			return !local;
		}
		if (device.getResVer() != null && !device.getResVer().equals(type.getVersion())) {
			type.setVersion(device.getResVer());
			type.clearStatus();
			return true;
		}
		return false;
	}

	/** Checks each type that is not loading against its package on the card again. */
	public synchronized void refresh() {
		for (DeviceType type : types.values()) {
			if (type.getStatus() == DeviceType.Status.Loading) continue;
			if (DeviceLoadUtil.localCheck(type.getZipFileName(), type.getFolder(), type.getModelId())) {
				type.localCheck();
			} else {
				type.clearStatus();
			}
		}
	}

	public synchronized void clear() {
		types.clear();
	}
}
