/*
 * Handles the reply to a gateway "query" command by turning each well-formed entry of its
 * "devlist" array into a Device. Each device is stored both in the local database, under the
 * current user's username, and in DeviceManager. The reply's sender ("from") becomes each device's
 * parent id. A timeout posts code 2010 after the base timeout handling, and handle returns false
 * in every case.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.data.DBUtil;
import com.garrevan.lib.domain.Device;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.util.Global;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryGatewayMessage extends Message{

	public QueryGatewayMessage(){
		this.cmd = "query";
	}
	
	
	@Override
	public void timeout() {
		super.timeout();
		Global.instance().sendMsg(2010);
	}

	@Override
	public boolean handle(JSONObject obj) throws JSONException {
		if(obj.has("values")){
			
		}
		if(obj.has("devlist")){
			JSONArray devList = obj.getJSONArray("devlist");
			for(int index=0; index < devList.length(); index++){
				JSONObject devJSON = (JSONObject)devList.get(index);
				// Entries missing any of these four keys are skipped; "version" is optional and
				// defaults to an empty string.
				if(devJSON.has("did") && devJSON.has("dname") && devJSON.has("online")
						&& devJSON.has("model")){
					Device dev = new Device();
					dev.setId(devJSON.getString("did"));
					dev.setName(devJSON.getString("dname"));
					dev.setPid(from);
					dev.setType(devJSON.getString("model"));
					dev.setOnline(devJSON.getBoolean("online"));
					dev.setVersion(devJSON.optString("version"));
					// The message id is the decimal string of Global.nid() followed by an integer
					// from 0 to 99; for example, 57 and a random 0.42 give "5742".
					dev.setMsgId(String.valueOf(Global.nid()) + (int)(Math.random()*100));
					// The device is written to the database before it is registered in
					// DeviceManager.
					DBUtil.getInstance().addDevice(dev, Global.instance().getUser().getUsername());
					DeviceManager.instance().addDevice(dev);
				}
			}
		}
		return false;
	}

	
}
