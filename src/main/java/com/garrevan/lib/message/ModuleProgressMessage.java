/*
 * Handles "otaPost" progress pushes. It copies "from" into did and otaStatus and otaProgress into
 * the fields, and a missing key keeps the previous value. It then posts itself with 9019 so
 * listeners can read did, status and progress, and always returns true.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.util.Global;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p> 模块进度查询 </p>
 */
public class ModuleProgressMessage extends Message {

	private int status;
	private int progress;

	public ModuleProgressMessage() {
		this.cmd = "otaPost";
	}

	public boolean handle(JSONObject jsonobject) throws JSONException {
		if (jsonobject.has("from"))
			did = jsonobject.getString("from");
		if (jsonobject.has("otaStatus"))
			status = jsonobject.getInt("otaStatus");
		if(jsonobject.has("otaProgress"))
			progress =jsonobject.getInt("otaProgress");
		Global.instance().sendMsg(9019, this);

		return true;
	}
	

	public int getStatus() {
		return status;
	}


	public void setStatus(int status) {
		this.status = status;
	}


	public int getProgress() {
		return progress;
	}


	public void setProgress(int progress) {
		this.progress = progress;
	}



}
