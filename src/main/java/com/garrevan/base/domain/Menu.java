/*
 * Models a menu as a JSON document whose "steps" array drives the class. setMenuJson(JSONObject)
 * stores the text and builds MenuStep objects for getStep, while getStepInfo, needDevice,
 * getStepIndex and getMaxStepIndex parse the stored text again. realStepMap caches the counted
 * device steps once per instance, and totalStep must be set separately because getStepInfo
 * compares against it.
 */
package com.garrevan.base.domain;

import android.text.TextUtils;

import com.garrevan.base.define.Constant;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Menu {
	
	private String id;
	private String menuJson;
	private String pic;
	private String name;
	private int totalStep = 0;
	/**
	 * Maps a 1-based count of device steps, as a string, to the 0-based array index of that step,
	 * as a string; filled on first use and never cleared.
	 */
	private Map<String, String> realStepMap;
	private List<MenuStep> steps = null;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMenuJson() {
		return menuJson;
	}
	public void setMenuJson(String menuJson) {
		this.menuJson = menuJson;
	}
	/**
	 * Appends one MenuStep per array entry to any existing list, numbered from 1; missing numbers
	 * become 0, flags false, text empty, and each key in "opts" becomes a command.
	 */
	public void setMenuJson(JSONObject menuJson) throws JSONException {
		this.menuJson = menuJson.toString();
		JSONArray stepsJson = menuJson.getJSONArray("steps");
		if(stepsJson != null){
			if(steps == null){
				steps = new ArrayList<MenuStep>();
			}
			for(int i = 0;i < stepsJson.length();i++){
				JSONObject item = (JSONObject) stepsJson.get(i);
				MenuStep step = new MenuStep();
				step.setIndex(i + 1);
				step.setNeedDevice(item.optInt("needDevice") == 1);
				step.setPause(item.optInt("pause") == 1);
				step.setNotice(item.optString("notice"));
				step.setIntro(item.optString("intro"));
				step.setPic(item.optString("pic"));
				step.setTime(item.optInt("time"));
				JSONObject opts = item.optJSONObject("opts");
				if(opts != null){
					Iterator<String> keys = opts.keys();
					while(keys.hasNext()){
						String key = keys.next();
						step.addCmd(key, opts.getString(key));
					}
				}
				steps.add(step);
			}
		}
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getTotalStep() {
		return totalStep;
	}
	public void setTotalStep(int totalStep) {
		this.totalStep = totalStep;
	}
	public String[] getStepInfo(String step, String runStatus, boolean isMultiSteps){
		Log.d("Menu", "getStepInfo step,status,isNew:" + step + "," + runStatus + "," + isMultiSteps);
	    // A non-numeric step, no stored text, an index outside the array or a parse error all end
	    // in null.
	    if(Util.isNumeric(step)){
	        // steps are 1-based; unless this is the last step in status "4" or a new step, the previous entry is used
	        int idx  = (totalStep == Integer.parseInt(step) && "4".equals(runStatus)) || isMultiSteps ? Integer.parseInt(step) - 1 : Integer.parseInt(step) - 2 ;
	        // Example: with totalStep 5, step "5" and runStatus "4" the index is 4, the fifth
	        // entry; step "3" with another status and isMultiSteps false gives index 1, the second
	        // entry.
	        if(menuJson != null){
	            JSONObject menuJsonObj;
	            try {
	                menuJsonObj = new JSONObject(menuJson);
	                JSONArray steps = menuJsonObj.getJSONArray("steps");
	                if(idx < steps.length() && idx >= 0){
	                    JSONObject s_t = steps.getJSONObject(idx);
	                    // Holds notice, picture and intro; an empty pic falls back to a local path
	                    // ending in the menu id and step, and an empty intro falls back to the
	                    // notice.
	                    String [] temp = new String[3];
	                    temp[0] = s_t.optString("notice");
	                    String pic = s_t.optString("pic");
	                    if(TextUtils.isEmpty(pic)){
	                        pic = "file:///mnt/sdcard/garrevan" + Constant.MENU_PATH + "/" + menuJsonObj.optString("id") + "/" + step;
	                    }
	                    temp[1] = pic;
	                    temp[2] = TextUtils.isEmpty(s_t.optString("intro")) ? temp[0] : s_t.optString("intro");
	                    return temp;
	                }
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return null;
	}
	
	/**
	 * stepNo is 1-based and reads the list from setMenuJson(JSONObject); null past the end or if
	 * that never ran.
	 */
	public MenuStep getStep(int stepNo){
		if(steps != null && stepNo <= steps.size()){
			return steps.get(stepNo - 1);
		}
		return null;
	}
	
	/**
	 * A missing needDevice key counts as needing the device, and only a value other than 1 rules
	 * it out; a step beyond the array, no stored text or a parse error gives false.
	 */
	public boolean needDevice(int stepNo){
		int idx = stepNo;
		if(menuJson != null){
			JSONObject menuJsonObj;
			try {
				menuJsonObj = new JSONObject(menuJson);
				JSONArray s_t = menuJsonObj.getJSONArray("steps");
				if(idx > s_t.length()){
					return false;
				}
				JSONObject item = (JSONObject) s_t.getJSONObject(idx - 1);
				if(item.has("needDevice") && item.getInt("needDevice") != 1){
					return false;
				}
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return  false;
	}
	
	/**
	 * Returns the 1-based array position of the index-th counted step, where a step counts when
	 * needDevice is absent or non-zero and opts is non-empty. Example: entries (needDevice 1, opts
	 * {a}), (needDevice 0), (no needDevice, opts {b}) give map 1→0, 2→2, so index 2 returns 3;
	 * unmatched indexes return 0.
	 */
	public int getStepIndex(int index){
		if(realStepMap == null){
			if(menuJson == null){
				return 0;
			}
			realStepMap = new HashMap<String, String>();
			Log.d("Menu", "getStepIndex menuJson:" + menuJson);
			try {
				JSONArray menuJsonObj = new JSONObject(menuJson).optJSONArray("steps");
				int tmpIndex = 1;
				for (int i = 0; menuJsonObj != null && i < menuJsonObj.length(); i++) {
					JSONObject temp = menuJsonObj.getJSONObject(i);
					JSONObject opts = temp.optJSONObject("opts");
					if(temp.optInt("needDevice", -1) != 0 && opts != null && opts.length() != 0){
						realStepMap.put(String.valueOf(tmpIndex), String.valueOf(i));
						tmpIndex++;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String result = realStepMap.get(String.valueOf(index));
		if(result != null){
			return Integer.valueOf(result) + 1;
		}
		return 0;
	}
	
	/**
	 * Builds the same map as getStepIndex and returns the position of the last counted step; 3 in
	 * that example.
	 */
	public int getMaxStepIndex(){
		if(realStepMap == null){
			if(menuJson == null){
				return 0;
			}
			realStepMap = new HashMap<String, String>();
			Log.d("Menu", "getMaxStepIndex menuJson:" + menuJson);
			try {
				JSONArray menuJsonObj = new JSONObject(menuJson).optJSONArray("steps");
				int tmpIndex = 1;
				for (int i = 0; menuJsonObj != null && i < menuJsonObj.length(); i++) {
					JSONObject temp = menuJsonObj.getJSONObject(i);
					JSONObject opts = temp.optJSONObject("opts");
					if(temp.optInt("needDevice", -1) != 0 && opts != null && opts.length() != 0){
						realStepMap.put(String.valueOf(tmpIndex), String.valueOf(i));
						tmpIndex++;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String result = realStepMap.get(String.valueOf(realStepMap.size()));
		if(result != null){
			return Integer.valueOf(result) + 1;
		}
		return 0;
	}
	
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
}
