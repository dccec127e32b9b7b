/*
 * Receives progress, success and failure reports, each with a response object.
 */
package com.garrevan.lib.core;

public interface ICallback<T> {
	void onProgress(T responseInfo, int progress);

	void onSuccess(T responseInfo, int statusCode);

	void onFailure(T responseInfo, int statusCode);
}
