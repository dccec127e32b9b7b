package com.garrevan.lib.util;

import android.text.TextUtils;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.lib.category.MenuItem2;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.view.util.ActionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a device's fault list from the fault ids it reports and the faults.json of its design
 * package.
 */
public class FaultHandler {
	private static final String TAG = FaultHandler.class.getSimpleName();

	/**
	 * One item per reported fault id found in faults.json: name and description are the title (as
	 * the older FaultUtil kept it) and order the "push" flag (1 asks for a notification). The fault
	 * ids and their text also go to the device's panel and status (1007, 1008). With isWan set
	 * while the device is online on the LAN, or in an offline message, they are left alone.
	 */
	public static List<MenuItem2> buildFaultList(Device device, boolean isWan, JSONArray fids, boolean offline) {
		List<MenuItem2> faults = new ArrayList<MenuItem2>();
		Device listed = device == null ? null : DeviceManager.getInstance().getDevice2(device.getId());
		if (listed != null) {
			device = listed; // a device read from the database lacks its type and so its folder
		}
		if (device == null || fids == null || TextUtils.isEmpty(device.getFolderName())) {
			return faults;
		}
		try {
			String content = FileUtil.readSdcardFileContent(device.getFolderName(), "faults.json");
			JSONArray faultArray = content == null ? new JSONArray() : new JSONArray(content);
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < fids.length(); i++) {
				String fid = fids.optString(i);
				for (int j = 0; j < faultArray.length(); j++) {
					JSONObject fault = faultArray.getJSONObject(j);
					if (fid.equals(fault.optString("id"))) {
						MenuItem2 item = new MenuItem2();
						item.setName(fault.optString("title"));
						item.setDescription(fault.optString("title"));
						item.setOrder(fault.optInt("push"));
						item.setUrl(fault.optString("url"));
						faults.add(item);
						text.append(fault.optString("title")).append("\n").append(fault.optString("info")).append("\n\n");
					}
				}
			}
			if (!offline && !(isWan && device.isLanOnline())) {
				String ids = fids.length() == 0 || "-1".equals(fids.optString(0)) ? "0" : fids.join(",").replace("\"", "");
				ActionUtil.changeFaultInfo(device, ids, text.toString());
				device.updateStatus("1007", ids);
				device.updateStatus("1008", text.toString());
			}
		} catch (JSONException e) {
			Log.e(TAG, "faults.json of " + device.getId() + ": " + e.getMessage());
		}
		return faults;
	}
}
