/*
 * Builds a "reset" request for one device from its did and dpin, both null after the no-argument
 * constructor until the setters run; getJson reads whatever they hold when called. A successful
 * reply posts 9041 with the device id and then removes the device from DeviceManager. A failed
 * reply posts 9042 with the error text.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetMessage extends Message{
	private String did;
	private String dpin;
	
	public ResetMessage(){
		
	}
	
	public ResetMessage(String did, String dpin){
		this.did = did;
		this.dpin = dpin;
	}
	
	@Override
	public String getJson() {
		return Util.getJsonString(new String[] { "cmd", "did", "dpin", "mid" }, new Object[] { "reset", did, dpin, mid });
	}

	@Override
	public boolean handle(JSONObject obj) throws JSONException {
		super.handle(obj);
		if(success == 1){
			Global.instance().sendMsg(9041, this.did);
			DeviceManager.instance().remove(did);
		}else{
			Global.instance().sendMsg(9042, this.error);
		}
		// Returns true for both success and failure.
		return true;
	}

	@Override
	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getDpin() {
		return dpin;
	}

	public void setDpin(String dpin) {
		this.dpin = dpin;
	}

}
