/*
 * Fetches the device and group lists and loads them into DeviceManager, GroupManager and the local
 * database. onSuccess parses "devs", including gateway sub-devices, and "group" independently,
 * then sends 2003. A response with neither key, a failure, or a first timeout reloads local
 * devices if the in-memory list is empty and sends 2040 or 2008. Every path that returns normally
 * clears ServiceRequests.requestPending.
 */
package com.garrevan.lib.request.device;

import android.os.Build;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Group;
import com.garrevan.base.manager.GroupManager;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.IRDeviceGlobal;
import com.garrevan.base.util.Log;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.ble.beacon.Beacon;
import com.garrevan.lib.ble.scan.BeaconList;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.service.UserSession;
import com.garrevan.lib.util.UserKickHelper;
import com.garrevan.lib.util.DeviceHelper;
import com.garrevan.view.core.DeviceTypeManager;
import com.garrevan.view.domain.DeviceType;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.DeviceLoadUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设备列表
 */
public class DeviceListRequest extends BaseRequest {
	
	public DeviceListRequest() {
		method = "GET";
		url = "/devices";
	}
	
	@Override
	public void onSuccess(JSONObject json) throws JSONException{
		// A response missing both keys is treated as malformed. Cached devices are restored if
		// needed, 2040 is sent with no payload, and parsing stops.
		if (!json.has("devs") && !json.has("group")) {
			Log.e(TAG, "查询设备列表返回数据格式有误.");
			clearDeviceCache();
			BaseHandler.sendMsg(2040);
			ServiceRequests.requestPending = false;
			return;
		}
		
		if (json.has("devs")) {
			List<Device> devices = new ArrayList<Device>();
			JSONArray devs = json.getJSONArray("devs");
			List<DeviceType> types = new ArrayList<DeviceType>();
			for (int i = 0; i < devs.length(); i++) {
				JSONObject dev = (JSONObject) devs.get(i);
				// Entries that lack did, name, online or model are logged and skipped. Other
				// fields use optString or optInt, so they become "" or 0 when absent.
				if (dev.has("did") && dev.has("name") && dev.has("online") && dev.has("model")) {
					Device device = new Device();
					device.setName(dev.optString("name"));
					device.setModelId(dev.optString("modelId"));
					device.setFirm(dev.optString("firm"));
					device.setProduct(dev.optString("product"));
					device.setModel(dev.optString("model"));
					String did = dev.getString("did");
					// Devices that match isFda50693Device get a lower-cased id, such as "AB"
					// becoming "ab", and are always marked online. Their find time comes from the
					// beacon with that proximity UUID, or 0 if there is none. All other devices
					// use the server's online flag, where only 1 means online.
					if (DeviceHelper.isFda50693Device(did)) {
						device.setId(did.toLowerCase());
						Beacon beacon = BeaconList.getInstance().findByProximityUuid(device.getId());
						if (beacon != null) {
							device.setFindTime(beacon.getFindTime());
						} else {
							device.setFindTime(0L);
						}
						device.setOnline(true);
					} else {
						device.setId(did);
						device.setOnline(dev.optInt("online") == 1);
					}
					device.setResVer(dev.optString("resVer"));
					device.setMac(dev.optString("mac"));
					device.setOrder(dev.optInt("order"));
					device.setBindTime(dev.optString("bindTime"));
					// The offset runs from 0 to 99, because (int)(Math.random() * 100) truncates a
					// value below 100.
					device.setMsgId(Global.nid() + (int)(Math.random() * 100));
					if (dev.has("gateway")) {
						device.setPid("1");
					} else {
						device.setPid("0");
					}

					device.setLanPin(dev.optString("lanPin"));
					// The device type is queued for module download only when saveDevice returns
					// true. The device is added to the sync list either way.
					if (DeviceManager.getInstance().saveDevice(device)) {
						types.add(DeviceTypeManager.getInstance().getDeviceType(device.getModelId()));
					}
					devices.add(device);
					if (dev.has("gateway") && dev.has("devs")) {
						// resolve sub devices
						JSONArray subDevices = dev.getJSONArray("devs");
						for (int k = 0; k < subDevices.length(); k++) {
							Device subDevice = new Device();
							JSONObject subDev = (JSONObject) subDevices.get(k);
							// Sub-devices need sid instead of did. Their online flag is read with
							// getInt, so a non-numeric value throws JSONException out of
							// onSuccess.
							if (subDev.has("sid") && subDev.has("name") && subDev.has("online") && subDev.has("model")) {
								subDevice.setId(subDev.optString("sid"));
								subDevice.setName(subDev.optString("name"));
								subDevice.setModelId(subDev.optString("modelId"));
								subDevice.setFirm(subDev.optString("firm"));
								subDevice.setProduct(subDev.optString("product"));
								subDevice.setModel(subDev.optString("model"));
								subDevice.setOnline(subDev.getInt("online") == 1);
								subDevice.setResVer(subDev.optString("resVer"));
								subDevice.setMac(subDev.optString("mac"));
								// Order and pid come from the parent gateway entry; pid is the
								// gateway's did.
								subDevice.setOrder(dev.optInt("order"));
								subDevice.setMsgId(Global.nid() + (int)(Math.random() * 100));
								subDevice.setPid(dev.optString("did"));
								if (DeviceManager.getInstance().saveDevice(subDevice)) {
									types.add(DeviceTypeManager.getInstance().getDeviceType(subDevice.getModelId()));
								}
								
								devices.add(subDevice);
							} else {
								Log.e(TAG, "网关中的设备列表中有错误的数据格式.");
							}
						}						
					}
				} else {
					Log.e(TAG, "设备列表返回结果中有错误的数据格式.");
				}
			}

			// 将设备列表更新到DeviceManager中
			DeviceManager.getInstance().syncDevices(devices);
			DeviceManager.getInstance().sortDevices();
			DeviceManager.getInstance().notifyListeners();

			if (UserKickHelper.pushEnabled) {
				ServiceRequests.requestTools();
			}
			
			// The flag is cleared before the refresh loop. Each device now held by DeviceManager
			// is refreshed, and IR libraries are loaded for the parsed list. On HTC or Motorola
			// phones, with the brand compared case-insensitively, online devices are also
			// reconnected.
			if (UserKickHelper.offlineMode) {
				// 用户数据同步
				UserKickHelper.offlineMode = false;
				for (Device device : DeviceManager.getInstance().getDevices()) {
					CloudWindowApp.cloudService.refreshDevice(device);
				}
				IRDeviceGlobal.loadDeviceIRLibrary(devices); // 下载红外库
				String phoneBrand = Build.BRAND;
				if (phoneBrand != null && (phoneBrand.equalsIgnoreCase("htc") || phoneBrand.equalsIgnoreCase("motorola"))) {
					Log.i(TAG, "query all device status");
					DeviceManager.getInstance().reconnectOnlineDevices();
				}
			}

			if (!types.isEmpty()) {
				// 下载设备模块压缩包
				DeviceLoadUtil.getDevicesZip(types);
			}
		}
		
		if (json.has("group")) {
			ArrayList<Group> groupList = new ArrayList<Group>();
			JSONArray groups = json.getJSONArray("group");
			for (int i = 0; i < groups.length(); i++) {
				JSONObject group = groups.getJSONObject(i);
				Group gp = new Group();
				gp.setGroupId(group.optInt("id"));
				gp.setName(group.optString("name"));
				if (group.has("dids")) {
					HashSet<String> dids = new HashSet<String>();
					JSONArray didArray = group.getJSONArray("dids");
					for (int j = 0; j < didArray.length(); j++) {
						dids.add(didArray.getString(j));
					}
					gp.setDids(dids);
				}
				// Each group's did set is written at once. The full list then replaces the stored
				// groups and GroupManager's list. A null UserSession.currentUser throws here.
				DBUtil.instance().insertMapSetData(gp.getGroupId(), gp.getDids(), UserSession.currentUser.getUid());
				groupList.add(gp);
			}
			DBUtil.instance().updateAllGroup(groupList, UserSession.currentUser.getUid());
			GroupManager.instance().updateGroupList(groupList);
		}
		BaseHandler.sendMsg(2003);
		ServiceRequests.requestPending = false;
	}

	
	@Override
	public void onFail() {
		Log.e(TAG, "获取设备列表失败." + error);
		clearDeviceCache();
		BaseHandler.sendMsg(2040, error);
		ServiceRequests.requestPending = false;
	}
	
	@Override
	protected void onTimeout() {
		// Only a timeout with sendCount of 1 or less closes the dialog, restores cached devices
		// and sends 2008. requestPending is cleared in every case.
		if (sendCount <= 1) {
			ActionUtil.closeDialog();
			clearDeviceCache();
			BaseHandler.sendMsg(2008, error);
		}
		ServiceRequests.requestPending = false;
	}
	
	/**
	 * Local devices are loaded only when the in-memory list is empty, so an existing list survives
	 * a failed refresh.
	 */
	private void clearDeviceCache() {
		if (DeviceManager.getInstance().isDeviceListEmpty()) {
			DeviceManager.getInstance().loadLocalDevices();
		}
	}
	
}
