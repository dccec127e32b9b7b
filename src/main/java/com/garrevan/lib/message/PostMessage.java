/*
 * Sends an "opt" command that sets one dvid to a value on a device, and handles both the server's
 * push of values and its reply to the command. The constructor fills routing fields from
 * DeviceManager, and getJson writes them with dvid and value. handle splits on "values": pushes
 * update device status, alarms, stored values and both UI containers, while replies go to
 * dealResponse, which on failure shows the error and redraws the dvid from its stored value.
 * timeout closes the dialog and refreshes the sent dvid in both containers.
 */
package com.garrevan.lib.message;

import android.text.TextUtils;

import com.garrevan.view.domain.Condition;
import com.garrevan.view.domain.DvidInfo;
import com.garrevan.lib.domain.Device;
import com.garrevan.lib.domain.Msg;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.lib.util.Constant;
import com.garrevan.lib.util.Errors;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Log;
import com.garrevan.lib.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下发控制指令
 *
 */
public class PostMessage extends Message {
	private static final String TAG = PostMessage.class.getSimpleName();
	
	/**
	 * Target point of this command; timeout and dealResponse also use it to find what to refresh
	 * or revert.
	 */
	private String dvid = null;
	
	private String value = null;
	
	private Condition condition = null;
	
	/**
	 * Set by the constructor, then replaced in handle by from or by the push's "did", so timeout
	 * and dealResponse look up the device seen last.
	 */
	private String deviceId = null;

	/**
	 * 标示是否语音控制
	 */
	private boolean isVoiceControl = false;

	/**
	 * 自有语音控制命令
	 */
	private Integer voiceCtrCommandOrder = -1;

	/**
	 * For a sub-device, to is the parent id and did is the sub-device id; for other devices only
	 * to is set. An unknown device leaves both untouched.
	 */
	public PostMessage(String deviceId) {
		mid = Global.nid() + "" + (int) (Math.random() * 100);
		this.deviceId = deviceId;
		cmd = "opt";
		Device d = DeviceManager.instance().getDevice(deviceId);
		if (d != null) {
			if (d.isSubDevice()) {
				to = d.getPid();
				did = d.getId();
			} else {
				to = d.getId();
			}
		}
	}

	@Override
	public boolean handle(JSONObject json) throws JSONException {
		boolean havingDevice = false;
		if (json.has("values")) {// 收到服务器推送的数据
			deviceId = from;
			if (json.has("did"))// 可以存在虚拟设备
			{
				deviceId = json.getString("did");
			}
			if (isVoiceControl) {
				Global.instance().sendMsg(2051, voiceCtrCommandOrder);
			}
			Device d = DeviceManager.instance().getDevice(deviceId);
			// An id prefixed "_virtual_" that is not among the regular devices is looked up among
			// the virtual devices.
			if (d == null && deviceId.startsWith("_virtual_")) {// 当作虚拟设备
				d = DeviceManager.instance().getVirtualDevice(deviceId);
			}

			if (d == null)
				return havingDevice;
			// Status and alarms are handled before the LAN/WAN filter below, so even a server push
			// that is then ignored still reaches updateStatus.
			d.updateStatus(json);
			// 若指令中含有alarm字段，且该设备在局域网在线，但是该指令来自局域网的话，则放弃处理
			if (json.has("alarm")) {
				if (d.isLanOnline() && !isWan) {
					Log.i(TAG, "告警消息来局域网，忽略该告警！");
				} else {
					dealAlarm(json, d);
				}
			}
			// if device's lan is online,
			// then don't respond to the message from the server
			if (d.isLanOnline() && isWan) {
				Log.i(TAG, "消息来自服务器，但是当前设备在局域网上线，忽略该消息！");
				havingDevice = true;
				return havingDevice;
			}
			boolean doAction = false;
			JSONArray values = json.getJSONArray("values");
			// Forwards the selected dvids of 16A socket models before any value is stored.
			matchDeviceType(d, values);
			// Stores each value silently with setValue; the loop below applies the values again
			// through DvidInfo.updateValue and resets their level.
			updateValue(d, values);
			// doAction is false only for index 0, so the condition action can run only for the
			// first entry, once per container, and only if that entry's dvid is found.
			for (int i = 0; i < values.length(); i++) {
				if (i > 0 && i < values.length())
					doAction = true;
				updateUI(d.getMainContainer(), (JSONObject) values.get(i), doAction);
				updateUI(d.getPreviewContainer(), (JSONObject) values.get(i), doAction);
			}
			havingDevice = true;
		} else {// 收到服务器的响应消息
			if (isVoiceControl) {
				Global.instance().sendMsg(2052, voiceCtrCommandOrder);
			}
			havingDevice = dealResponse(json);
		}
		return havingDevice;
	}

