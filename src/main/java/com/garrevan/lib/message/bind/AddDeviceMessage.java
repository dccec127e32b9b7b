/*
 * Handles the add-device exchange. handle reads the device id, type and pin from an "addOK" reply.
 * toAddOverBytes then builds the closing "addOver" command for that device id as bytes.
 */
package com.garrevan.lib.message.bind;

import com.garrevan.base.util.Util;
import com.garrevan.lib.message.DeviceMessage;

import org.json.JSONException;
import org.json.JSONObject;

/** 发现新设备 */
public class AddDeviceMessage extends DeviceMessage {
	private String type;
	private String pin;
	private String deviceName;
	private String deviceKey;
	/**
	 * Set to true only when the reply carries "flag" equal to 1, and never reset to false by
	 * handle.
	 */
	private boolean flag = false;
	private String devId;
	
	public AddDeviceMessage() {
		super();
		this.cmd = "addDevice";
	}
	
	public AddDeviceMessage(String id, String type, String name, String key) {
		this.devId = id;
		this.type = type;
		this.pin = null;
		this.deviceName = name;
		this.deviceKey = key;
	}
	
	@Override
	public boolean handle(JSONObject json) throws JSONException {
		// All four fields must be present, or the reply is rejected with false. A reply with some
		// other cmd still returns true but leaves the fields unchanged.
		if (json.has("cmd") && json.has("did") && json.has("type") && json.has("pin")) {
			String cmd = json.getString("cmd");
			if ("addOK".equals(cmd)) {
				this.devId = json.getString("did");
				this.type = json.getString("type");
				this.pin = json.getString("pin");
				if (json.has("flag") && json.getInt("flag") == 1) {
					this.flag = true;
				}
			}
			return true;
		} else {
			return false;
		}
	}
	
	public String getDevId() {
		return this.devId;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getType() {
		return this.type;
	}
	
	public String getPin() {
		return this.pin;
	}
	
	public String getDeviceName() {
		return this.deviceName;
	}
	
	public String getDeviceKey() {
		return this.deviceKey;
	}
	
	public byte[] toAddOverBytes() {
		// Pairs "cmd" with "addOver" and "did" with the current devId by position.
		String jsonString = Util.getJsonString(new String[]{"cmd", "did"}, new Object[]{"addOver", this.devId});
		if (jsonString != null) {
			// getBytes() encodes with the platform default charset.
			return jsonString.getBytes();
		}
		return null;
	}
}
