// Stand-in for the Umeng share SDK (not served): nothing is shared; every share is reported as not done.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(5653);
	}
}
