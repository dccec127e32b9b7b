/*
 * Builds an "opt" command that writes named values to a device, then applies the state the device
 * reports back. The constructor resolves the device: a sub-device is addressed through its parent
 * (to) with its own id in sid. Keys and values come either as arrays or as comma-separated lists,
 * and getJson produces output only when both have the same length. onSuccess converts old-format
 * replies, updates the device and refreshes views. onFail and timeout close the dialog, post the
 * callback result and refresh the views of the keys that were sent.
 */
package com.garrevan.lib.message.bind;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.message.DeviceMessage;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.util.DeviceHelper;
import com.garrevan.view.core.DeviceViewManager;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备操作命令<br>
 * 
 * 子设备时 to 为网关标识，sid 为子设备标识<br>
 */
public class DeviceOptMessage extends DeviceMessage {
	private static final String TAG = "g";

	private String[] keys = null;
	private String[] values = null;
	private String keyList = null;
	private String valueList = null;
	private String targetId = null;
	private boolean needCallback = false;
	/**
	 * Passed with the 2051, 2052 or 2053 message whenever needCallback is true.
	 */
	private Integer callbackId = -1;
	private Device device;
	
	public DeviceOptMessage(String id) {
		this.mid = Global.nid()+(int)(Math.random()*100);
		this.cmd = "opt";
		// If the id is unknown, to, sid and targetId all stay null.
		this.device = DeviceManager.getInstance().getDevice2(id);
		if (device != null) {
			if (device.isSubDevice()) {
				this.to = device.getPid();
				this.sid = device.getId();
			} else {
				this.to = device.getId();
			}
			this.targetId = device.getId();
		}
	}
	
	@Override
    protected void onSuccess(JSONObject json) throws JSONException {
		// Switches the target to the reply's sender, or to its sid when present, so a sub-device
		// reply relayed by a gateway resolves to the sub-device.
		targetId = json.optString("from");
		if (json.has("sid")) {
			targetId = json.getString("sid");
		}
		Device currentDevice = DeviceManager.getInstance().getDevice2(targetId);
		if (currentDevice == null) {
			return;
		}
		// 旧版设备数据格式转换和兼容
		if (currentDevice.isOld() && !isWan && json.has("values")) {
			// For example, values [{"dvid":"1","value":"on"}] becomes as {"1":"on"}. This applies
			// only to old devices and only when the reply did not arrive over WAN.
			JSONObject tmp = new JSONObject();
			JSONArray jas = json.getJSONArray("values");
			for (int i = 0; i < jas.length(); i++) {
				JSONObject temp = (JSONObject) jas.get(i);
				tmp.put(temp.getString("dvid"), temp.getString("value"));
			}
			json.remove("values");
			json.put("as", tmp);
		}
		// A reply with neither "as" nor "asc" goes through the failure path instead.
		if (!json.has("as") && !json.has("asc")) {
		    onFail();
			Log.e(TAG, "设备上报数据格式错误");
			return;
		}
		if(needCallback){	// 需要回调时通知操作结束
			BaseHandler.sendMsg(2051, callbackId);
		}
		
		// The status is updated before the WAN check below, so the stored state stays current even
		// when the views skip the message.
		currentDevice.updateStatus(json);
		
		if (currentDevice.isLanOnline() && isWan) { 		// 消息从外网云端过来，但是当前设备在局域网在线
			Log.i(TAG, "消息来自服务器，但是当前设备在局域网上线，忽略该消息！");
			return;
		}
		if (ViewUtil.is16ASocketType(currentDevice)) {
			DeviceHelper.applyIrSettings(currentDevice, json.optJSONObject("as"));
		}
		BaseHandler.sendMsg(2061, json.toString());
		DeviceViewManager.applyStatusUpdate(currentDevice, json);
        DeviceViewManager.updateContainerStatus(currentDevice, json);
    }
    
    @Override
    protected void onFail() {
    	ActionUtil.closeDialog();
    	ActionUtil.showResponse(error);
    	if(needCallback){	// 需要回调时通知操作失败
			BaseHandler.sendMsg(2052, callbackId);
		}
    	// 设备不存在时不再刷新
    	Device d = DeviceManager.getInstance().getDevice2(targetId);
    	if(d == null){
    		return;
    	}
        DeviceViewManager.refreshDvids(targetId, keys);
	}
    
    @Override
    public void timeout() {
    	ActionUtil.closeDialog();
    	if(needCallback){	// 需要回调时通知操作超时
			BaseHandler.sendMsg(2053, callbackId);
		}
    	// 设备不存在时不再刷新
    	Device d = DeviceManager.getInstance().getDevice2(targetId);
    	if(d == null){
    		return;
    	}
        DeviceViewManager.refreshDvids(targetId, keys);
    }

	@Override
	public String getJson() {
		// Mismatched lengths give null. For example, a keyList "a,b" with a valueList "1" yields
		// no message.
		if (keys == null || values == null ||  keys.length != values.length) {
			return null; 
		}
		// An old device online on the LAN receives only the first key/value pair, as flat
		// "dvid"/"value" fields.
		if (device != null && device.isOld() && device.isLanOnline()) {
			return Util.getJsonString(
				new String[] {"to", "cmd", "mid", "dvid", "value"}, 
				new Object[] {to, cmd, mid, keys[0], values[0]});
		} else {
			try {
				JSONObject asValues = new JSONObject();
				for (int i = 0; i < keys.length; i++) {
					// A repeated key overwrites its earlier value.
					asValues.put(keys[i], values[i]);
				}
				return Util.getJsonString(
					new String[] {"to", "sid", "cmd", "mid", "as"},
					new Object[] {to, sid, cmd, mid, asValues});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	public void setKeys(String[] keys) {
		this.keys = keys;
	}

	public void setValues(String[] values) {
		this.values = values;
	}
	
	public String getKeyList() {
		return keyList;
	}

	public void setKeyList(String keys) {
		this.keyList = keys;
		if (keys != null) {
			// String.split drops trailing empty entries, so "1,2," becomes ["1","2"]. That length
			// then counts in the check in getJson.
			this.keys = keys.split(",");
		}
	}
	
	public String getValueList() {
		return valueList;
	}

	public void setValueList(String values) {
		this.valueList = values;
		if (values != null) {
			this.values = values.split(",");
		}
	}
	
	public String getTargetId() {
		return targetId;
	}
	
	@Override
	public boolean handle(byte[] header, byte[] body) {
		return true;
	}

}
