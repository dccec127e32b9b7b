/*
 * Sends a device command picked by configuration: a key path, "acts" variants, "query",
 * "localMsg", or plain dvid/value pairs. Commands go out through ViewGlobal.viewAction or
 * BaseHandler. Virtual devices get a local status update instead of a send. An optional progress
 * dialog is shown and registered with ViewGlobal before dispatch.
 */
package com.garrevan.view.action;

import android.content.Context;
import android.text.TextUtils;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Log;
import com.garrevan.view.R;
import com.garrevan.view.core.DeviceViewManager;
import com.garrevan.view.core.ResourceResolver;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.util.ParserUtil;
import com.garrevan.view.util.ViewGlobal;
import com.garrevan.view.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送命令操作
 */
public class SendAction extends BaseAction {
	private static final String TAG = "SendAction";
	/**
	 * 显示进度框的文字。
	 */
	private String wait = null;
	/**
	 * 含acts-acts控制，localMsg-内部消息，query-查询，其它-按dvid发送。
	 */
	protected String cmd = null;
	/**
	 * 控件操作命令。
	 */
	protected String dvid = null;
	/**
	 * 计算结果保留的小数位数。
	 */
	protected String decimal = "0";
	protected String round = "down";
	private Condition condition = null;
	
	private String key; //对应pid的组件绑定的key
	private String product; //产品名称

	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		Device device = container.getDevice();
		if (device == null) {
			return false;
		}
		//通过key发送命令
		if(key!=null){
			String explainVariable = ParserUtil.explainVariable(container, key);
			String explainProduct = ParserUtil.explainVariable(container, product);
			if (ViewGlobal.viewAction != null) {
				ViewGlobal.viewAction.sendCommandWithThreeValues(device.getId(), explainProduct,explainVariable,value);
			}
			return true;
		}
		
		//未配置dvid时清除设备的猜测状态
		if (dvid == null) {
			// Cleared even if the command is then rejected.
			device.setGuess(null, null, null);
		}
		if (cmd == null || TextUtils.isEmpty(cmd)) {
			Log.e(TAG, "命令为空，无法执行send操作，请检查配置文件！");
			return false;
		}
		//dvid或value为空时不发送命令
		if (!cmd.contains("acts") && !"query".equals(cmd) && !"localMsg".equals(cmd) && (TextUtils.isEmpty(dvid) || TextUtils.isEmpty(value))) {
			Log.e(TAG, "Dvid or value is empty, msg will not be send");
			return false;
		}
		
		CloudDialog dialog = null;
		if (wait != null) {
			if (wait.startsWith("@")) {
				// The resolved text overwrites wait, so later calls reuse it. On success the
				// dialog is not dismissed here.
				wait = ResourceResolver.resolve(container.getDevice(), wait);
			}
			dialog = DialogUtil.getpProcessDialog(context);
			dialog.setTitle(wait);
			dialog.show();
			ViewGlobal.instance().setDialog(dialog);
		}
		if (cmd.contains("acts")) {
			if (ViewGlobal.viewAction != null) {
				// Exact "acts" sends the resolved value together with dvid. Any other cmd
				// containing "acts" sends only the calculated expression. decimal must be an
				// integer string, or parseInt throws.
				if (cmd.equals("acts")) {
					String value = null;
					if (!TextUtils.isEmpty(this.value)) {
						value = getRealValue(container, this.value, decimal, round, args);
					}
					ViewGlobal.viewAction.updateCommand(device.getId(), value, dvid);
				} else {
					String explainExpress = ParserUtil.calcExpress(container, value, Integer.parseInt(decimal), round);
					ViewGlobal.viewAction.sendCommandWithValue(device.getId(), explainExpress);
				}
			}
		} else if (cmd.equals("query")) {
			if (ViewGlobal.viewAction != null) {
				// "query" is handled as cancelCommand on the device.
				ViewGlobal.viewAction.cancelCommand(device.getId());
			}
		} else if (cmd.equals("localMsg")) {
			if(device.isVirtual()){
				ViewUtil.showToast(R.string.virtual_device_no_opera);
				if (dialog != null) {
					dialog.dismiss();
				}
				return false;
			}
			if(!TextUtils.isEmpty(value)) {
				if("matchDeviceType".equals(value)){//待匹配设备类型
					BaseHandler.sendMsg(2062, device.getId());
				}else if("editDeviceName".equals(value)){//编辑设备名称
					BaseHandler.sendMsg(2083, device.getId());
				}
			}
		} else {
			// For example, dvid "a,b" with value "1" is rejected and the dialog is dismissed.
			if (dvid.split(",").length != value.split(",").length) {
				Log.e("PostMessage", "配置错误：要发送的dvid个数与value个数不一致");
				if (dialog != null) {
					dialog.dismiss();
				}
				return false;
			}
			String[] valueArr = value.split(",");
			StringBuilder temp = new StringBuilder();
			for (int i = 0; i < valueArr.length; i++) {
				String explainValue = ParserUtil.calcExpress(container, valueArr[i], Integer.parseInt(decimal), round);
				temp.append(explainValue).append(",");
			}
			// Drops the trailing comma: "1,2," becomes "1,2".
			int index = temp.lastIndexOf(",");
			temp = temp.deleteCharAt(index);
			if (!device.isVirtual()) {
				if (ViewGlobal.viewAction != null) {
					ViewGlobal.viewAction.sendCommandWithTwoValues(device.getId(), dvid, temp.toString());
				}
			} else {
				//虚拟设备
				String statusUpdate = "{\"as\":{\"" + dvid + "\":\"" + temp.toString() + "\"},\"from\":\"" + device.getId() + "\"}";
				device.updateStatus(dvid, temp.toString());
				JSONObject json;
				try {
					json = new JSONObject(statusUpdate);
					DeviceViewManager.applyStatusUpdate(device, json);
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
