/*
 * Renames a device group by sending cmd "modGroup" with name, id and mid. It posts itself with
 * 2043 when the base handler succeeds and 2044 when it fails, so listeners read name and id from
 * the message.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ModGroupMessage extends Message {
	
	private String name;
	/**
	 * Stays 0 unless setId is called before getJson.
	 */
	private int id;
	@Override
	public String getJson() {
		// The command literal is written here, so the inherited cmd field is never used for this
		// message.
		return Util.getJsonString(new String[] { "cmd", "name", "id","mid"},
				new Object[] { "modGroup", name, id,mid });
	}

	
	@Override
	public boolean handle(JSONObject jsonobject) throws JSONException {
		boolean isSuccess = super.handle(jsonobject);
		if(isSuccess){
			Global.instance().sendMsg(2043,this);
		}else{
			Global.instance().sendMsg(2044,this);
		}
		return isSuccess;
	}
	
	/**
	 * 设置要修改的设备组名称
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * 返回要修改的设备组名称
	 */
	public String getName() {
		return this.name;
	}
	
	public void setId(int id){
		this.id = id;
	}
	
	public int getId(){
		return id;
	}
}
