/*
 * Keeps the single in-memory list of the current user's devices and mirrors it to the local
 * database through DBUtil, keyed by the signed-in user's uid. A second list holds pending devices,
 * which getDevice2 also searches when the main list has no match. Changes to the main list are
 * made while holding that list's monitor, and notifyListeners is called, often several times per
 * operation, so registered listeners can redraw. Connection state arrives through setDeviceOnline
 * and setDeviceOffline, which post BaseHandler codes 2005 or 2006 and can ask MessageDispatcher
 * for a fresh status. saveDevice, removeDevice and syncDevices reconcile server data with both the
 * list and the database.
 */
package com.garrevan.lib.service;

import android.content.ContentValues;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.IRDeviceGlobal;
import com.garrevan.base.util.Log;
import com.garrevan.lib.category.Category;
import com.garrevan.lib.util.DeviceHelper;
import com.garrevan.lib.util.UserKickHelper;
import com.garrevan.view.core.DeviceTypeManager;
import com.garrevan.view.core.DeviceViewManager;
import com.garrevan.view.domain.DeviceType;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.DeviceLoadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述 设备管理类，管理当前账号下的所有设备
 */
public class DeviceManager {
	
	private static final String TAG = "b";
	
	/**
	 * Callbacks are run synchronously by notifyListeners, in registration order, on whatever
	 * thread changed the list.
	 */
	private List<DeviceChangeListener> listeners = new ArrayList<>();
	/**
	 * The main device list; its own monitor is the lock used by the methods below, and getDevices
	 * hands out copies of it.
	 */
	private ArrayList<Device> devices = new ArrayList<>();
	/**
	 * Devices kept outside the main list; getDevice2 falls back to it, and flushPendingDevices
	 * removes their view containers before emptying it.
	 */
	private ArrayList<Device> pendingDevices = new ArrayList<>();
	
	/**
	 * Holder idiom: the instance is built when this nested class is first initialised, on the
	 * first getInstance call, and JVM class initialisation runs that only once.
	 */
	private static class DeviceManagerHolder {
        private static DeviceManager instance = new DeviceManager();
    }
    private DeviceManager() {
    }
    public static DeviceManager getInstance() {
        return DeviceManagerHolder.instance;
    }
	
