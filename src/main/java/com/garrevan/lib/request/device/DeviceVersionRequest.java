/*
 * Asks the server for version data of one module and turns the reply into a per-module flag plus a
 * cached copy. onSuccess drops replies that have neither a "device" nor a "module" object. It sets
 * the flag to "1" when either object carries "newVer" and to "0" otherwise. It then stores the
 * whole reply in VersionManager and posts the module name. Failure and timeout post the inherited
 * error.
 */
package com.garrevan.lib.request.device;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.manager.VersionManager;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Log;
import com.garrevan.view.util.ActionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceVersionRequest extends BaseRequest {

	public static final String TAG = "p";

	public String moduleName;

	public DeviceVersionRequest(String moduleName) {
		this.moduleName = moduleName;
		this.method = "GET";
		this.url = "/device/version/" + moduleName;
	}

	@Override
	protected void onSuccess(JSONObject result) throws JSONException {

		// A reply with neither key is logged and dropped, so the flag and VersionManager stay
		// unchanged and nothing is posted.
		if (result.has("device") == false && result.has("module") == false) {
			Log.e(TAG, "查询版本信息，数据返回异常.");
			return;
		}
		boolean flag = false;
		if (result.has("device")) {
			JSONObject device = result.getJSONObject("device");
			if (device.has("newVer")) {
				ActionUtil.changeModuleVersionFlag(moduleName, "1");
				flag = true;
			}
		}
		// The module object is checked only when the device object did not already report
		// "newVer"; a device with "newVer" sets "1" and skips this block.
		if (flag == false) {
			if (result.has("module")) {
				JSONObject module = result.getJSONObject("module");
				if (module.has("newVer")) {
					ActionUtil.changeModuleVersionFlag(moduleName, "1");
					flag = true;
				}
			}
		}
		if (flag == false) {
			ActionUtil.changeModuleVersionFlag(moduleName, "0");
		}
		// The reply is cached whether the flag is "1" or "0", and before the message is posted, so
		// handlers find it already stored.
		VersionManager.instance().addVersion(this.moduleName, result);
		BaseHandler.sendMsg(9032,
				this.moduleName);
	}
	
	@Override
	protected void onFail() {
		BaseHandler.sendMsg(9033, error);
	}
	
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(9033, error);
	}
	
}
