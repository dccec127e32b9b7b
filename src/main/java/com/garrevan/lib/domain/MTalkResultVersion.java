package com.garrevan.lib.domain;

/**
 * The cloud's answer to the app-version check, as HttpUtil.getLatestVersionInfo reads it with
 * gson: whether it succeeded (else its error code), the newest version's code, name and notes,
 * whether the update is forced, and the download address.
 */
public class MTalkResultVersion {
	private int success;
	private String errorcode;
	private int code;
	private String version;
	private String note;
	private int force;
	private String url;

	public int getSuccess() {
		return success;
	}

	public String getErrorcode() {
		return errorcode;
	}

	public int getCode() {
		return code;
	}

	public String getVersion() {
		return version;
	}

	public String getNote() {
		return note;
	}

	public int getForce() {
		return force;
	}

	public String getUrl() {
		return url;
	}
}