	@Override
	public void timeout() {
		ActionUtil.closeDialog();
		if (isVoiceControl) {
			Global.instance().sendMsg(2053, voiceCtrCommandOrder);
		}
		// device status refresh
		Device d = DeviceManager.instance().getDevice(deviceId);
		if (d == null)
			return;
		XmlContainer preview = d.getPreviewContainer();
		XmlContainer main = d.getMainContainer();
		DvidInfo info;

		// preview status
		if (preview != null) {
			info = Util.getDvid(preview, dvid);
			if (info != null) {
				info.refresh();
			}
		}

		// main status
		if (main != null) {
			info = Util.getDvid(main, dvid);
			if (info != null) {
				info.refresh();
			}
		}
	}

	/**
	 * 告警消息
	 * 
	 * @param json
	 * @param d
	 * @throws JSONException
	 */
	public void dealAlarm(JSONObject json, Device d) throws JSONException {
		if (json.has("alarm")) {

			// Every entry needs "value" and "dvid", or getString throws. Entries with a "message"
			// become a Msg posted with code 9004; the rest set the alarm level on the matching
			// preview dvid and update its value.
			JSONArray values = json.getJSONArray("values");
			if (values != null && values.length() > 0) {
				XmlContainer preview = d.getPreviewContainer();
				if (preview == null) {
					preview = new XmlContainer(d.getId());
				}
				for (int i = 0; i < values.length(); i++) {
					JSONObject obj = (JSONObject) values.get(i);
					// The single top-level "alarm" level applies to every entry.
					String tmpAlarm = json.getString("alarm");
					String tmpValue = obj.getString("value");
					String tmpDvid = obj.getString("dvid");
					String message = obj.optString("message");
					String timestamp = obj.optString("timestamp");
					if (tmpDvid != null && tmpValue != null) {
						if (TextUtils.isEmpty(message)) {
							DvidInfo dvid = Util.getDvid(preview, tmpDvid);
							if (dvid != null) {
								dvid.setLevel(tmpAlarm);
								dvid.setXmlContainer(preview);
								dvid.updateValue(tmpValue);
							}
						} else {
							Msg m = new Msg();
							m.setDeviceId(d.getId());
							m.setContent(message);
							m.setLevel(tmpAlarm);
							m.setRecvTime(timestamp);
							Global.instance().sendMsg(9004, m);
						}
					}
				}
			}
		}
	}

	/**
	 * 更新设备的状态值
	 * 
	 * @param values
	 * @throws JSONException
	 */
	private void updateValue(Device d, JSONArray values) throws JSONException {
		// Writes each value to both containers without the level reset, dialog closing and
		// condition handling that updateUI does; a dvid missing from either container is skipped
		// there.
		for (int i = 0; i < values.length(); i++) {
			JSONObject obj = values.getJSONObject(i);
			if (obj.has("dvid") && obj.has("value")) {
				DvidInfo info = Util.getDvid(d.getPreviewContainer(), obj.getString("dvid"));
				if (info != null) {
					info.setValue(obj.getString("value"));
				}
				info = Util.getDvid(d.getMainContainer(), obj.getString("dvid"));
				if (info != null) {
					info.setValue(obj.getString("value"));
				}
			}
		}
	}

