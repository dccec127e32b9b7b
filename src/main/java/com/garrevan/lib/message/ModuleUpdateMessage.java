/*
 * Models a firmware upgrade push for one device. handle and handle2 find the target from "did" or
 * "gid" and accept the push only when the device is known and its OTA status is 0. On acceptance
 * they fill the routing fields through getDidOrGid, copy the version details through parseJson,
 * attach this message to the device with setUpgradeMsg and post it to Global with code 9018.
 * handle also requires a saved login and sets style 9027, while handle2 skips the login check and
 * sets style 9026. getJson later writes the new cloud and module versions with the routing fields
 * as a "pushrom" command.
 */
package com.garrevan.lib.message;

import android.text.TextUtils;

import com.garrevan.lib.domain.Device;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模组固件升级信息
 */
public class ModuleUpdateMessage extends Message implements Serializable {
	private static final long serialVersionUID = -8940058166696216842L;
	public static final String TAG = ModuleUpdateMessage.class.getSimpleName();
	
	/**
	 * Message id built in the constructor from Global.nid() followed by a random integer from 0 to
	 * 99; for example, nid "123" and a random draw of 0.457 give "12345".
	 */
	private String mid;
	/**
	 * Taken from the incoming "did", or from "gid" when "did" is absent; getDidOrGid overwrites it
	 * with Device.getId() for sub-devices.
	 */
	private String did;
	private String name; //设备名称
	/**
	 * Records which handler accepted the push: 9027 for handle, 9026 for handle2.
	 */
	private int style;
	
	/** 升级信息 */
	private String cloudVersion; //云端当前版本
	private String newCloudVersion; //*云端新版本号
	private String moduleVersion; //模组当前版本号
	private String newModuleVersion; //*模组新版本号
	private String versionInfo; //*云端版本升级信息
	private String moduleVersionInfo; //*模组版本信息
	private int versionType; //*云端版本强制升级标志
	private int moduleVersionType; //*模组版本强制升级标志
	private String versionTime; //*云端版本时间
	private String moduleTime; //*模组版本时间
	
	public ModuleUpdateMessage() {
		cmd = "pushrom";
		mid = Global.nid() + "" + (int) (Math.random() * 100);
	}
	
	@Override
	public boolean handle(JSONObject json) throws JSONException {
		if (!Global.instance().isSaveLogin())
			return false;
		
		// Stays false on every early return, so the caller learns that the push was dropped.
		boolean havingDevice = false;
		// "did" wins over "gid"; when neither key is present, did keeps whatever value it already
		// had and the lookup uses that.
		if (json.has("did")) {
			did = json.getString("did");
		} else if (json.has("gid")) {
			did = json.getString("gid");
		}
		Device d = DeviceManager.instance().getDevice(did);
		//无该设备或者该设备非正常未更新状态，则直接返回
		if (d == null || d.getOtaStatus() != 0) {
			return havingDevice;
		}
		name = d.getName();
		// Must run after did is set, because it looks the device up again to fill to (the parent
		// id for a sub-device, the device's own id otherwise).
		getDidOrGid();
		parseJson(json);
		havingDevice = true;
		style = 9027;
		// The device keeps a reference to this instance, so later setter calls on it are visible
		// through the device.
		d.setUpgradeMsg(this);
		Global.instance().sendMsg(9018, this);
		return havingDevice;
	}
	
	/**
	 * Same acceptance rules as handle, but without the saved-login check and with style 9026; it
	 * is not an override, so callers must invoke it directly.
	 */
	public boolean handle2(JSONObject json) throws JSONException {
		boolean havingDevice = false;
		if (json.has("did")) {
			did = json.getString("did");
		} else if (json.has("gid")) {
			did = json.getString("gid");
		}
		Device d = DeviceManager.instance().getDevice(did);

		if (d != null && d.getOtaStatus() == 0) {
			name = d.getName();
			getDidOrGid();
			parseJson(json);
			havingDevice = true;
			style = 9026;
			d.setUpgradeMsg(this);
			Global.instance().sendMsg(9018, this);
		}
		return havingDevice;
	}
	
