/*
 * Sends air-conditioner style infrared commands. When cmd is "opt" and the device status shows no
 * self-learned code but a third-party code, the first dvid/value pair is turned into a key of the
 * IR library's rc_command table, and the matching entry is sent to the module as one opt code. The
 * key combines the requested switch, mode or temperature with the mode and temperature currently
 * held in the status "as" object. In every other case the value is handed to SendAction and sent
 * the ordinary way.
 */
package com.garrevan.view.action;

import android.content.Context;
import android.text.TextUtils;

import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.IRDeviceGlobal;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.util.ParserUtil;
import com.garrevan.view.util.ViewGlobal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红外设备特殊定制的命令：满足条件时根据当前模式和温度组装操作码直接发送给模组。
 * 目前支持模式、开/关和设置温度。
 */
public class SendIRAction extends SendAction {
	/**
	 * Raw configured value, which may be a comma list. Only its first item is used on the special
	 * path, and the whole value is copied to the parent before delegating.
	 */
	private String value;
	private static final String TAG = "SendIRAction";
	/**
	 * 原始条件命令
	 */
	private Condition condition = null;
	@Override
	public boolean perform(XmlContainer container, Context context, Object... params) {
		Device device = container.getDevice();
		// Without a device there is no status to read and nothing to send, so the action fails.
		if (device == null) {
			return false;
		}
		// cmd, dvid and value must all be non-empty, so an empty value sends even an "opt" cmd
		// down the ordinary path.
		boolean isSpecialCmd = !TextUtils.isEmpty(cmd) && "opt".equals(cmd) && !TextUtils.isEmpty(dvid) && !TextUtils.isEmpty(value); //是否是特殊命令。
		//判断是不是红外设备特殊命令，如果是则通过当前参数组装optcode发送给模组
		if (isSpecialCmd && cmd.equals("opt")) { //只支持设置操作码,相当于现在空调。
			JSONObject obj = device.getStatus();
			boolean noParams = false;
			// A missing status or "as" object leaves noParams false, so the ordinary send is used.
			if(obj != null){
				JSONObject asJson = obj.optJSONObject("as");
				if(asJson != null){
					String current_self_id = asJson.optString(Constant.IR_KTB_AID.CURRENT_SELF_ID.getAid(), "");
					String current_third_id = asJson.optString(Constant.IR_KTB_AID.CURRENT_THIRD_ID.getAid(), "");
					//自学习码未设置且第三方码已设置时走特殊模式
					noParams = (current_self_id.equals(Constant.IR_KTB_AID_VALUE.CURRENT_SELF_ID_NONE.getValue())
							&& !current_third_id.equals(Constant.IR_KTB_AID_VALUE.CURRENT_THIRD_ID_NONE.getValue())); 
				}
			}
			// Virtual devices always take the ordinary path, even when the codes qualify.
			if(noParams && !device.isVirtual()){ //满足条件并且是真实设备，就走特殊模式。
				String[] dvidArray = dvid.split(","); //传入的是单个
				String[] valueArray = value.split(",");
				//通过表达式
				String valueStr = ParserUtil.calcExpress(container, valueArray[0], Integer.parseInt(decimal),round);
				String optcodestr = getOptCodeStr(device,dvidArray[0],valueStr);
				// When no opt code can be built nothing is sent, yet true is still returned, so
				// the ordinary send does not run either.
				if(optcodestr != null){
					ViewGlobal.viewAction.sendCommandWithArrays(device.getId(), new String[]{Constant.IR_KTB_AID.SEND_THIRD_OPT_CODE.getAid()}, new String[]{Util.convertJsonStrToMoudleType(optcodestr)});
				}
				return true; //取消后续执行。
			}
		}
		// The parent works from its own value field, so the local value is copied up before
		// delegating.
		super.value = value;
		return super.perform(container, context, params);
	}
	
	@Override
	public String getValue() {
		return value;
	}
	
	@Override
	public void setCondition(Condition condition){
		this.condition = condition;
	}
	
