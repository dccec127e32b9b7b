/*
 * Sends a control message for the container's device, chosen by the cmd, dvid, key and value
 * attributes. The device is looked up as a real device first and then as a virtual one. A set key
 * sends a report message and stops there. Otherwise the code checks for empty commands and an
 * offline device, may show a wait dialog, and then branches on cmd: menu acts, a status query, a
 * local message, or a PostMessage with a computed value. For virtual devices the PostMessage is
 * handled locally from built JSON instead of being sent.
 */
package com.garrevan.lib.action;

import android.content.Context;
import android.text.TextUtils;

import com.garrevan.lib.R;
import com.garrevan.lib.core.CloudDialog;
import com.garrevan.lib.domain.Device;
import com.garrevan.lib.message.DeviceInfoReportMessage;
import com.garrevan.lib.message.MenuMessage;
import com.garrevan.lib.message.PostMessage;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.I18nManager;
import com.garrevan.lib.service.MessageManager;
import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.DialogUtil;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Log;
import com.garrevan.lib.util.ParserUtil;
import com.garrevan.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: SendAction.java
 * @Description: 根据业务计算结果向设备发送控制消息
 */
public class SendAction extends BaseAction {
	/** 发送命令是否需要进入等待页面 */
	private String wait = null;
	/** 控制命令 */
	private String cmd = null;
	/** 控制命令dvid */
	private String dvid = null;
	/** 精度 */
	private String decimal = "0";
	/** 取舍方式 */
	private String round = "down";
	/** 告诉服务器发送数据之后该去执行什么行为 */
	private Condition condition = null;
	/** 是否是虚拟设备 */
	private boolean isVirtual = false;
	/** 发送消息给设备的key */
	private String key = null;
	/** 发送消息给设备的product */
	private String product = null;

	public SendAction() {
	}

	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		Device device = DeviceManager.instance().getDevice(container.getDeviceId());
		// Virtual devices are tried only when no real device matches and the id carries the
		// "_virtual_" prefix. isVirtual stays true on this object once it is set.
		if (device == null && container.getDeviceId().startsWith("_virtual_")) {
			device = DeviceManager.instance().getVirtualDevice(container.getDeviceId());
			isVirtual = true;
		}
		if (device == null) {
			return false;
		}
		if(key!=null){
			// The key branch skips the empty and online checks and sends the raw inherited value
			// as the result.
			String _key = ParserUtil.explainVariable(container, key);
			String _product = ParserUtil.explainVariable(container, product);
			
			DeviceInfoReportMessage m = new DeviceInfoReportMessage();
			m.setResult(value);
			m.setProduct(_product);
			m.setKey(_key);
			m.setFrom(device.getId());
			MessageManager.instance().sendMsg(m);
			return true;
		}
		
		// A send without a dvid clears the device's guess message before anything is validated.
		if (dvid == null) {
			device.setGuessMsg(null);
		}
		
		//不能发送空指令
		if (!"acts".equals(cmd) && !"query".equals(cmd) && !"localMsg".equals(cmd)&&(TextUtils.isEmpty(dvid) || TextUtils.isEmpty(value))) {
			Log.e("SendAction", "dvid or value is empty, msg will not be send");
			return false;
		}
		
		// 设备不在线不发消息，直接弹出框提示
		if (!device.isOnline() && !device.isLanOnline()) {
			Util.showToast(context, R.string.device_offline_send_error);
			return false;
		}

		CloudDialog dialog = null;
		if(wait!=null){
			// An "@" key is resolved through I18nManager and written back into wait, so later
			// calls reuse the resolved text.
			if(wait.startsWith("@")){
				wait = I18nManager.getString(container.getDeviceId(), wait);
			}
			dialog = DialogUtil.getpProcessDialog(context);
			dialog.setTitle(wait);
			dialog.show();
			// The dialog is stored in Global. In the branches shown, it is dismissed here only
			// when the value fails to compute.
			Global.instance().setDialog(dialog);
		}
		
		if(cmd.equals("acts")){
			MenuMessage m = new MenuMessage(container.getRealDeviceId());
			m.setActsType(dvid);
			if (!TextUtils.isEmpty(value)) {
				// value is resolved with the action's precision and rounding before it is used as
				// the menu id.
				String v = getRealValue(container, value, decimal, round, args);
				m.setMenuId(v);
			}
			MessageManager.instance().sendMsg(m);
		}else if(cmd.equals("query")){//手动刷新
			MessageManager.instance().queryDeviceStatus(device.getId());
		}else if(cmd.equals("localMsg")){
			// Only the exact value "matchDeviceType" posts message 2060 with the device id. Any
			// other value sends nothing but still returns true.
			if(!TextUtils.isEmpty(value) && "matchDeviceType".equals(value)){
				Global.instance().sendMsg(2060,device.getId());
			}
		} else {
			PostMessage m = new PostMessage(container.getDeviceId());
			m.setCmd(cmd);
			m.setDvid(dvid);
			// A non-numeric decimal throws NumberFormatException. A null result is not
			// sent.
			String s = ParserUtil.calcExpress(container, value, Integer.parseInt(decimal), round);			
			if(s==null){
				if(dialog!=null){
					dialog.dismiss();
				}
				return false;
			}
			m.setValue(s);
			m.setCondition(this.condition);

			if (!isVirtual) {
				MessageManager.instance().sendMsg(m);
			} else {
				// The dvid is inserted unquoted, so dvid "12" with value "3" gives
				// {"values":[{"dvid":12,"value":"3"}]}. A non-numeric dvid makes the JSON parse
				// fail.
				String msg = "{\"values\":[{\"dvid\":" + dvid + ",\"value\":\"" + s + "\"}]}";
				try {
					JSONObject o = new JSONObject(msg);
					m.setFrom(container.getDeviceId());
					m.handle(o);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}
}
