/*
 * Writes an evaluated value into the device status under dvid, then mirrors it into the
 * container's matching DvidInfo, if any, so the view sees the same value.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.base.util.Log;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.domain.DvidInfo;
import com.garrevan.view.util.ViewUtil;

public class UpdateAction extends BaseAction {
	private static final String TAG = "UpdateAction";
	private String dvid;

	@Override
	public boolean perform(XmlContainer container, Context context,
			Object... params) {
		// Both the target key and the source expression are required.
		if (dvid == null || value == null) {
			Log.e(TAG, "dvid[" + dvid + "] or value is empty, can not update");
			return false;
		}
		// Evaluated with zero decimals and the rounding mode named "round".
		String value2 = getRealValue(container, value, "0", "round", params);
		container.getDevice().updateStatus(dvid, value2);
		DvidInfo info = ViewUtil.getDvid(container, dvid);
		if (info != null)
			info.setValue(value2);
		return true;
	}

}