	@Override
	public String getJson() {
		// Here "version" and "modVersion" carry the new versions, not the current ones that
		// parseJson reads from the same keys; cmd is written as a literal rather than from the cmd
		// field.
		return Util.getJsonString(new String[] { "cmd", "mid", "version", 
				"modVersion", "did", "to" }, 
				new Object[] {"pushrom", mid, newCloudVersion, newModuleVersion, did, to});
	}

	/**
	 * 获取to和did字段
	 */
	public void getDidOrGid() {
		// When the device is unknown, both to and did are left unchanged.
		Device d = DeviceManager.instance().getDevice(did);
		if (d != null) {
			if (d.isSubDevice()) {
				to = d.getPid();
				did = d.getId();
			} else {
				to = d.getId();
			}
		}
	}
	
	@Override
	public void timeout() {

	}
	
	/**
	 * Each key is copied only when present, so absent keys keep earlier values. A type mismatch,
	 * such as a non-numeric "versionPushType", throws inside the try, is printed, and skips every
	 * key after it.
	 */
	public void parseJson(JSONObject json) {
		try {
			if (json.has("version")){
				cloudVersion = json.getString("version");
			}
			
			if (json.has("newVersion")){
				newCloudVersion = json.getString("newVersion");
			}
			
			if (json.has("modVersion")){
				moduleVersion = json.getString("modVersion");
			}
			
			if (json.has("newModVersion")){
				newModuleVersion = json.getString("newModVersion");
			}
			
			if (json.has("versionInfo")){
				versionInfo = json.getString("versionInfo");
			}
			
			if (json.has("modVersionInfo")){
				moduleVersionInfo = json.getString("modVersionInfo");
			}
			
			if (json.has("versionPushType")){
				versionType = json.getInt("versionPushType");
			}
			
			if (json.has("modVersionPushType")){
				moduleVersionType = json.getInt("modVersionPushType");
			}
			
			if (json.has("versionUptime")){
				versionTime = json.getString("versionUptime");
			}
			
			if (json.has("modVersionUptime")){
				moduleTime = json.getString("modVersionUptime");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getCloudVersion() {
		return cloudVersion;
	}

	public void setCloudVersion(String cloudVersion) {
		this.cloudVersion = cloudVersion;
	}

	public String getNewCloudVersion() {
		return newCloudVersion;
	}

	public void setNewCloudVersion(String newCloudVersion) {
		// Null or empty input is ignored, so the previous new cloud version is kept.
		if (!TextUtils.isEmpty(newCloudVersion) && newCloudVersion != null)
			this.newCloudVersion = newCloudVersion;
	}

	public String getModuleVersion() {
		return moduleVersion;
	}

	public void setModuleVersion(String moduleVersion) {
		this.moduleVersion = moduleVersion;
	}

	public String getNewModuleVersion() {
		return newModuleVersion;
	}

	public void setNewModuleVersion(String newModuleVersion) {
		this.newModuleVersion = newModuleVersion;
	}

	public String getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(String versionInfo) {
		this.versionInfo = versionInfo;
	}

	public String getModuleVersionInfo() {
		return moduleVersionInfo;
	}

	public void setModuleVersionInfo(String moduleVersionInfo) {
		this.moduleVersionInfo = moduleVersionInfo;
	}

	public int getVersionType() {
		return versionType;
	}

	public void setVersionType(int versionType) {
		this.versionType = versionType;
	}

	public int getModuleVersionType() {
		return moduleVersionType;
	}

	public void setModuleVersionType(int moduleVersionType) {
		this.moduleVersionType = moduleVersionType;
	}

	public String getVersionTime() {
		return versionTime;
	}

	public void setVersionTime(String versionTime) {
		this.versionTime = versionTime;
	}

	public String getModuleTime() {
		return moduleTime;
	}

	public void setModuleTime(String moduleTime) {
		this.moduleTime = moduleTime;
	}

	@Override
	public String getDid() {
		return did;
	}

	/**
	 * Setting did also re-derives to, and did for sub-devices, from the device registry.
	 */
	public void setDid(String did) {
		this.did = did;
		getDidOrGid();
	}

	@Override
	public String getTo() {
		return to;
	}

	@Override
	public void setTo(String to) {
		this.to = to;
	}

	@Override
	public String getMid() {
		return mid;
	}

	@Override
	public void setMid(String mid) {
		this.mid = mid;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
