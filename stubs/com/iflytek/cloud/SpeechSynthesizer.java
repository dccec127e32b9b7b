// Stand-in for the iFlytek speech SDK (not served): a synthesizer with no audio. It is ready when
// the app created the SpeechUtility, and "speaks" a text by reporting its start and, after a time
// that grows with the text's length, its end (unless stopped first). Callbacks come on the main
// thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
	/** Error code when the SDK was not set up with an app id. */
	public static final int ERROR_NOT_INIT = 21001;
	private static final long MS_PER_CHAR = 150;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final boolean ready;
	private Runnable pending;

	private SpeechSynthesizer(final InitListener listener) {
		ready = SpeechUtility.getUtility() != null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInit(ready ? 0 : ERROR_NOT_INIT);
			}
		});
	}

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		return new SpeechSynthesizer(listener);
	}

	public int startSpeaking(String text, final SynthesizerListener listener) {
		if (!ready) {
			return ERROR_NOT_INIT;
		}
		stopSpeaking();
		listener.onSpeakBegin();
		pending = new Runnable() {
			@Override
			public void run() {
				pending = null;
				listener.onCompleted(null);
			}
		};
		handler.postDelayed(pending, text.length() * MS_PER_CHAR);
		return 0;
	}

	public void stopSpeaking() {
		if (pending != null) {
			handler.removeCallbacks(pending);
			pending = null;
		}
	}

	public boolean destroy() {
		stopSpeaking();
		return true;
	}
}
