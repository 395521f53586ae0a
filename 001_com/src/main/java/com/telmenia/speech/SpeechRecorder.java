package com.telmenia.speech;

import android.app.Activity;
import android.util.Log;

/**
 * 语音录制。This flavor records nothing; init only logs.
 */
public class SpeechRecorder {
    private static final String TAG = "SpeechRecorder";

    private SpeechRecorder() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, once, with no locking
     * needed.
     */
    private static class Inner {
        private static final SpeechRecorder INSTANCE = new SpeechRecorder();
    }

    public static SpeechRecorder getInstance() {
        return Inner.INSTANCE;
    }

    public void init(Activity activity) {
        Log.i(TAG, "init");
    }
}
