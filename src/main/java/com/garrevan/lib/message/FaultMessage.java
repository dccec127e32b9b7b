/*
 * Handles a device fault push. When "fids" and a non-empty "from" are present, FaultUtil turns
 * them, together with the inherited isWan flag, into FaultInfo entries. The whole array is posted
 * with 9050, then each non-null entry whose id is not "-1" is posted on its own with 9007.
 */
package com.garrevan.lib.message;

import android.text.TextUtils;
import android.util.Log;

import com.garrevan.lib.domain.FaultInfo;
import com.garrevan.lib.util.FaultUtil;
import com.garrevan.lib.util.Global;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备故障报警
 */
public class FaultMessage extends Message {
	
	public static final String TAG = FaultMessage.class.getSimpleName();
	
	public FaultMessage() {
		this.cmd = "fault";
	}

	@Override
	public boolean handle(JSONObject jsonobject) throws JSONException {
		boolean result = false;
		Log.i(TAG, "json---"+jsonobject);
		if (jsonobject.has("fids")&& !TextUtils.isEmpty(jsonobject.optString("from"))) {
			
			FaultInfo[] faultInfos = FaultUtil.initDeviceFault(jsonobject.optString("from"),isWan,jsonobject.optString("fids"));
			
			// Returns false, with nothing posted, when FaultUtil yields null or no entries.
			// Otherwise it returns true.
			if(faultInfos == null || faultInfos.length == 0){
				return result;
			}
			
			Global.instance().sendMsg(9050, faultInfos);
			
			for(int  i = 0;i<faultInfos.length;i++){
				if(faultInfos[i] != null && !faultInfos[i].getId().equals("-1")){
					Global.instance().sendMsg(9007,faultInfos[i]);
				}
			}
			
			return true;
		}
		return result;
	}

}