	/**
	 * Rebuilds the list from database rows for the current uid: each row is copied, enriched from
	 * the product catalog and kept only if its device type is known or its local resources pass
	 * the check. Listeners are notified after the clear and after every row, including rows that
	 * end up skipped.
	 */
	public void loadLocalDevices() {
		
		Log.i(TAG, "初始化本地设备列表");

		DBUtil.instance().getLocalGroupList(UserSession.currentUser.getUid());
		
		List<Device> tmpList = DBUtil.instance().getDevice(UserSession.currentUser.getUid());
		
		synchronized(devices) {
			devices.clear();
			notifyListeners();
			
			for (Device d: tmpList) {
				
				// Only the fields copied in copyDevice carry over, so connection flags and status
				// start at the defaults of a new Device.
				Device local = copyDevice(d);
				
				// These ids are marked online at once and given a local "post" status with the
				// same shape sendDeviceStatusPost builds for them, so no status query is needed.
				if (DeviceHelper.isFda50693Device(local.getId())) {
					local.setOnline(true);
					JSONObject json = new JSONObject();
					JSONObject status = new JSONObject();
					try {
						status.put("101", 0);
						status.put("102", -1);
						json.put("as", status);
						json.put("from", local.getId());
						json.put("cmd", "post");
						local.setStatus(json);
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// A catalog entry for the model id overrides three display fields: subtitle
				// becomes firm, remark becomes product and url becomes model.
				Category category = ProductCatalog.getInstance().getNodeById(local.getModelId());
				if(category != null) {
					local.setFirm(category.getSubtitle());
					local.setProduct(category.getRemark());
					local.setModel(category.getUrl());
				}
				// With no registered type, the device is kept only when localCheck accepts its zip
				// and folder; the new type is then registered, so a later row with the same model
				// id takes the else branch and is kept without checking.
				if (DeviceTypeManager.getInstance().getDeviceType(local.getModelId()) == null) {
					if (DeviceLoadUtil.localCheck(local.getZipFileName(), local.getFolderName(), local.getModelId())) {
						devices.add(local);
						DeviceType tmpDeviceType = new DeviceType(local.getModelId(), local.getResVer(), local.getFolderName(), DeviceType.Status.Normal, false);		
						tmpDeviceType.setFolder(local.getFolderName());
						DeviceTypeManager.getInstance().addDeviceType(tmpDeviceType);
					}
				}
				else {
					devices.add(local);
				}
				
				notifyListeners();
			}
				
		}
		
		// Runs after the lock is released and is given the live list, not a copy.
		IRDeviceGlobal.loadDeviceIRLibrary(devices);
	}
	
	/**
	 * 复制一份设备数据，复制必要的字段信息
	 * @param device 需要复制的设备
	 * @return 复制后的新设备
	 */
	private Device copyDevice (Device device) {
		// Fields not set here, such as online flags, status and OTA status, keep whatever new
		// Device() gives them.
		Device local = new Device();
		local.setId(device.getId());
		local.setName(device.getName());
		local.setFirm(device.getFirm());
		local.setProduct(device.getProduct());
		local.setModel(device.getModel());
		local.setModelId(device.getModelId());
		local.setFirstShow(device.isFirstShow());
		local.setDefault(device.isDefault());
		local.setPid(device.getPid());
		local.setResVer(device.getResVer());
		local.setMac(device.getMac());
		local.setOrder(device.getOrder());
		local.setLanPin(device.getLanPin());
		
		return local;
	}

	/**
	 * 设置所有设备为外网离线状态
	 */
	public void setAllOffline() {
		// setDeviceOffline takes the same monitor again, which Java's reentrant locks allow; it
		// changes flags but not the list's structure, so this iteration can continue.
		Device device;
		synchronized(devices) {
			Iterator<Device> iterator = devices.iterator();
			while (iterator.hasNext()) {
				device = (Device) iterator.next();
				setDeviceOffline(device.getId(), true);
			}
		}

		// Called with null after the whole list is marked WAN-offline.
		UserKickHelper.refreshLanOnlineState(null);
	}

	/**
	 * 设置设备为离线状态
	 * @param id 设备ID
	 * @param wan 是否为外网状态
	 */
	public void setDeviceOffline(String id, boolean wan) {
		// These ids are never marked offline, matching the forced online state given them in
		// loadLocalDevices.
		if (DeviceHelper.isFda50693Device(id)) {
			return;
		}

		Device device = getDevice2(id);
		if (device == null) {
			return;
		}

		// wan true clears only the WAN flag and false only the LAN flag; 2006 is posted only when
		// the flag actually flips.
		if (wan) {
			if (device.isOnline()) {
				device.setOnline(false);
				BaseHandler.sendMsg(2006, id);

				Log.i(TAG, "Device [" + id + "] 在外网下线");

                JSONArray flashStatus = device.getOtaStatus();
                if (flashStatus != null) {
                    try {
                        Log.i(TAG, "set Device otaStatus status TYPE_NOT_IN_UPGRADE");
                        // JSONArray.put with an index replaces that slot, here slot 1 set to 0,
                        // padding with nulls if the array is shorter.
                        flashStatus.put(1, 0);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
			}
		} else {
			if (device.isLanOnline()) {
				device.setLanOnline(false);
				BaseHandler.sendMsg(2006, id);
                ActionUtil.deviceLanChange(id,false);
				Log.i(TAG, "Device [" + id + "] 在局域网下线");
			}
		}

		// A device whose pid is "1" acts as a parent: each device whose pid equals its id loses
		// whichever flags the parent has now lost. Example: parent WAN-offline but LAN-online, so
		// its children lose only the WAN flag, and each is re-announced with 2006.
		if (device.getPid().equals("1")) {
			
			synchronized(devices) {
				Device item;
				Iterator<Device> iterator = devices.iterator();
				while (iterator.hasNext()) {
					item = (Device) iterator.next();

					if (item.getPid().equals(id)) {
						if (!device.isOnline()) {
							item.setOnline(false);
						}
						if (!device.isLanOnline()) {
							item.setLanOnline(false);
						}
						BaseHandler.sendMsg(2006, item.getId());
                        ActionUtil.deviceOnlineChange(item);
						notifyListeners();
					}
				}
			}
		}

		// View containers are refreshed only once both WAN and LAN flags are false.
		if (!device.isOnline() && !device.isLanOnline()) {
			DeviceViewManager.refreshContainers(device);
		}

        // Runs on every call that finds the device, even when no flag changed.
        ActionUtil.deviceOnlineChange(device);
	}

	/**
	 * 设置设备为在线状态
	 * @param id 设备ID
	 * @param wan 是否为外网状态
	 */
	public void setDeviceOnline(String id, boolean wan) {
		// Mirror of setDeviceOffline without the child cascade: when the chosen flag flips on,
		// 2005 is posted and a status query sent. The last two calls run even when nothing
		// changed.
		Device d = getDevice2(id);

		if (d == null) return;

		if (wan) {
			if (!d.isOnline()) {
				d.setOnline(true);
                BaseHandler.sendMsg(2005, id);
				MessageDispatcher.getInstance().sendDeviceStatusPost(d.getId());
				Log.i(TAG, "Device [" + id + "] 在外网上线", true);
			}
		} else {
			if (!d.isLanOnline()) {
				d.setLanOnline(true);

				BaseHandler.sendMsg(2005, id);
				MessageDispatcher.getInstance().sendDeviceStatusPost(d.getId());
                ActionUtil.deviceLanChange(id,true);
				Log.i(TAG, "Device [" + id + "] 在局域网上线", true);
			}
		}

        ActionUtil.deviceOnlineChange(d);

        UserKickHelper.refreshLanOnlineState(d.getId());
	}

	/**
	 * 用于保存设备列表中的单个设备，判断列表中是否有该设备，如果有哪些需要更新
	 * @param device 设备
	 * @return 设备类型管理器对该设备的处理结果
	 */
	public boolean saveDevice(Device device) {
		// Merges a server copy into the list; returns what DeviceTypeManager.loadDeviceType
		// reports for the incoming device.
		boolean needReload = false;
		Device update = null;
		
		synchronized(devices) {
			update = getDevice2(device.getId());
			if (update != null) {
				ContentValues values = new ContentValues();
				values.put("NEW", "0");
				// An existing row always gets NEW set to "0"; name, version, order and MAC are
				// rewritten only if one differs. MAC is compared both ways, so null against "A"
				// counts as a change while null against null does not.
				if (update.getName().equals(device.getName()) && update.getResVer().equals(device.getResVer()) 
						&& update.getOrder() == device.getOrder() 
						&& (device.getMac() == null || device.getMac().equals(update.getMac())) 
						&& (update.getMac() == null || update.getMac().equals(device.getMac()))) {

					DBUtil.instance().updateDevice(update.getId(), values, UserSession.currentUser.getUid());

				} else {

					values.put("NAME", device.getName());
					values.put("VERSION", device.getResVer());
					values.put("ORDERNO", device.getOrder());
					values.put("MAC", device.getMac());
					DBUtil.instance().updateDevice(update.getId(), values, UserSession.currentUser.getUid());

					if (!update.getName().equals(device.getName())) {
						update.setNameChanged(true);
					}
				}

				// The stored object is updated in place whichever branch ran, and firstShow is
				// cleared.
				update.setName(device.getName());
				update.setLanPin(device.getLanPin());
				update.setResVer(device.getResVer());
				update.setMac(device.getMac());
				update.setPid(device.getPid());
				update.setOrder(device.getOrder());
				update.setFirstShow(false);

			} else {
				// A new device is stored as the given object itself, not a copy, before its
				// database row is added.
				devices.add(device);
				notifyListeners();

				DBUtil.instance().addDevice(device, UserSession.currentUser.getUid());
			}
			
			// A new online device gets only a status query; an existing one goes through
			// setDeviceOnline or setDeviceOffline on the WAN side, while a new offline device
			// triggers neither.
			if (device.isOnline()) {
				if (update == null) {
					MessageDispatcher.getInstance().sendDeviceStatusPost(device.getId());
				} else {
					setDeviceOnline(device.getId(), true);
				}
			} else if (update != null) {
				setDeviceOffline(device.getId(), true);
			}
			
			needReload = DeviceTypeManager.getInstance().loadDeviceType(device);
			notifyListeners();
			return needReload;
		}
	}
	
	/**
	 * No lock and no duplicate check; the same device can be added twice.
	 */
	public void addPendingDevice(Device device) {
		pendingDevices.add(device);
	}
	
	public void flushPendingDevices() {
		for (Device device: pendingDevices) {
			DeviceViewManager.removeContainers(device);
		}
		pendingDevices.clear();
	}
	
	/**
	 * Matches ids case-sensitively, unlike getDevice2's search of the main list.
	 */
	public Device getPendingDevice(String did) {
		for (Device device: pendingDevices) {
			if (device.getId().equals(did)) {
				return device;
			}
		}
		return null;
	}

	/**
	 * 删除设备
	 * @param did 设备id
	 */
	public void removeDevice(String did) {
		// Null ids are ignored; only the first device with a matching id is removed from the list
		// and the database.
		if (did == null) return;

		Device tmp = null;
		boolean isGateway = false;
		synchronized (devices) {
			Iterator<Device> iterator = devices.iterator();
			while (iterator.hasNext()) {
				tmp = (Device) iterator.next();
				if (tmp.getId().equals(did)) {
					isGateway = tmp.isGateway();
					DBUtil.instance().delDevice(tmp.getId(), UserSession.currentUser.getUid());

					// The loop breaks right after this removal, because advancing the iterator
					// after a structural change would throw ConcurrentModificationException.
					devices.remove(tmp);
					notifyListeners();
					break;
				}
			}

			//如果删除的设备时网关，需要把该网关下的设备都删除
			if(isGateway){
				// Sub-devices whose pid equals the removed gateway's id are collected, and their
				// database rows deleted, during iteration. They leave the list in one removeAll
				// afterwards, since removing inside the loop would break the iterator.
				List<Device> subDevices = new ArrayList<>();
				iterator = devices.iterator();
				while (iterator.hasNext()) {
					tmp = (Device) iterator.next();
					if (tmp.isSubDevice()
							&& tmp.getPid().equals(did)) {

						subDevices.add(tmp);
						DBUtil.instance().delDevice(tmp.getId(),
								UserSession.currentUser.getUid());

						notifyListeners();
					}
				}
				devices.removeAll(subDevices);
				notifyListeners();
			}
		}
	}
	
	/**
	 * 设备列表和相关的设备类型信息全部清空
	 */
	public void clearDevices() {
		
		// Only the main list and the device types are cleared; pending devices stay.
		synchronized(devices) {
			for (Device device: devices) {
				DeviceViewManager.removeContainers(device);
				notifyListeners();
			}
			devices.clear();
			notifyListeners();
			
			DeviceTypeManager.getInstance().clear();
		}
	}

	/**
	 * 获取当前账号下的所有设备的clone列表
	 * @return 设备列表副本
	 */
	public ArrayList<Device> getDevices() {
		synchronized (devices) {
			// A shallow copy: a new list holding the same Device objects, so changes to an element
			// still reach the managed device.
			return (ArrayList<Device>) devices.clone();
		}
	}
	
	public boolean isDeviceListEmpty() {
		boolean isEmpty = false;
		synchronized(devices) {
			isEmpty = devices.size() == 0 ? true : false;
		}
		return isEmpty;
	}

	/**
	 * 获取设备<b>对象</b>本身
	 * @param id 设备id
	 * @return 设备对象
	 */
	public Device getDevice2(String id) {
		// Returns the live object: the main list is searched case-insensitively under the lock,
		// then the pending list case-sensitively outside it. A null id gives null.
		if (id == null) return null;

        Device d = null;
		synchronized (devices) {
			Iterator<Device> iterator = devices.iterator();
			while (iterator.hasNext()) {
				Device next = iterator.next();
				if (next != null && next.getId().equalsIgnoreCase(id)) {
					d = next;
					break;
				}
			}
		}
		
		if (d == null) {
			Iterator<Device> iterator = pendingDevices.iterator();
			while (iterator.hasNext()) {
				Device next = iterator.next();
				if (next != null && next.getId().equals(id)) {
					d = next;
					break;
				}
			}
		}

    	return d;
	}
	
	public void syncDevices(List<Device> deviceList) {
		// Equal sizes only refresh the types and skip the id comparison. Example: local [A,B] and
		// server [A,C] leave the list as it is.
		if (deviceList.size() == devices.size()) {
			DeviceTypeManager.getInstance().refresh();
			return;
		}
		
		Iterator<Device> iterator;
		List<Device> delList = new ArrayList<Device>();
		
		// Local devices whose id appears nowhere in deviceList are dropped from list and database;
		// devices only in deviceList are not added. Example: local [A,B,C] with server [A,C]
		// removes B.
		synchronized (devices) {
			Device updateDevice = null;
			Device d = null;
			iterator = devices.iterator();
			while (iterator.hasNext()) {
				d = (Device) iterator.next();
				boolean flag = false;
				Iterator<Device> iterator1 = deviceList.iterator();
				while (iterator1.hasNext()) {
					updateDevice = (Device) iterator1.next();
					if (updateDevice.getId().equals(d.getId())) {
						flag = true;
						break;
					}
				}

				if (!flag) {
					delList.add(d);
					DBUtil.instance().delDevice(d.getId(), UserSession.currentUser.getUid());
				}
			}
			devices.removeAll(delList);

			notifyListeners();
		}

		DeviceTypeManager.getInstance().refresh();
	}
	
	/**
	 * Sends a status query for every device whose WAN flag is set, while holding the lock.
	 */
	public void reconnectOnlineDevices() {
		Device device;
		synchronized(devices) {
			Iterator<Device> iterator = devices.iterator();
			while (iterator.hasNext()) {
				device = (Device) iterator.next();
				if (device.isOnline()) {
					MessageDispatcher.getInstance().sendDeviceStatusPost(device.getId());
				}
			}
		}
	}
	
	public void sortDevices() {
		// Copied, sorted and refilled under one lock: at login two list answers sort at once, and a
		// copy taken while the other one had cleared the list put back no devices.
		synchronized(devices) {
		Device[] array = new Device[devices.size()];
		devices.toArray(array);
		// Higher order comes first: orders 1, 3, 2 become 3, 2, 1. compareByOrder returns 0 only
		// when an element is null.
		Arrays.sort(array, new Comparator() {
	            @Override
	            public int compare(Object o1, Object o2) {
	                return compareByOrder((Device)o1, (Device)o2);
	            }

	            public int compareByOrder(Device o1, Device o2) {

	                if (o1 != null && o2 != null) {
	                    if (o1.getOrder() > o2.getOrder()) {
	                        return -1;
	                    } else if (o1.getOrder() <= o2.getOrder()) {
	                        return 1;
	                    }
	                }

	                return 0;
	            }
	        });

			// Listeners are told once while the list is empty and again after it is refilled from
			// the sorted array.
			devices.clear();
			notifyListeners();

			Collections.addAll(devices, array);
			notifyListeners();
		}
	}

	/**
	 * 注册设备列表有变化的回调
	 */
	public void addListener(DeviceChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * 回调设备列表有变化
	 */
	public void notifyListeners() {
		for (DeviceChangeListener listener: listeners) {
			listener.onDeviceListChanged();
		}
	}

	/**
	 * 设置设备列表有变化的回调接口
	 */
	public interface DeviceChangeListener {
		void onDeviceListChanged();
	}

	/**
	 * 判断设备列表中是否已有该名称的设备
	 */
    public boolean hasDeviceNamed(String pName) {
        // Exact, case-sensitive name match; a null name gives false.
        if (pName == null) {
            return false;
        }
        for (Device d: devices) {
            if (pName.equals(d.getName())) {
                return true;
            }
        }
        return false;
    }
}
