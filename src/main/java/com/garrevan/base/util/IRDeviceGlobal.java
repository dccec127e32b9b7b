/*
 * Keeps an in-memory cache of infrared remote-control libraries, which are JSON objects identified
 * by their "rid" field, plus a map from device id to rid. Each device's rid is persisted through
 * CacheManager under "ir_rcid_" plus the device id. A library's content is read from "<rid>.json"
 * in the IRLibrary folder on the SD card. loadDeviceIRLibrary warms both caches for a whole device
 * list. getIRLib resolves a single device lazily and falls back to the rid held in the device's
 * own status. The list and map are shared static state with no locking.
 */
package com.garrevan.base.util;

import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.Device;
import com.garrevan.base.manager.CacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IRDeviceGlobal {

	public static final String RID = "rid";
	public static final String ZIP_TYPE = "1";
	public static final String VERSION_TYPE = "1";
	public static final String VERSION = "version";
	public static final String ZIP = "zip";
	public static final String AS = "as";
	public static final String YAOkAN_V = "v";
	public static final String RC_COMMAND = "rc_command";
	public static boolean sIsRemoveTimerTaskTipShown = false;
	public static Map<String, String> sDeviceRidMap = new HashMap<String, String>();
	public static List<JSONObject> sIRLibraryList = new ArrayList<JSONObject>();
	public static String sSelfLibId;
	public static String sIRDeviceIdForSelfMatch;
	public static String sIRDeviceIdForDownLoadLib;
	public static boolean sIsIRLibDownloading;
	public static boolean sIsIRLibDownloadingPassive;

	public static enum IR_YAOKAN_KEY_VERSION_1 {
		ON("on"), OFF("off"), AH("ah"), AR("ar"), AA("aa"), AD("ad"), AW("aw");

		private String mValue;

		/**
		 * Each constant carries the short key string that getKey() returns.
		 */
		IR_YAOKAN_KEY_VERSION_1(String value) {
			mValue = value;
		}

		public String getKey() {
			return mValue;
		}
	}

	// 为列表中的设备加载已缓存的遥控器库，并记录设备id与rid的对应关系
	 public static void loadDeviceIRLibrary(List<Device> deviceList) {
		 // A null list is ignored. A device with no persisted rid is skipped entirely, so it gets
		 // no map entry either.
		 if(deviceList != null){
			 for(Device device : deviceList){
				 String key = "ir_rcid_" +device.getId();
				 String savedRid = CacheManager.getString(key,null);
				 if(savedRid != null){
					 // A library whose rid is already in the list is not read again, so devices
					 // that share a rid share one JSONObject.
					 boolean addNew = true;
					 for (JSONObject irLib : sIRLibraryList) {
						 String rid = irLib.optString(RID, "");
						 if (rid.equals(savedRid)) {
							 addNew = false; 
							 break;	
						 }
		       		 }
		        	
					 if(addNew){
		        		    
						 String fileName = savedRid + ".json";
						 // A missing file is skipped, and a file that fails to parse is logged and
						 // skipped. In both cases the device is still mapped to its rid below.
						 if (FileUtil.sdcardFileExist("IRLibrary", fileName)) {
							 String content = FileUtil.readSdcardFileContent("IRLibrary", fileName);
							 try {
								 JSONObject irJson =  new JSONObject(content);
								 sIRLibraryList.add(irJson);
								 
							 } catch (JSONException e) {
								 Log.e("loadDeviceIRLibrary", e.getMessage());
							 }
							 
						 }		 
					 }
					 sDeviceRidMap.put(device.getId(), savedRid);//将匹配到的设备id和rid放入map
				 }
			 } 
		 }
	 }
	
	// 获取设备的遥控器库，如果不存在则加载到IRLibraryList中
	public static JSONObject getIRLib(Device device) {
		JSONObject irJson = null;
		String savedRid = null;
		if (device == null) {
			return null;
		}
		// The map is checked first, then the persisted cache. Only a non-null cached rid is added
		// to the map.
		if(!sDeviceRidMap.containsKey(device.getId())){
			String key = "ir_rcid_" +device.getId();
			String curRid = CacheManager.getString(key,null);
			if(curRid != null){
				sDeviceRidMap.put(device.getId(), curRid);
			}
		}
		
		savedRid = sDeviceRidMap.get(device.getId());
		Log.i("IRDeviceGlobal", "getIRLib sDeviceRidMap savedRid:" + savedRid);
		// 如果rid为null则认为首次加载该设备，从设备状态的attribute status中获取rid
		if (savedRid == null) {
			JSONObject objStatus = device.getStatus();
			if (null != objStatus) {
				JSONObject objAs = objStatus.optJSONObject(AS);
				if (objAs != null) {
					savedRid = objAs.optString(Constant.IR_KTB_AID.CURRENT_THIRD_ID.getAid(), "");
					String key = "ir_rcid_" +device.getId();
					CacheManager.addCache(new String []{key}, new String[]{savedRid});
					sDeviceRidMap.put(device.getId(), savedRid);
				}
			}
		}
		Log.i("IRDeviceGlobal", "getIRLib getStatus savedRid:" + savedRid);
		if (null != savedRid) {
			// A linear search by rid. The first library with a matching rid is used.
			for (JSONObject irLib : sIRLibraryList) {
				String rid = irLib.optString(RID, "");
				if (rid.equals(savedRid)) {
					irJson = irLib;
					break;	
				}
       		 }
            String fileName = savedRid + ".json";
            // 遥控器库不存在，则加载
            if (null == irJson && FileUtil.sdcardFileExist("IRLibrary", fileName)) {
            	Log.i("IRDeviceGlobal", "load ir lib");
            	String content = FileUtil.readSdcardFileContent("IRLibrary", fileName);
				try {
					irJson = new JSONObject(content);
					sIRLibraryList.add(irJson);
				} catch (JSONException e) {
					Log.e("IRDeviceGlobal", "getIRLib error:" + e.getMessage());
				}
            }
		} else {
			Log.e("IRDeviceGlobal", "getIRLib savedRid null");
		}
		return irJson;
	}
}
