/*
 * Holds a SpeechCommand and reports reply outcomes by posting 2051 with this message when the base
 * handle returns true, and 2052 otherwise. Its JSON form is an empty string.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.domain.SpeechCommand;
import com.garrevan.lib.util.Global;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechCommandMessage extends Message{
	private SpeechCommand command;
	
	@Override
	public String getJson() {
		return "";
	}

	@Override
	public boolean handle(JSONObject obj) throws JSONException {
		boolean handle = super.handle(obj);
		if(handle){
			Global.instance().sendMsg(2051, this);
		}else{
			Global.instance().sendMsg(2052, this);
		}
		return handle;
	}

	public SpeechCommand getCommand() {
		return command;
	}

	public void setCommand(SpeechCommand command) {
		this.command = command;
	}

}
