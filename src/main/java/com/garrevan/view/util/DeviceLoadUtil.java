package com.garrevan.view.util;

import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.HttpHelper;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.base.util.ZipUtil;
import com.garrevan.view.core.DeviceTypeManager;
import com.garrevan.view.domain.DeviceType;
import com.garrevan.view.request.DeviceDownloadRequest;
import com.garrevan.view.request.DeviceMd5Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.json.JSONArray;

/**
 * Fetches and installs device design packages: the cloud's zip "&lt;folder&gt;_&lt;version&gt;.zip" is
 * kept in SOFT_PATH and unpacked into SOFT_PATH/&lt;folder&gt;, where DeviceViewManager reads
 * design.xml and config.xml.
 */
public class DeviceLoadUtil {
	private static final String TAG = "DeviceLoadUtil";

	/**
	 * True when the zip of this version is on the card and unpacked into the folder (at least as
	 * many files as the zip holds); a zip not unpacked yet is unpacked here.
	 */
	public static boolean localCheck(String zipFileName, String folderName, String modelId) {
		File zip = new File(Constant.SOFT_PATH, zipFileName);
		if (!zip.exists()) return false;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zip);
			if (zipFile.size() <= FileUtil.getFileCount(new File(Constant.SOFT_PATH, folderName), true)) {
				return true;
			}
		} catch (IOException e) {
			Log.e(TAG, modelId + ": " + zipFileName + " is no readable zip.");
			return false;
		} finally {
			try {
				if (zipFile != null) zipFile.close();
			} catch (IOException e) {
			}
		}
		return unzip(zip.getPath(), folderName);
	}

	/** Unpacks a zip into SOFT_PATH/folder, replacing the folder only once the zip is unpacked. */
	private static boolean unzip(String zipPath, String folderName) {
		try {
			FileUtil.deleteSdcardFolder("", folderName + "_bak");
			ZipUtil.unZipDeviceRes(zipPath, Constant.SOFT_PATH + File.separator + folderName + "_bak");
			FileUtil.deleteSdcardFolder("", folderName);
			FileUtil.renameFolder("", folderName + "_bak", folderName);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "Unzip of " + zipPath + " failed: " + e.getMessage());
			return false;
		}
	}

	/** True when the device's package is unpacked; else starts its download and gives false. */
	public static boolean isResourceExist(String folderName, DeviceType deviceType) {
		if (FileUtil.sdcardFileExist(folderName, "design.xml") || FileUtil.sdcardFileExist(folderName, "index.html")) {
			return true;
		}
		getDeviceZip(deviceType);
		return false;
	}

	/**
	 * Whether the device's panel can be shown: index.html for an H5 panel, else design.xml. A virtual
	 * device's package is looked for in the assets, where DeviceViewManager reads it.
	 */
	public static boolean checkDeviceRes(Device device, boolean isH5) {
		String file = isH5 ? "index.html" : "design.xml";
		if (!device.isVirtual()) return FileUtil.sdcardFileExist(device.getFolderName(), file);
		try {
			FileUtil.getAssetFile(device.getId(), file).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Fetches the device's package again. */
	public static void reloadDeviceRes(Device device) {
		DeviceTypeManager.getInstance().addDeviceType(device);
		DeviceType type = DeviceTypeManager.getInstance().getDeviceType(device.getModelId());
		if (type != null) {
			type.clearStatus();
			getDeviceZip(type);
		}
	}

	/** Downloads one type's package, unless it is loading already. */
	public static void getDeviceZip(DeviceType deviceType) {
		if (deviceType == null || deviceType.getStatus() == DeviceType.Status.Loading) return;
		deviceType.setStatus(DeviceType.Status.Loading);
		HttpHelper.send(new DeviceDownloadRequest(deviceType));
	}

	/** Asks the cloud for the packages' MD5s; compareMd5 then fetches those that changed. */
	public static void getDevicesZip(List<DeviceType> deviceTypes) {
		ArrayList<DeviceType> list = new ArrayList<DeviceType>();
		for (DeviceType type : deviceTypes) {
			if (type != null && type.getStatus() != DeviceType.Status.Loading && !list.contains(type)) list.add(type);
		}
		if (!list.isEmpty()) HttpHelper.send(new DeviceMd5Request(list));
	}

	/**
	 * models holds the MD5 of each type's package, in the same order. A type whose zip on the card has
	 * another MD5 is downloaded; the others are checked against their unpacked folder.
	 */
	public static void compareMd5(ArrayList<DeviceType> deviceTypes, JSONArray models) {
		for (int i = 0; i < deviceTypes.size(); i++) {
			DeviceType type = deviceTypes.get(i);
			String md5 = models.optString(i, null);
			String local = Util.md5(new File(Constant.SOFT_PATH, type.getZipFileName()));
			if (local == null || md5 == null || !local.equalsIgnoreCase(md5)) {
				getDeviceZip(type);
			} else if (localCheck(type.getZipFileName(), type.getFolder(), type.getModelId())) {
				type.localCheck();
			} else {
				getDeviceZip(type);
			}
		}
	}

	/** Unpacks a downloaded package (in SOFT_PATH) into the type's folder. */
	public static void unZipConfig(DeviceType deviceType, String fileName) {
		boolean ok = unzip(Constant.SOFT_PATH + File.separator + fileName, deviceType.getFolder());
		loadFinished(deviceType, ok);
	}

	/** Ends a load: a failed one keeps an older package in use if one is unpacked. */
	public static void loadFinished(DeviceType deviceType, boolean success) {
		deviceType.setPercent(100);
		if (success || FileUtil.sdcardFileExist(deviceType.getFolder(), "design.xml")
				|| FileUtil.sdcardFileExist(deviceType.getFolder(), "index.html")) {
			deviceType.setStatus(DeviceType.Status.Normal);
		} else {
			deviceType.setStatus(DeviceType.Status.None);
		}
	}
}
