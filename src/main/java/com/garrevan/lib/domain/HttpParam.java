package com.garrevan.lib.domain;

import com.garrevan.base.request.BaseRequest;
import com.garrevan.lib.core.ICallback;

/**
 * One request that HttpManager sends through HttpUtil: a full address, its method and JSON
 * parameters, the headers it needs, and the callback that takes the answer with its call code. A
 * file in the answer is saved as a BaseRequest's (path, save), with progress to the callback.
 */
public class HttpParam extends BaseRequest {
	private final ICallback<String> callback;
	private int number;
	private String jsonParams;
	private boolean needApikey = false;
	private boolean needKey = false;
	private boolean showNetworkError = false;

	public HttpParam(String url, int callCode, ICallback<String> callback) {
		this.url = url;
		this.callCode = callCode;
		this.callback = callback;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void onProgress(int percent) {
		if (callback != null) {
			callback.onProgress(String.valueOf(percent), callCode);
		}
	}

	public ICallback<String> getCallback() {
		return callback;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getJsonParams() {
		return jsonParams;
	}

	public void setJsonParams(String jsonParams) {
		this.jsonParams = jsonParams;
	}

	public boolean isNeedApikey() {
		return needApikey;
	}

	public void setNeedApikey(boolean needApikey) {
		this.needApikey = needApikey;
	}

	public boolean isNeedKey() {
		return needKey;
	}

	public boolean isShowNetworkError() {
		return showNetworkError;
	}

	public void setShowNetworkError(boolean showNetworkError) {
		this.showNetworkError = showNetworkError;
	}
}
