// Stand-in for the Umeng share SDK (not served): nothing is shared; every share is reported as not done.
// The platforms a share can go to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, SMS, EMAIL
}
