/*
 * Renames a device with cmd "modDev". getJson adds gid only when gid is neither 0 nor 1. On
 * success, per the base handler's fields, it updates the in-memory Device, the NAME column through
 * DBUtil and ActionUtil's display. It then posts 2011, or 2012 with the error text on failure,
 * unless setSendMsg(false) was called.
 */
package com.garrevan.lib.message;

import android.content.ContentValues;

import com.garrevan.lib.data.DBUtil;
import com.garrevan.lib.domain.Device;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.lib.util.Errors;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改设备名称
 */
public class ModDeviceMessage extends Message {
	/**
	 * This class's own did, which getDid returns.
	 */
	private String did;
	private String gid;
	private String name;
	private boolean isSendMsg = true;
	
	public ModDeviceMessage() {
		this.cmd = "modDev";
	}
	
	public boolean handle(JSONObject jsonobject) throws JSONException {
		// The base result is ignored. The branch below uses success and errorcode as the base
		// handler left them, and handle always returns true unless an exception is thrown.
		super.handle(jsonobject);
		if (success == 1) {
			Device d = DeviceManager.instance().getDevice(did);
			// If the device is not in DeviceManager, nothing is stored, but 2011 is still posted.
			if(d != null) {
				d.setName(name);
				ContentValues values = new ContentValues();
				values.put("NAME",name);
				DBUtil.getInstance().updateDevice(d.getId(),values);
				ActionUtil.updateDeviceName(did,name);
			}
			if(isSendMsg) {
				Global.instance().sendMsg(2011);
			}
		} else {
			if(isSendMsg) {
				Global.instance().sendMsg(2012,Errors.instance().getError(errorcode));
			}
		}
		return true;
	}
	
	public String getJson() {
		String json = "";
		// 非本地设备
		if (Integer.valueOf(gid) != 0 && Integer.valueOf(gid) != 1) {
			json = Util.getJsonString(new String[] { "gid", "did", "cmd", "mid", "name" }, new Object[] { gid, did, cmd, mid, name });
		}
		// 本地设备
		else {
			json = Util.getJsonString(new String[] { "did", "cmd", "mid", "name" }, new Object[] { did, cmd, mid, name });
		}
		return json;
	}
	
	@Override
	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSendMsg(boolean isSendMsg) {
		this.isSendMsg = isSendMsg;
	}

}
