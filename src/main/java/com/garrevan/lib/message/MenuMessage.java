/*
 * Sends menu commands to a device and applies menu updates from it. actsType chooses the request.
 * "start", "stop", "end" and "pause" each send a short "acts" command naming that actsType. "send"
 * takes the stored menu's JSON from MenuManager, addresses it to the device and strips "name" from
 * acts and "startNotice" from each step. Call setActsType, and setMenuId for "send", before
 * getJson. Replies with actsType "post" refresh the sending device's status and menu info.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.domain.Device;
import com.garrevan.lib.domain.Menu;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.view.core.MenuManager;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.lib.util.Log;
import com.garrevan.lib.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuMessage extends Message {
	private static final String TAG = MenuMessage.class.getSimpleName();
	
	// 菜单id
	private String menuId;
	// 操作类型 start 启动 stop-暂停 end-结束
	private String actsType; 
	
	public void setMenuId(String menuid) {
		this.menuId = menuid;
	}
	
	/**
	 * cmd is not set here because getJson writes the literal "acts" or uses the stored menu's own
	 * JSON.
	 */
	public MenuMessage(String did) {
		this.did = did;
	}

	@Override
	public String getJson() {
		// A null or unknown actsType, or an unknown menu for "send", yields an empty string.
		String json = "";
		JSONObject menuJson = null;
		// The four simple branches differ only in the actsType value they send.
		if ("start".equals(actsType)) { // 启动
			json = Util.getJsonString(new String[] { "to", "cmd", "actsType", "mid" },
					new Object[] { did, "acts", "start", mid });
		} else if ("stop".equals(actsType)) { // 暂停
			json = Util.getJsonString(new String[] { "to", "cmd", "actsType", "mid" },
					new Object[] { did, "acts", "stop", mid });
		} else if ("end".equals(actsType)) { // 结束
			json = Util.getJsonString(new String[] { "to", "cmd", "actsType", "mid" },
					new Object[] { did, "acts", "end", mid });
		} else if ("pause".equals(actsType)) { // 急停操作
			json = Util.getJsonString(new String[] { "to", "cmd", "actsType", "mid" },
					new Object[] { did, "acts", "pause", mid });
		} else if ("send".equals(actsType)) {
			
			Menu m = MenuManager.instance().getMenu(menuId,true);
			if (m == null)
				return  "";
			
			String cmdStr = m.getMenuJson();
			if (cmdStr != null) {
				try {
					// Parsing a new object from the stored text means the edits below never touch
					// the menu's stored string.
					JSONObject tempjson = new JSONObject(cmdStr);
					tempjson.put("to", did);
					tempjson.put("mid", mid);
					// The acts object is edited in place inside tempjson, so the removals show up
					// in the serialized output.
					if(tempjson.has("acts")){
						menuJson = tempjson.getJSONObject("acts");
						if(menuJson.has("name") ){
							menuJson.remove("name"); 
						}
						JSONArray jsonarry = menuJson.optJSONArray("steps");
						if(jsonarry != null){
							for(int i=0;i<jsonarry.length();i++){
								JSONObject obj = jsonarry.getJSONObject(i);
								if(obj.has("startNotice")){
									obj.remove("startNotice");
								}
							}
						}
					}
					json = tempjson.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.i(TAG, "menu[" + menuId + "] not found");
			}
		}
		return json;
	}

	@Override
	public boolean handle(JSONObject jsonobject) throws JSONException {
		// The base result is ignored, and this handler returns true on every path that does not
		// throw.
		super.handle(jsonobject);
		// This local variable shadows the field and reads the reply's actsType, not the one that
		// was sent.
		String actsType = jsonobject.optString("actsType");
		if("post".equals(actsType)){
			from = jsonobject.optString("from");
			Device d = DeviceManager.instance().getDevice(from);
			// A "post" from a device DeviceManager does not know is accepted and ignored.
			if(d == null)
				return true ;
			// A "post" reply without an "acts" object throws JSONException before the status
			// update.
			JSONObject menu_temp = jsonobject.getJSONObject("acts");
			d.updateStatus(jsonobject);
			ActionUtil.changeMenuInfo(d,menu_temp);
		}
		return true ; 
	}
	
	public void setActsType(String actsType){
		this.actsType = actsType;
	}
}
