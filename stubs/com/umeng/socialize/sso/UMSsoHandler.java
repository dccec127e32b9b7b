// Stand-in for the Umeng share SDK (not served): nothing is shared; every share is reported as not done.
// A platform's sign-in handler; addToSocialSDK registers it. No sign-in is done, so a result
// handed back is only logged.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.utils.Log;

public class UMSsoHandler {
	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void addToSocialSDK() {
		new SocializeConfig().setSsoHandler(this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		Log.d("UMSsoHandler", "sign-in result " + resultCode + " for " + requestCode + ": not signed in");
	}
}
