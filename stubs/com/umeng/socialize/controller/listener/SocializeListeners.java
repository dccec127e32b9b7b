// Stand-in for the Umeng share SDK (not served): nothing is shared; every share is reported as not done.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {
	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int code, SocializeEntity entity);
	}
}
