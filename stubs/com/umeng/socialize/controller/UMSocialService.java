// Stand-in for the Umeng share SDK (not served): nothing is shared; every share is reported as not done.
// postShare tells the listener at once that the share was not done (NOT_SHARED).
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	/** The status code of a share that was not done. */
	public static final int NOT_SHARED = 40000;

	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareImage(UMImage image) {
		entity.shareImage = image;
	}

	public void setShareMedia(BaseShareContent media) {
		entity.shareMedia = media;
	}

	public void postShare(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(platform, NOT_SHARED, entity);
	}
}
