// Stand-in for the iFlytek speech SDK (not served): why a text was not spoken.
package com.iflytek.cloud;

public class SpeechError extends Exception {
	public SpeechError(String description) {
		super(description);
	}
}
