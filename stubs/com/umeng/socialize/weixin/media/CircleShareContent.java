// Stand-in for the Umeng share SDK (not served): nothing is shared; every share is reported as not done.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