	/**
	 * Returns the JSON opt-code string for one dvid/value pair. It returns null when any argument
	 * is null, the device has no IR library, the status lacks a current temperature or mode, the
	 * pair maps to no key, or rc_command has no entry for the key.
	 */
	private String getOptCodeStr(Device device,String dvid,String value){
		if(device == null || dvid == null || value == null){
			return null;
		}
		String returnStr = null;
		JSONObject lib = IRDeviceGlobal.getIRLib(device);
		if(lib != null){
			JSONObject rc_command = lib.optJSONObject("rc_command");
			JSONObject statusJson = device.getStatus();
			
			String currentTemp = null;
			
			String currentMode = null;
			if (statusJson != null) {
				JSONObject asJson = statusJson.optJSONObject("as");
				if (asJson != null) {
					currentTemp = asJson.optString(Constant.IR_KTB_AID.CURRENT_TEMP.getAid(), "");
					currentMode = asJson.optString(Constant.IR_KTB_AID.MODE.getAid(), "");
				}
			}
			Log.i(TAG, "getOptCodeStr currentTemp,currentMode:"+currentTemp+","+currentMode);
			// Both stored values are required because the switch and temperature keys are built
			// from them.
			if(!TextUtils.isEmpty(currentTemp) && !TextUtils.isEmpty(currentMode)){
				String comandkey = null;
				// Switching on resends the current mode. Cold and hot keys carry the current
				// temperature, so cold at 26 gives the AR key followed by 26. Auto, blast and
				// dehumidify keys carry no temperature, and switching off uses the OFF key alone.
				if(dvid.equals(Constant.IR_KTB_AID.SWITCH.getAid())){
					//开
					if(value.equals(Constant.IR_KTB_AID_VALUE.SWITCH_ON.getValue())){
						//根据当前模式
						if(currentMode.equals(Constant.IR_KTB_AID_VALUE.MODE_COLD.getValue())){
							comandkey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AR.getKey()+currentTemp;
						}else if(currentMode.equals(Constant.IR_KTB_AID_VALUE.MODE_HOT.getValue())){
							comandkey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AH.getKey()+currentTemp;
						}else if(currentMode.equals(Constant.IR_KTB_AID_VALUE.MODE_AUTO.getValue())){
							comandkey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AA.getKey();
						}else if(currentMode.equals(Constant.IR_KTB_AID_VALUE.MODE_BLAST.getValue())){
							comandkey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AW.getKey();
						}else if(currentMode.equals(Constant.IR_KTB_AID_VALUE.MODE_DEHUMIDIFICATION.getValue())){
							comandkey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AD.getKey();
						}else{
							Log.e(TAG, "getOptCodeStr 模式暂不支持 aid,value:"+dvid+","+value);
						}
					}else if(value.equals(Constant.IR_KTB_AID_VALUE.SWITCH_OFF.getValue())){
						//关
						comandkey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.OFF.getKey();
					}
				}else if(dvid.equals(Constant.IR_KTB_AID.MODE.getAid())){
					// Changing mode uses the new mode's key, and only cold and hot append the
					// stored temperature.
					boolean isSetTemp = false;
					if(value.equals(Constant.IR_KTB_AID_VALUE.MODE_COLD.getValue())){
						comandkey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AR.getKey();
						isSetTemp = true;
					}else if(value.equals(Constant.IR_KTB_AID_VALUE.MODE_HOT.getValue())){
						comandkey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AH.getKey();
						isSetTemp = true;
					}else if(value.equals(Constant.IR_KTB_AID_VALUE.MODE_AUTO.getValue())){
						comandkey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AA.getKey();
					}else if(value.equals(Constant.IR_KTB_AID_VALUE.MODE_BLAST.getValue())){
						comandkey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AW.getKey();
					}else if(value.equals(Constant.IR_KTB_AID_VALUE.MODE_DEHUMIDIFICATION.getValue())){
						comandkey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AD.getKey();
					}else{
						Log.e(TAG, "getOptCodeStr 模式暂不支持 aid,value:"+dvid+","+value);
					}
					if(comandkey != null && isSetTemp){
						comandkey += currentTemp;
					}
				}else if(dvid.equals(Constant.IR_KTB_AID.CURRENT_TEMP.getAid())){
					// A temperature change only maps in cold or hot mode, and the new value is
					// appended rather than the stored one. For example, hot with value 24 gives
					// the AH key followed by 24.
					if(currentMode.equals(Constant.IR_KTB_AID_VALUE.MODE_COLD.getValue())){
						comandkey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AR.getKey();
					}else if(currentMode.equals(Constant.IR_KTB_AID_VALUE.MODE_HOT.getValue())){
						comandkey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AH.getKey();
					}else{
						Log.e(TAG, "getOptCodeStr 模式暂不支持 aid,value:"+dvid+","+value);
					}
					if(comandkey != null){
						comandkey += value;
					}
				}
	//			指令组装
				if(comandkey != null && rc_command != null){
					JSONObject rc = rc_command.optJSONObject(comandkey);
					if(rc != null){
						//特征码，特征码就是当前这个需要发送的指令的 key
						try {
							// zip and the library's "v" field each default to 1 when absent. Only
							// the selected entry is copied, not the whole table.
							JSONObject subCode = new JSONObject();
							subCode.put("zip", lib.optInt("zip",1));
							subCode.put("version", lib.optInt("v", 1));
							JSONObject subJson = new JSONObject();
							subJson.put(comandkey, rc);
							subCode.put("rc_command", subJson); //顶层是一个Json对象(key为zip,version，rc_command)
							
							returnStr = subCode.toString(); //组装完毕。
						} catch (JSONException e) {
							Log.e(TAG, "JSONException:"+e.getMessage());
						}
					}
				}
			}
			
			
		}
		return returnStr;
	}
}
