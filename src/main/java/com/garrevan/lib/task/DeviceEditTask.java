/*
 * Sends a device rename to the server off the main thread and applies the outcome on the main
 * thread. On success, the cached device in DeviceManager takes the new name, message 2011 is sent,
 * and message rows whose DEVICE matches the id get the name as TITLE. On failure, message 2012
 * carries an error text.
 */
package com.garrevan.lib.task;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.garrevan.lib.R;
import com.garrevan.lib.core.ActionControl;
import com.garrevan.lib.data.DBUtil;
import com.garrevan.lib.domain.Device;
import com.garrevan.lib.domain.MTalkResult;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.util.Errors;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Util;

public class DeviceEditTask extends AsyncTask<Device, Void, MTalkResult> {
	private Device device;

	@Override
	protected MTalkResult doInBackground(Device... params) {
		MTalkResult res = null;
		try {
			// Assigned before the server call, so onPostExecute can read the id and name whatever
			// the call does.
			device = params[0];
			res = ActionControl.editDeviceName(params[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	protected void onPostExecute(MTalkResult result) {

		if (result != null) {
			if (result.getSuccess() == 1) {
				Device tmpDevice = DeviceManager.instance().getDevice(device.getId());
				if (tmpDevice != null) {
				    tmpDevice.setName(this.device.getName());
				}
				
				Global.instance().sendMsg(2011);
				
				// 更新消息表
				ContentValues values = new ContentValues();
				values.put("TITLE", device.getName());
				DBUtil.getInstance().updateMsg(values, "DEVICE=?", new String[]{device.getId()});
			} else {
				// A mapped error code wins over the server message; with neither, nothing is sent.
				if (result.getErrorcode() != null) {
					Global.instance().sendMsg(2012,
							Errors.instance().getError(result.getErrorcode()));
				} else if (result.getMsg() != null) {
					Global.instance().sendMsg(2012, result.getMsg());
				}
			}
		} else {
			// A null result, from no reply or from a caught exception, reports the
			// server-unreachable string.
			Global.instance().sendMsg(2012,
					Util.getString(R.string.tip_server_unconnect));
		}
	}
}