	/**
	 * 更新界面上的状态
	 * 
	 * @param obj
	 * @throws JSONException
	 */
	private void updateUI(XmlContainer root, JSONObject obj, boolean doAction) throws JSONException {
		if (root == null)
			return;
		if (obj.has("dvid") && obj.has("value")) {
			DvidInfo info = Util.getDvid(root, obj.getString("dvid"));
			if (info != null) {
				// Resetting the level to "0" clears any alarm level set earlier on this dvid.
				info.setLevel("0");
				info.updateValue(obj.getString("value"));

				ActionUtil.closeDialog();
				// 执行条件动作
				if (condition != null) {
					if (!doAction) {
						ActionUtil.performAction(root, condition);
					}
				}
			}
		}
	}

	/**
	 * 设备操作响应
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	private boolean dealResponse(JSONObject json) throws JSONException {
		boolean havingDevice = false;
		// getString throws when "cmd" is absent, so such a reply propagates a JSONException out of
		// handle.
		String recCmd = json.getString("cmd");

		if (recCmd != null && recCmd.equals("resp") && json.has("success")) {// 收到服务器的响应消息
			// dialog dismiss
			ActionUtil.closeDialog();

			// valid recivemsg
			this.success = json.getInt("success");
			// A failed reply without "errorcode" falls to the else branch and returns true, just
			// like a success.
			if (this.success == 0 && json.has("errorcode")) {// fail
				this.errorcode = json.getString("errorcode");
				// 给出相应的提示信息
				ActionUtil.showResponse(Errors.instance().getError(json.getString("errorcode")));
				// revert status;
				Device d = DeviceManager.instance().getDevice(deviceId);
				if (d != null) {
					XmlContainer main = d.getMainContainer();
					if (main != null) {
						DvidInfo info = main.getDvid(dvid);
						if (info != null) {
							Log.e(TAG, "由于操作失败，设备的状态值还原.");
							// Passing the dvid's own stored value back to updateValue restores
							// what it showed before the command, as the log line states.
							info.updateValue(info.getValue());
						}
					}
					main = d.getPreviewContainer();
					if (main != null) {
						DvidInfo info = main.getDvid(dvid);
						if (info != null) {
							Log.e(TAG, "由于操作失败，设备的状态值还原.");
							info.updateValue(info.getValue());
						}
					}
				}
			} else {
				havingDevice = true;
			}
		}

		return havingDevice;
	}

	/**
	 * 16A插座设备的特定状态值（dvid 16、24、25）单独转发
	 * 
	 * @param values
	 */
	private void matchDeviceType(Device d, JSONArray values) throws JSONException {
		if (d == null || values == null) {
			return;
		}
		// Matching models send one 2061 message per qualifying entry, and the entries are still
		// processed normally afterwards.
		boolean mSocketDevice = false;
		for (int i = 0; i < Constant.MODEL_16A_SOCKET.length; i++) {
			if (Constant.MODEL_16A_SOCKET[i].equals(d.getType())) {
				mSocketDevice = true;
				break;
			}
		}
		if (mSocketDevice) {
			for (int i = 0; i < values.length(); i++) {
				JSONObject obj = values.getJSONObject(i);
				if (obj.has("dvid") && obj.has("value")) {
					String dvid = obj.getString("dvid");
					if ("16".equals(dvid) || "25".equals(dvid) || "24".equals(dvid)) {
						Global.instance().sendMsg(2061, obj);
					}
				}
			}
		}
	}

	/**
	 * 取得数据
	 */
	@Override
	public String getJson() {
		// Keys and values are paired by position, so the two arrays must stay in the same order.
		return Util.getJsonString(new String[] { "to", "did", "cmd", "mid", "dvid", "value" },
				new Object[] { to, did, cmd, mid, dvid, value });
	}

	public String getDvid() {
		return dvid;
	}

	public void setDvid(String dvid) {
		this.dvid = dvid;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setCondition(Condition mCondition) {
		condition = mCondition;
	}

	/**
	 * Switches on the voice-control notifications; nothing on this instance switches them off
	 * again.
	 */
	public void setVoiceControl(int commandOrder) {
		isVoiceControl = true;
		voiceCtrCommandOrder = commandOrder;
	}
}
