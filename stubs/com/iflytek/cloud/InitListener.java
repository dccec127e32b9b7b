// Stand-in for the iFlytek speech SDK (not served): told whether the synthesizer is ready (0).
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
