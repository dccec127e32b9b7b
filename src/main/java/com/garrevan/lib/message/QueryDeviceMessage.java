/*
 * Queries a device's full status and applies the reply. The constructor sets needResend and
 * resolves the device, a virtual one for unknown "_virtual_" ids, along with the routing fields.
 * handle first updates gateway sub-devices from "devlist". It then either applies "values"
 * (status, menu from "acts", values in two passes, OTA status, faults) and posts 2004, or treats
 * the reply as a bare result and marks the query failed when "success" is 0 or missing. It returns
 * true only on the values path, and JSON errors are printed and give false.
 */
package com.garrevan.lib.message;

import com.garrevan.view.domain.DvidInfo;
import com.garrevan.lib.domain.Device;
import com.garrevan.lib.domain.FaultInfo;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.lib.util.Errors;
import com.garrevan.lib.util.FaultUtil;
import com.garrevan.lib.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.lib.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询设备状态命令
 * 
 */
public class QueryDeviceMessage extends Message {
	private static String TAG = QueryDeviceMessage.class.getSimpleName();
	private Device device = null;
	
	public QueryDeviceMessage(String did) {
		cmd = "query";
		this.needResend = true;
		// Kept for handle and timeout; for a device that is not a sub-device, did keeps its
		// inherited value.
		device = DeviceManager.instance().getDevice(did);
		if (device != null) {
			if (device.isSubDevice()) {
				to = device.getPid();
				this.did = device.getId();
			} else {
				to = device.getId();
			}
		} else {
			if (did.startsWith("_virtual_")) {
				device = DeviceManager.instance().getVirtualDevice(did);
			}
		}
	}

	@Override
	public boolean handle(JSONObject json) {
		boolean isSucc = false;
		try {
			if (device != null && json != null) {
				dealGateway(json);
				if (json.has("values")) {
					ActionUtil.closeDialog();

					// update menu info from acts
					if (json.has("acts")) {
						JSONObject act = json.getJSONObject("acts");
						// With "acts" the status goes through updateStatus and the menu is
						// rebuilt; otherwise setStatus is used.
						device.updateStatus(json);
						ActionUtil.changeMenuInfo(device, act);
					} else {
						device.setStatus(json);
					}
					// first pass: store the values without refreshing the UI
					JSONArray values = json.getJSONArray("values");
					for (int i = 0; i < values.length(); i++) {
						updateData(device.getMainContainer(), (JSONObject) values.get(i), false);
						updateData(device.getPreviewContainer(), (JSONObject) values.get(i), false);
					}

					// second pass: refresh the UI with the values
					for (int i = 0; i < values.length(); i++) {
						updateData(device.getMainContainer(), (JSONObject) values.get(i), true);
						updateData(device.getPreviewContainer(), (JSONObject) values.get(i), true);
					}
					
					// A missing "otaStatus" resets it to 0, the state ModuleUpdateMessage requires
					// before it accepts an upgrade push.
					if (json.has("otaStatus")) {
						device.setOtaStatus(json.getInt("otaStatus"));
					} else {
						device.setOtaStatus(0);
					}
					// Defaults to "-1" when absent; the fault list from FaultUtil is posted with
					// code 9050 only when it is non-null and non-empty.
					String fids = "-1";
					if (json.has("fids")) {
						fids = json.getString("fids");
					}
					FaultInfo[] faultInfos = FaultUtil.initDeviceFault(device.getId(),isWan,fids);
					if(faultInfos !=null&&faultInfos.length!=0){
						Global.instance().sendMsg(9050, faultInfos);
						Log.i(TAG,"故障已从QueryDeviceMessage发送fids="+fids);
					}
					
					Global.instance().sendMsg(2004);
					isSucc = true;
				} else {
					if (json.has("success")) {
						ActionUtil.closeDialog();

						this.success = json.getInt("success");
						if (this.success == 0) {// fail
							device.setQueryFailed(true);
							if (json.has("errorcode")) {
								// 给出相应的提示信息
								ActionUtil.showResponse(Errors.instance().getError(json.getString("errorcode")));
							}
							// 更新查询失败状态
							Global.instance().sendMsg(2009);
						} else {// succ
							Global.instance().sendMsg(2004);
						}
					} else {
						// A reply with neither "values" nor "success" also counts as a failed
						// query.
						device.setQueryFailed(true);
						Global.instance().sendMsg(2009);
					}
					// update menu info from acts
					if (json.has("acts")) {
						JSONObject act = json.getJSONObject("acts");
						ActionUtil.changeMenuInfo(device, act);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSucc;
	}
	
	/**
	 * Both passes reset the level to "0"; isUpdateUi chooses updateValue over the silent setValue.
	 */
	private void updateData(XmlContainer root, JSONObject json, boolean isUpdateUi) throws JSONException {
		if (root == null)
			return;

		if (json.has("dvid") && json.has("value")) {
			DvidInfo dvid = Util.getDvid(root, json.getString("dvid"));
			if (dvid != null) {
				dvid.setLevel("0");

				if (isUpdateUi)
					dvid.updateValue(json.getString("value"));
				else
					dvid.setValue(json.getString("value"));
			}
		}
	}
	
	/**
	 * Entries lacking "did", "online" or "model" are skipped, as are unknown devices; "model" is
	 * required but never read.
	 */
	private void dealGateway(JSONObject json) throws JSONException {
		if (json.has("devlist")) {
			JSONArray devlist = json.getJSONArray("devlist");
			for (int i = 0; i < devlist.length(); i++) {
				JSONObject obj = (JSONObject) devlist.get(i);
				if (obj.has("did") && obj.has("online") && obj.has("model")) {
					Device device = DeviceManager.instance().getDevice(obj.getString("did"));
					if (device != null) {
						device.setOnline(obj.getBoolean("online"));
						device.setVersion(obj.optString("version"));
					}
				}
			}
		}
	}

	@Override
	public void timeout() {
		// Failure is marked and 2010 posted only while sendCount is below 1; otherwise this does
		// nothing.
		if (this.sendCount < 1) {// 如果重发次数少于1次
			if (device != null)
				device.setQueryFailed(true);
			ActionUtil.closeDialog();// 消息超时，关闭对话框
			Global.instance().sendMsg(2010);
		}
	}
}
