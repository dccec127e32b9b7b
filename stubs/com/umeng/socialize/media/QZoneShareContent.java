// Stand-in for the Umeng share SDK (not served): nothing is shared; every share is reported as not done.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
