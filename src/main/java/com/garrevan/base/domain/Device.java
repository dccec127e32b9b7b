/*
 * Models one device as the app sees it: descriptive fields, online flags, OTA state, and a status
 * JSONObject whose "as" object carries numeric-string keys mirrored from the device's own fields.
 * setOnline, setLanOnline, setGuess and setStatus write their values into "as", so getStatus
 * reflects them. updateStatus(JSONObject) merges pushed "post" messages into "as" and "asc".
 * setStatus rebuilds "as" from local state, DBUtil, VersionManager and the Bluetooth adapter, so
 * Global.context must be set before it runs.
 */
package com.garrevan.base.domain;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.garrevan.base.data.DBUtil;
import com.garrevan.base.manager.VersionManager;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Device {
	protected static final String TAG = "Device";
    
    protected String id;
    protected String name;
    protected String modelId;
    protected String firm;
    protected String product;
    protected String model;
    protected String resVer;
    protected boolean online;
    protected String pin;
    protected String lanPin;
    protected boolean lanOnline;

    protected boolean isFirstShow = true;
    protected String msgId;
    protected JSONObject status;
    protected int order;
    protected String bindTime;
    protected boolean isDefault = false;
    /**
     * pid "0" makes a device neither a gateway nor a sub-device, "1" marks a gateway, and any
     * other value marks a sub-device.
     */
    protected String pid = "0";
    protected JSONArray otaStatus;
    /**
     * Starts true and is cleared only by setStatus or setQueryFailed, so a device counts as failed
     * until a full status arrives.
     */
    protected boolean queryFailed = true;
    protected boolean needReQuery;
    protected boolean host = false;
    
    protected boolean isOld = false;
    protected boolean isVirtual = false;
    
    private long findTime;
    private String mac;
    
    /**
     * The guess values are kept here because setStatus replaces the status object; getStatus
     * writes them back into "as" under keys 1005, 1004 and 1006 on every read.
     */
    private String guessKey;
	private String guessProduct;
    private String guessResult;
    private boolean nameChanged;
    private boolean isH5 = false;
    protected JSONObject menuStatus;
    private int currentSpeechIndex;
	
	/**
	 * Seeds "as" with seven keys set to "0", so the setters that write into "as" find it before
	 * any setStatus; a parse failure is only printed and leaves status null.
	 */
	public Device(){
		try {
			status = new JSONObject(
					"{\"as\":{\"1001\":\"0\",\"1000\":\"0\",\"1002\":\"0\",\"1003\":\"0\",\"1007\":\"0\",\"3006\":\"0\",\"1009\":\"0\"}}");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    public void setId(String id) {
    	this.id = id;
    }
    
    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getFirm() {
        return firm;
    }

    public void setFirm(String firm) {
        this.firm = firm;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
    
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
    
    /**
     * Joins the fields with underscores; for example firm a, product b, model c and resVer 2 give
     * a_b_c_2.zip. getFolderName builds the same name without the version and the extension.
     */
    public String getZipFileName() {
    	return firm + "_" + product + "_" + model + "_" + resVer + ".zip";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResVer() {
        return resVer;
    }

    public void setResVer(String resVer) {
        this.resVer = resVer;
    }
    
    public boolean isOnline() {
        return online;
    }

    /**
     * Key 1002 follows this flag; key 1003 becomes "1" only while the LAN flag is set and this
     * flag is cleared.
     */
    public void setOnline(boolean online) {
    	updateStatus(String.valueOf(1002), online ? "1" : "0");
    	if (isLanOnline()) {
    		updateStatus(String.valueOf(1003), online ? "0" : "1");
    	} else {
    		updateStatus(String.valueOf(1003), "0");
    	}
        this.online = online;
    }

	public String getLanPin() {
		return lanPin;
	}
	
	/**
	 * Returns the LAN pin concatenated with itself, so 1234 becomes 12341234.
	 */
	public String getFullLanPin() {
		return lanPin+lanPin;
	}

	public void setLanPin(String lanPin) {
		this.lanPin = lanPin;
	}
	
    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
	
    public String getId() {
        return id;
    }

	public boolean isLanOnline() {
		return lanOnline;
	}

	/**
	 * Key 1001 follows this flag; key 1003 becomes "0" whenever the device is online, and
	 * otherwise copies the new LAN flag.
	 */
	public void setLanOnline(boolean lanOnline) {
		updateStatus(String.valueOf(1001), lanOnline ? "1" : "0");
		if (isOnline()) {
			updateStatus(String.valueOf(1003), "0");
		} else {
			updateStatus(String.valueOf(1003), lanOnline ? "1" : "0");
		}
		this.lanOnline = lanOnline;
	}
	
	public boolean isFirstShow() {
		return isFirstShow;
	}

	public void setFirstShow(boolean isFirstShow) {
		this.isFirstShow = isFirstShow;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	
	public String getFolderName(){
		return firm+"_"+product+"_"+model;
	}
	
	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
	
	public JSONArray getOtaStatus() {
		return otaStatus;
	}

	public void setOtaStatus(JSONArray otaStatus) {
		this.otaStatus = otaStatus;
	}

	public boolean isSubDevice(){
		return !pid.equals("0") && !pid.equals("1");
	}

	public boolean isGateway(){
		return pid.equals("1");
	}

	public boolean isQueryFailed() {
		return queryFailed;
	}

	public void setQueryFailed(boolean queryFailed) {
		this.queryFailed = queryFailed;
	}

	/**
	 * Returns the live status object after rewriting the guess keys, so a caller that modifies it
	 * changes this device's state.
	 */
	public JSONObject getStatus() {
		setGuess(guessKey, guessProduct, guessResult);
		return status;
	}
	
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getBindTime() {
		return bindTime;
	}

	public void setBindTime(String bindTime) {
		this.bindTime = bindTime;
	}
	
	public long getFindTime() {
		return findTime;
	}

	public void setFindTime(long findTime) {
		this.findTime = findTime;
	}
	
	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
	
	@Override
	public String toString() {
		// The text is labelled BaseDevice and leaves out mac, findTime, the guess values, isOld,
		// isVirtual, isH5 and menuStatus.
		return "BaseDevice{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", modelId='" + modelId + '\'' +
				", firm='" + firm + '\'' +
				", product='" + product + '\'' +
				", model='" + model + '\'' +
				", resVer='" + resVer + '\'' +
				", online=" + online +
				", pin='" + pin + '\'' +
				", lanPin='" + lanPin + '\'' +
				", lanOnline=" + lanOnline +
				", isFirstShow=" + isFirstShow +
				", msgId='" + msgId + '\'' +
				", status=" + status +
				", order=" + order +
				", bindTime='" + bindTime + '\'' +
				", isDefault=" + isDefault +
				", pid='" + pid + '\'' +
				", otaStatus=" + otaStatus +
				", queryFailed=" + queryFailed +
				", needReQuery=" + needReQuery +
				", host=" + host +
				'}';
	}

	public boolean isNeedReQuery() {
		return needReQuery;
	}

	public void setNeedReQuery(boolean needReQuery) {
		this.needReQuery = needReQuery;
	}
	
	public boolean isHost() {
		return host;
	}

	public void setHost(boolean host) {
		this.host = host;
	}

	/**
	 * A fault is reported only when "fids" holds at least one element and the first element, as a
	 * string, is not -1.
	 */
	public boolean hasFault() {
		if (status.has("fids")) {
			JSONArray fids = status.optJSONArray("fids");
			if (fids.length() == 0) {
				return false;
			} else {
				if (fids.opt(0).toString().equals("-1")) {
					return false;
				} else {
					return true;
				}
			}
		} else {
			return false;
		}
	}
	
	public boolean isOld() {
    	return isOld;
    }
	
	public void setIsOld(boolean isOld) {
    	this.isOld = isOld;
    }
	
	public boolean isVirtual() {
		return isVirtual;
	}

	public void setIsVirtual(boolean isVirtual) {
		this.isVirtual = isVirtual;
	}
    
    /**
     * queryFailed is cleared before "as" is looked up, so a status without "as" throws
     * JSONException after the new object has been stored and the flag cleared.
     */
    public void setStatus(JSONObject status) throws JSONException {
    	this.status = status;
    	queryFailed = false;
    	JSONObject as = this.status.getJSONObject("as");
    	as.put(String.valueOf(1001), isLanOnline() ? "1" : "0");
    	String userId = Global.user == null ? null : Global.user.getUid();
		// Key 1000 receives the unread message count for this device and the current user, or for
		// a null user id when nobody is logged in.
		int normalCount = DBUtil.instance().getUnReadMsgCount(id, "typeDevice", userId);
		as.put(String.valueOf(1000), String.valueOf(normalCount));
		// Here key 1002 is "1" if either link is up, and key 1003 is "1" only when the LAN link is
		// up and the other is down.
		as.put(String.valueOf(1002), (isOnline() || isLanOnline()) ? "1" : "0");
		as.put(String.valueOf(1003), (!isOnline() && isLanOnline()) ? "1" : "0");
		DeviceVersion version = VersionManager.instance().getVersion(id);
    	// Key 1009 is "1" only when VersionManager has a version for this id with a non-empty new
    	// version.
    	String ota = (version == null || TextUtils.isEmpty(version.getNewVersion())) ? "0" : "1";
		as.put(String.valueOf(1009), ota);
		as.put(String.valueOf(1010), Global.locale().toString()); // 补充上报客户端语言设置
		// BluetoothManager exists only from API level 18, so older systems report key 1011 as "0"
		// without a query; on newer systems it is "1" when an adapter exists and is enabled.
		if (Build.VERSION.SDK_INT >= 18) {
			BluetoothAdapter bluetoothAdapter = ((BluetoothManager)Global.context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
			if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
				as.put(String.valueOf(1011), "1");
			} else {
				as.put(String.valueOf(1011), "0");
			}
		} else {
			as.put(String.valueOf(1011), "0");
		}
		Log.i("report", "Init i guess dvid");
		as.put(String.valueOf(1005), guessKey == null ? "" : guessKey);
		as.put(String.valueOf(1004), guessProduct == null ? "" : guessProduct);
		as.put(String.valueOf(1006), guessResult == null ? "0" : guessResult);
    }
    
    public void updateStatus(JSONObject status) throws JSONException {
    	// Only messages whose cmd is "post" are applied. Incoming "as" keys overwrite or add
    	// entries one at a time, so keys absent from the message keep their values: current
    	// {"1001":"0","1002":"1"} plus incoming {"1002":"0"} gives {"1001":"0","1002":"0"}.
    	if ("post".equals(status.optString("cmd"))) {
    		if (status.has("as")) {
        		JSONObject newStatus = status.getJSONObject("as");
        		JSONObject curStatus = this.status.getJSONObject("as");
        		Iterator<String> it = newStatus.keys();
        		while (it.hasNext()) {
        			String key = it.next();
        			curStatus.put(key, newStatus.getString(key));
        		}
        	}
        	if (status.has("asc")) {
        		JSONObject newStatus = status.getJSONObject("asc");
        		// With no current "asc", the incoming object itself is stored, so later merges
        		// write into the object that the caller passed in.
        		JSONObject curStatus = this.status.optJSONObject("asc");
        		if (curStatus == null) {
        			this.status.put("asc", newStatus);
        		} else {
        			Iterator<String> it = newStatus.keys();
        			while (it.hasNext()) {
        				String key = it.next();
        				curStatus.put(key, newStatus.getString(key));
        			}
        		}
        		
        	}    		
    	}    	
    }

    

	/**
	 * Does nothing when status is null or when Util.isNumeric rejects the key; a JSON failure is
	 * printed and swallowed.
	 */
	public void updateStatus(String key, String value) {
		if (status != null) {
			try {
				JSONObject as = status.getJSONObject("as");
				if (as != null) {
					if (Util.isNumeric(key))
					as.put(key, value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stores the values, then writes them into "as", using "" for a null dvid or productId and "0"
	 * for a null ssid.
	 */
	public void setGuess(String dvid, String productId, String ssid) {
		this.guessKey = dvid;
		this.guessProduct = productId;
		this.guessResult = ssid;
		try {
			JSONObject as = status.getJSONObject("as");
			if (as != null) {
				as.put(String.valueOf(1005), guessKey == null ? "" : guessKey);
				as.put(String.valueOf(1004), guessProduct == null ? "" : guessProduct);
				as.put(String.valueOf(1006), guessResult == null ? "0" : guessResult);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns the value stored under dvid in "asc", or -1; a missing dvid is only logged.
	 */
	public int getDvidAuth(String dvid) {
		// A null status, or a status without "asc", also yields -1.
		if (status == null) {
			return -1;
		} else {
			JSONObject asc = status.optJSONObject("asc");
			if (asc != null) {
				try {
					return asc.getInt(dvid);
				} catch (JSONException e) {
					Log.e(TAG, "dvid "+dvid+" 未设置权限");
				}
			} 
		}
		
		return -1;
	}
	
	public boolean isNameChanged() {
		return nameChanged;
	}

	public void setNameChanged(boolean nameChanged) {
		this.nameChanged = nameChanged;
	}
	
	public boolean isH5() {
		return isH5;
	}

	public void setH5(boolean h5) {
		isH5 = h5;
	}
	
	public JSONObject getMenuStatus() {
		return menuStatus;
	}

	public void setMenuStatus(JSONObject menuStatus) {
		this.menuStatus = menuStatus;
	}

	public void setCurrentSpeechIndex(int currentSpeechIndex) {
		this.currentSpeechIndex = currentSpeechIndex;
	}

	public int getCurrentSpeechIndex() {
		return currentSpeechIndex;
	}

	/**
	 * Reads only the element at index 1. The result is false for a null or empty array and when
	 * that element is 0, 7 or 8; optInt gives 0 for a missing or non-numeric element, so that case
	 * is false as well.
	 */
	public boolean isUpgrading() {
		if (otaStatus == null || otaStatus.length() == 0) {
			return false;
		} else {
			return otaStatus.optInt(1) != 0 && otaStatus.optInt(1) != 7 && otaStatus.optInt(1) != 8;
		}
	}
}
