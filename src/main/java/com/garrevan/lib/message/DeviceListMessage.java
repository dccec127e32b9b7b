/*
 * Turns the server's device-list reply into app state. Each "devlist" entry becomes a Device
 * registered with DeviceManager. Standalone devices get pid "0", group devices get pid "1", and a
 * group's member devices get the group id as pid. The collected list then replaces DeviceManager's
 * list and is sorted, and offline messages are requested once. A "group" array becomes Group
 * objects, stored through DBUtil and handed to GroupManager. A reply with neither key, or a
 * timeout on the first send, falls back to the locally stored devices.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.data.DBUtil;
import com.garrevan.lib.domain.Device;
import com.garrevan.base.domain.Group;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.GroupManager;
import com.garrevan.lib.service.MessageManager;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.lib.util.Global;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListMessage extends Message {

	/**
	 * Returns true whenever "devlist" or "group" is present, after posting 2003 and clearing the
	 * querying flag. Otherwise it posts 2040 and returns whatever the base handler returns.
	 */
	public boolean handle(JSONObject jsonobject) throws JSONException {
		if (jsonobject.has("devlist") || jsonobject.has("group")) {
			if (jsonobject.has("devlist")) {
				List<Device> deviceList = new ArrayList<Device>();
				JSONArray devjsonarr = jsonobject.getJSONArray("devlist");
				for (int i = 0; i < devjsonarr.length(); i++) {
					JSONObject obj = (JSONObject) devjsonarr.get(i);
					// Entries without "online" or "model" are skipped. Inside a kept entry,
					// "version" and "orderNo" are required: a missing one throws JSONException and
					// aborts the whole reply. "bindTime" falls back to optString's empty string.
					if (obj.has("online") && obj.has("model")) {
						Device device = new Device();
						device.setType(obj.getString("model"));// 设备型号
						device.setOnline(obj.getBoolean("online"));
						device.setVersion(obj.getString("version"));
						device.setOrderNo(obj.getInt("orderNo"));
						device.setBindTime(obj.optString("bindTime"));
						// Math.random()*100 cast to int gives 0..99, which is appended as text to
						// nid. For example, nid 57 and random 8 give "578".
						device.setMsgId(String.valueOf(Global.nid())
								+ (int) (Math.random() * 100));
						// 设备
						if (obj.has("did") && obj.has("dname")) {
							// A did/dname pair marks a standalone device, and a gid/gname pair
							// marks a group. An entry with neither pair is built but never added.
							device.setId(obj.getString("did"));// 设备id
							device.setName(obj.getString("dname"));
							device.setPid("0");// 上级节点为用户
							DeviceManager.instance().addDevice(device);
							deviceList.add(device);
						}
						// 组设备
						else if (obj.has("gid") && obj.has("gname")) {
							device.setId(obj.getString("gid"));
							device.setName(obj.getString("gname"));
							device.setPid("1");// 上级节点为分组（本地分组）
							DeviceManager.instance().addDevice(device);
							deviceList.add(device);
							// Members need online, model, did and dname, or they are skipped. They
							// get no orderNo or bindTime, and their pid is the enclosing group's
							// gid.
							if (obj.has("devs")) {
								JSONArray gdevjsonarr = obj.getJSONArray("devs");
								for (int j = 0; j < gdevjsonarr.length(); j++) {
									Device device2 = new Device();
									JSONObject obj2 = (JSONObject) gdevjsonarr.get(j);
									if (obj2.has("online") && obj2.has("model") && obj2.has("did") && obj2.has("dname")) {
										device2.setType(obj2.getString("model"));
										device2.setOnline(obj2.getBoolean("online"));
										device2.setVersion(obj2.getString("version"));
										device2.setMsgId(String.valueOf(Global.nid())+ (int) (Math.random() * 100));
										device2.setId(obj2.getString("did"));
										device2.setName(obj2.getString("dname"));
										device2.setPid(obj.getString("gid"));// 设置所属组id
										DeviceManager.instance().addDevice(device2);
										deviceList.add(device2);
									}
								}
							}
						}
					}
				}
				// The list holds standalone devices, groups and group members in input order. Each
				// was already passed to addDevice one by one, and now the whole list goes to
				// updateDeviceList before sorting by orderNo.
				DeviceManager.instance().updateDeviceList(deviceList);
				DeviceManager.instance().sortDeviceByOrderNo();
				// The global flag makes the offline-message request happen only on the first
				// device list. Later lists skip it until the flag is reset elsewhere.
				if (!Global.instance().isGetOffline()) {
					MessageManager.instance().getOffLineMessage(); 
					Global.instance().setGetOffline(true);
				}
			}
			if (jsonobject.has("group")) {
				ArrayList<Group> groupList = new ArrayList<Group>();
				JSONArray groupjsonarr = jsonobject.getJSONArray("group");
				for (int i = 0; i < groupjsonarr.length(); i++) {
					JSONObject obj = groupjsonarr.getJSONObject(i);
					Group group = new Group();
					// A missing id or name leaves the Group's defaults. Because dids is a HashSet,
					// repeated device ids collapse to one.
					if (obj.has("id")) {
						group.setGroupId(obj.getInt("id"));
					}
					if (obj.has("name")) {
						group.setName(obj.getString("name"));
					}
					if(obj.has("dids")){
						HashSet<String> dids = new HashSet<String>();
						JSONArray didsobj = obj.getJSONArray("dids");
						for(int j=0;j<didsobj.length();j++){
							dids.add(didsobj.getString(j));
						}
						group.setDids(dids);
					}
					// Each group's id-to-dids mapping is written as soon as it is parsed. After
					// the loop, the full list replaces the stored groups and GroupManager's list.
					DBUtil.getInstance().insertMapSetData(group.getGroupId(), group.getDids());
					groupList.add(group);
				}
				DBUtil.getInstance().updateAllGroup(groupList);
				GroupManager.instance().updateGroupList(groupList);
			}
			Global.instance().sendMsg(2003);
			MessageManager.instance().setQueryingDevList(false);

			return true;
		}

		// Loading the local devices only when DeviceManager is empty keeps an already loaded list
		// intact.
		initLocalDevice();
		Global.instance().sendMsg(2040);
		return super.handle(jsonobject);
	}

	public DeviceListMessage() {
		this.needResend = true;
		this.cmd = "getDevs";
	}

	@Override
	public void timeout() {
		// Only the first timeout (sendCount at most 1) closes the dialog, loads local devices and
		// posts 2008. Later resend timeouts return silently.
		if (this.sendCount > 1)
			return;
		ActionUtil.closeDialog();
		initLocalDevice();
		Global.instance().sendMsg(2008);
	}

	private void initLocalDevice() {
		if (DeviceManager.instance().empty()) {
			// Local devices are looked up by the logged-in user's username.
			DeviceManager.instance().initDevice(
					Global.instance().getUser().getUsername());
		}
	}

}
