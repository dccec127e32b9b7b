// Stand-in for the Umeng share SDK (not served): nothing is shared; every share is reported as not done.
// One share service's state: its descriptor and the content set for the next share.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String descriptor;
	public Object shareMedia;
	public Object shareImage;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
