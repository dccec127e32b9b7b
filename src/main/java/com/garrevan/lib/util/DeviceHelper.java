package com.garrevan.lib.util;

import android.graphics.drawable.Drawable;

import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.Device;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.util.IRDeviceGlobal;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.ProductCatalog;
import com.garrevan.lib.service.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Device helpers shared by the device services, messages and pages.
 */
public class DeviceHelper {

	/** Beacon devices carry the proximity UUID FDA50693-... as their id. */
	public static boolean isFda50693Device(String did) {
		return did != null && did.toLowerCase().startsWith("fda50693");
	}

	/** The device's icon from the product catalog. */
	public static Drawable getDeviceIcon(String modelId, boolean parent) {
		return ProductCatalog.getInstance().getIcon(modelId, parent);
	}

	/** Whether the current user is the host (host == 1) in a device's user list. */
	public static boolean isCurrentUserHost(JSONArray users) {
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.optJSONObject(i);
			if (user != null && user.optInt("host") == 1) {
				return user.optString("uid").equals(UserSession.currentUser.getUid());
			}
		}
		return false;
	}

	/** Whether a device of the list already has this name. */
	public static boolean isDeviceOnline(String name) {
		return DeviceManager.getInstance().hasDeviceNamed(name);
	}

	/**
	 * The sort request body ({"dids":[...]}) that moves the device at index from by distance
	 * places toward the front. Null when either index is outside the list.
	 */
	public static JSONObject moveDeviceOrder(int distance, int from, List<Device> devices) {
		int to = from - distance;
		if (from < 0 || from >= devices.size() || to < 0 || to >= devices.size()) {
			return null;
		}
		JSONArray dids = new JSONArray();
		Device moved = devices.get(from);
		for (Device device : devices) {
			if (device != moved) {
				dids.put(device.getId());
			}
		}
		JSONArray sorted = new JSONArray();
		for (int i = 0, j = 0; i < devices.size(); i++) {
			sorted.put(i == to ? moved.getId() : dids.opt(j++));
		}
		JSONObject body = new JSONObject();
		try {
			body.put("dids", sorted);
		} catch (org.json.JSONException e) {
			return null;
		}
		return body;
	}

	/**
	 * A socket with an infrared remote reports the remote library id it uses in its status;
	 * it is remembered for the device so that its library can be found.
	 */
	public static void applyIrSettings(Device device, JSONObject as) {
		if (as == null || !as.has(Constant.IR_KTB_AID.CURRENT_THIRD_ID.getAid())) {
			return;
		}
		String rid = as.optString(Constant.IR_KTB_AID.CURRENT_THIRD_ID.getAid());
		CacheManager.addCache(new String[]{"ir_rcid_" + device.getId()}, new String[]{rid});
		IRDeviceGlobal.sDeviceRidMap.put(device.getId(), rid);
	}
}
