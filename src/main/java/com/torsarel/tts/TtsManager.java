package com.torsarel.tts;

import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

/**
 * The app's one speech output: the device screen has its menu steps read out. startInit sets up
 * the speech engine (the callback hears onInit), speak reads a text (onStart, then onSpeechDone),
 * stop cuts the current text short, reset drops the engine (after logout).
 */
public class TtsManager {
    private static final String TAG = "TtsManager";

    public interface TtsCallback {
        void onStart();

        void onInit(boolean success);

        void onSpeechDone(boolean succ);
    }

    private static TtsManager instance;

    private SpeechSynthesizer synthesizer;
    private boolean ready;
    private TtsCallback callback;

    public static synchronized TtsManager getInstance() {
        if (instance == null) {
            instance = new TtsManager();
        }
        return instance;
    }

    public void setCallback(TtsCallback callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        callback = null;
    }

    public void startInit() {
        reset();
        synthesizer = SpeechSynthesizer.createSynthesizer(Global.context, new InitListener() {
            @Override
            public void onInit(int code) {
                ready = code == 0;
                Log.d(TAG, "onInit " + code);
                if (callback != null) {
                    callback.onInit(ready);
                }
            }
        });
    }

    public void speak(String text) {
        if (!ready) {
            Log.e(TAG, "speak before the engine is ready");
            if (callback != null) {
                callback.onSpeechDone(false);
            }
            return;
        }
        synthesizer.startSpeaking(text, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onCompleted(SpeechError error) {
                if (callback != null) {
                    callback.onSpeechDone(error == null);
                }
            }
        });
    }

    public void stop() {
        if (synthesizer != null) {
            synthesizer.stopSpeaking();
        }
    }

    public void reset() {
        if (synthesizer != null) {
            synthesizer.destroy();
            synthesizer = null;
        }
        ready = false;
    }
}
