// Stand-in for the iFlytek speech SDK (not served): the start and end of one spoken text; the end
// carries null or the error.
package com.iflytek.cloud;

public interface SynthesizerListener {
	void onSpeakBegin();

	void onCompleted(SpeechError error);
}
