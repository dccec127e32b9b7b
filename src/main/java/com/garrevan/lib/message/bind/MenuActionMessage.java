/*
 * Sends recipe (menu) commands to a device and takes in its recipe-status reports. getJson picks
 * start, stop, pause, next step or send-recipe from action or cmd. An old device online on the LAN
 * gets a single "acts" command carrying actsType instead. handle converts legacy "acts" reports
 * into the actsPost shape, then updates the device status and recipe UI.
 */
package com.garrevan.lib.message.bind;

import android.text.TextUtils;

import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Menu;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.message.DeviceMessage;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.view.core.MenuManager;
import com.garrevan.view.util.ActionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜谱请求消息体 handler
 */
public class MenuActionMessage extends DeviceMessage {
	
	private static final String TAG = "f";
	
	private String menuId;
	private String action;
	private String step;

	/**
	 * cmd is left null here, so getJson branches on action until setCmd or handle sets cmd.
	 */
	public MenuActionMessage(String did) {
		this.to = did;
	}
	
	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}
	
    @Override
    public String getJson() {
    	Device d = DeviceManager.getInstance().getDevice2(to);
    	if (d == null) {
    		// An unknown device yields an empty string, not null. Any unmatched branch below also
    		// ends in "".
    		return "";
    	}
    	// Either field can select a branch, and earlier branches win. For example, action "stop"
    	// with cmd "actsStart" still sends a start.
    	if ("start".equals(action) || "actsStart".equals(cmd)) {		// 启动
    		if (d.isOld() &&  d.isLanOnline()) {
    			return Util.getJsonString(
    					new String[]{"to", "cmd", "actsType", "mid"}, 
    					new Object[]{to, "acts", "start", mid});
    		} else {
    			return Util.getJsonString(
    					new String[]{"to", "cmd", "mid"}, 
    					new Object[]{to, "actsStart", mid});
    		}
    	} else if ("stop".equals(action) || "actsStop".equals(cmd)) { 	// 停止
    		if (d.isOld() &&  d.isLanOnline()) {
    			return Util.getJsonString(
    					new String[]{"to", "cmd", "actsType", "mid"}, 
    					new Object[]{to, "acts", "stop", mid});
    		} else {
    			return Util.getJsonString(
    					new String[]{"to", "cmd", "mid"}, 
    					new Object[]{to, "actsStop", mid});
    		}
    	} else if ("pause".equals(action) || "actsPause".equals(cmd)) { // 暂停
    		if (d.isOld() &&  d.isLanOnline()) {
    			return Util.getJsonString(
    					new String[]{"to", "cmd", "actsType", "mid"}, 
    					new Object[]{to, "acts", "pause", mid});
    		} else {
    			return Util.getJsonString(
    					new String[]{"to", "cmd", "mid"}, 
    					new Object[]{to, "actsPause", mid});
    		}
    	} else if ("actsStep".equals(cmd)) { 	// 下一步
    		// A missing step is sent as an empty realStep rather than being dropped.
    		if(step == null){
    			step = "";
    			Log.e(TAG, "菜谱下一步指令出错，无步骤。");
    		}
    		return Util.getJsonString(
    				new String[]{"to", "cmd", "realStep", "mid"}, 
    				new Object[]{to, "actsStep", step, mid});
    	} else if ("send".equals(action) || "actsOpt".equals(cmd)) { 	// 发送菜谱步骤 
    		Menu menu = MenuManager.getInstance().getMenu(menuId, true);
    		if(menu != null){
    			String menuJson = menu.getMenuJson();
    			if(menuJson != null){
    				try {
						// The recipe JSON is parsed afresh here, so the removals below change only
						// this payload.
						JSONObject jo = new JSONObject(menuJson);
						jo.put("to", to);
						jo.put("mid", mid);
						if (jo.has("name")) {
							jo.remove("name");
						}
						JSONArray jarray = jo.optJSONArray("steps");
						JSONArray jlist = new JSONArray();
						// A recipe with no "steps" array is sent with an empty steps list.
						for (int i = 0; jarray != null && i < jarray.length(); i++) {
							JSONObject step = jarray.getJSONObject(i);
							JSONObject opts = step.optJSONObject("opts");
							// A step is skipped when needDevice is 0 or when opts is missing or
							// empty. An absent needDevice defaults to -1, so {"opts":{"t":"180"}}
							// is kept and {"needDevice":0,"opts":{...}} is dropped.
							if (step.optInt("needDevice", -1) == 0 || opts == null || opts.length() == 0) {
								continue;
							}
							// The steps keep only device-relevant fields. notice, pic, intro and
							// needDevice are stripped.
							if (step.has("notice")) {
								step.remove("notice");
							}
							if (step.has("pic")) {
								step.remove("pic");
							}
							if (step.has("intro")) {
								step.remove("intro");
							}
							if (step.has("needDevice")) {
								step.remove("needDevice");
							}
							jlist.put(step);
						}
						jo.put("steps", jlist);
						return jo.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			}else{
    				Log.e(TAG, "menu[" + menuId + "] not found, send failed");
    			}
    		}
    	}
    	return "";
    }
    
	@Override
	public boolean handle(JSONObject json) throws JSONException {
		if (json.has("acts")) {          // acts 格式的菜谱状态转换为 actsPost
            // For example, acts {"actsid":"7","status":"1","step":"2","leftTime":"30"} becomes cmd
            // actsPost, id 7, status 1, step and realStep 2, and left 30.
            JSONObject status = json.getJSONObject("acts");
            json.remove("actsType");
            json.remove("acts");
            json.put("cmd", "actsPost");
            json.put("id", status.optString("actsid"));
            json.put("status", status.optString("status"));
            json.put("step", status.optString("step"));
            json.put("realStep", status.optString("step"));    		
    		// optString gives "" for a missing field, so left and curTemp are added only when the
    		// report has them.
    		if (!TextUtils.isEmpty(status.optString("leftTime"))) {
    			json.put("left", status.optString("leftTime"));
    		}
    		if (!TextUtils.isEmpty(status.optString("curTemp"))) {
    			json.put("curTemp", status.optString("curTemp"));
    		}
    	}
		// Replaces this message's cmd with the reply's, or with "" if it has none, which changes
		// what a later getJson call would build.
		this.cmd = json.optString("cmd");
		if ("actsPost".equals(cmd)) {  // 菜谱上报消息
			this.from = json.optString("from");
			Device device = DeviceManager.getInstance().getDevice2(from);
			if(device != null){
				device.updateStatus(json);
				ActionUtil.changeMenuInfo(device, json);
			}
		}
		// Returns true for every report unless a JSON call above throws.
		return true;
	}

	public void setAction(String action) {
		this.action = action;
	}
	
	public void setStep(String step) {
		this.step = step;
	}

}
