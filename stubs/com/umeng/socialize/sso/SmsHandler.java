// Stand-in for the Umeng share SDK (not served): nothing is shared; every share is reported as not done.
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
	public SmsHandler() {
		super(5652);
	}
}
