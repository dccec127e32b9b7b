// Stand-in for the thinkland Juhe data SDK (not served): the answer of a JuheData request.
package com.thinkland.sdk.android;

public abstract class DataCallBack {
	public abstract void onSuccess(int statusCode, String responseString);

	public abstract void onFinish();

	public abstract void onFailure(int statusCode, String responseString, Throwable throwable);
}
