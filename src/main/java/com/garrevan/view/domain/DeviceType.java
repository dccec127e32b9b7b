/*
 * Tracks one device model's download package: its model id, version, folder, download status and
 * progress. When the status becomes Normal, it reads condition.json from the folder and sorts the
 * entries into condition and action lists. Status and progress changes are reported through
 * BaseHandler messages keyed by the model id.
 */
package com.garrevan.view.domain;

import android.text.TextUtils;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备类型
 */
public class DeviceType {
	public enum Status {
		Normal,// 下载文件包成功
		Loading,// 下载解压中
		None// 文件还没下载
	}

	private String modelId;// 模型id

	private String version;// 版本

	/**
	 * Set by localCheck and cleared by clearStatus.
	 */
	private boolean checkDetail = false;// 是否详细检查过。true表示详细的检查过，false表示没有检查过或者只是检查了model和version。

	private int percent = 0;// 下载、解压百分比

	private String folder;// 文件的路径

	private Status status;// 状态

	private JSONArray conditionDvids = null;// 条件设备

	private JSONArray actionDvids = null;// 执行设备

	public static final int CONDITION = 1;// 条件

	public static final int ACTION = 2;// 执行

	public DeviceType(String modelId, String version, String folder, Status status, boolean detail) {
		this.modelId = modelId;
		this.version = version;
		this.status = status;
		this.checkDetail = detail;
		this.folder = folder;
		// Only an already-downloaded package has a folder whose conditions can be read.
		if (status == Status.Normal) {
			initCondition();
		}
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getFolder() {
		return this.folder;
	}

	public String getModelId() {
		return modelId;
	}

	public String getZipFileName() {
		// Folder, underscore, version: folder "abc" with version "1.2" gives "abc_1.2.zip".
		return folder + "_" + version + ".zip";
	}

	/**
	 * Each entry goes by its "cond" value: 1 is a condition, 2 an action; other values, or a
	 * missing key (read as 0), are dropped. Empty content leaves the previous lists in place. A
	 * parse error keeps the entries read before it.
	 */
	private void initCondition() {
		String content = FileUtil.readSdcardFileContent(this.getFolder(), "condition.json");
		if (!TextUtils.isEmpty(content)) {
			conditionDvids = new JSONArray();
			actionDvids = new JSONArray();
			try {
				JSONArray dvidsContent = new JSONArray(content);
				for (int index = 0; index < dvidsContent.length(); index++) {
					JSONObject d = dvidsContent.getJSONObject(index);
					int status = d.optInt("cond");
					if (status == CONDITION) {
						conditionDvids.put(d);
					} else if (status == ACTION) {
						actionDvids.put(d);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isConditionEmpty() {
		return (conditionDvids == null || conditionDvids.length() == 0) ? true : false;
	}

	public boolean isActionEmpty() {
		return (actionDvids == null || actionDvids.length() == 0) ? true : false;
	}

	public Status getStatus() {
		return status;
	}

	/**
	 * Normal reloads conditions then sends message 2030; None sends 2030 only; Loading sends
	 * nothing.
	 */
	public void setStatus(Status s) {
		this.status = s;
		if (s == Status.Normal) {
			initCondition();
			BaseHandler.sendMsg(2030, modelId);
		} else if (s == Status.None) {
			BaseHandler.sendMsg(2030, modelId);
		}
	}

	/**
	 * Resets without sending a message.
	 */
	public void clearStatus() {
		this.checkDetail = false;
		this.status = Status.None;
	}

	/**
	 * Marks the package usable and notifies, but does not reload the conditions.
	 */
	public void localCheck() {
		this.checkDetail = true;
		this.status = Status.Normal;
		BaseHandler.sendMsg(2030, modelId);
	}

	public boolean isCheckDetail() {
		return checkDetail;
	}

	public void setCheckDetail(boolean checkDetail) {
		this.checkDetail = checkDetail;
	}

	public int getPercent() {
		return percent;
	}

	/**
	 * 更新文件下载、解压进度
	 */
	public void setPercent(int p) {
		this.percent = p;
		// Every progress update sends a message, even when the value is unchanged.
		BaseHandler.sendMsg(2031, modelId);
	}

	public JSONArray getConditionDvids() {
		return conditionDvids;
	}

	public JSONArray getActionDvids() {
		return actionDvids;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
