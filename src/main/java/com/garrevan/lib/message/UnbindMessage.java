/*
 * Builds an "unbind" request in one of four shapes and applies the reply. With isGateway set, the
 * id is sent as "gid". Otherwise the type adds "host" (HOST_UNBIND), "usr" (HOST_UNBIND_CLIENT) or
 * nothing (UNBIND), carrying user. On success it removes the cached infrared code list for models
 * listed in Constant.MODEL_16A_SOCKET, and removes the device from DeviceManager unless the type
 * is HOST_UNBIND_CLIENT. It then posts 3003 with the id; failure posts 3004 with the error.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.domain.Device;
import com.garrevan.lib.service.CacheManager;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.base.define.Constant;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindMessage extends Message {

	public enum UnbindType {
		HOST_UNBIND, HOST_UNBIND_CLIENT, UNBIND
	};
	
	private String did = null;
	private boolean isGateway = false;
	/**
	 * Defaults to UNBIND, so the no-argument constructor yields the plain form.
	 */
	private UnbindType type = UnbindType.UNBIND;
	private String user;

	public UnbindMessage() {

	}

	public UnbindMessage(String did, UnbindType type, String user) {
		this.did = did;
		this.type = type;
		this.user = user;
	}

	@Override
	public String getJson() {
		String json = "";
		// The gateway flag takes priority over type.
		if (isGateway) {
			json = Util.getJsonString(new String[] { "cmd", "mid", "gid" }, new Object[] { "unbind", mid, did });
		} else {
			switch (type) {
			case HOST_UNBIND:
				json = Util.getJsonString(new String[] { "cmd", "mid", "did", "host" }, new Object[] { "unbind", mid, did, user });
				break;
			case HOST_UNBIND_CLIENT:
				json = Util.getJsonString(new String[] { "cmd", "mid", "did", "usr" }, new Object[] { "unbind", mid, did, user });
				break;
			default:
				json = Util.getJsonString(new String[] { "cmd", "mid", "did" }, new Object[] { "unbind", mid, did });
				break;
			}
		}
		return json;
	}

	@Override
	public boolean handle(JSONObject obj) throws JSONException {
		super.handle(obj);
		if (success == 1) {
		    Device device = DeviceManager.instance().getDevice(did);
		    if(device != null){
		        // This local String shadows the type field only inside this block; the removal
		        // check below reads the enum field.
		        String type = device.getType();
	            boolean is16ALiuSocket = false;
	            // Linear scan of the model list, stopping at the first exact match.
	            for(int i=0; i<Constant.MODEL_16A_SOCKET.length; i++){
	                if(Constant.MODEL_16A_SOCKET[i].equals(type)){
	                    is16ALiuSocket = true;
	                    break;
	                }
	            }
	            if(is16ALiuSocket){
	                // The key is the prefix plus the id; did "abc" gives "infraredCodeList_abc".
	                CacheManager.remove("infraredCodeList_" + did);
	            }
		    }
		    // For HOST_UNBIND_CLIENT the device stays in DeviceManager.
		    if(type != UnbindType.HOST_UNBIND_CLIENT){
		        DeviceManager.instance().remove(did);
		    }
			Global.instance().sendMsg(3003, did);
		} else {
			Global.instance().sendMsg(3004, error);
		}
		// Returns true for both outcomes.
		return true;
	}

	@Override
	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}
	
	public void setGateway(boolean is) {
		this.isGateway = is;
	}

	@Override
	public void timeout() {
		super.timeout();
		Global.instance().sendMsg(3004);
	}

}
