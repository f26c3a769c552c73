// Stand-in for the iFlytek MSC SDK's RecognizerListener (com.iflytek.cloud).
package com.iflytek.cloud;

import android.os.Bundle;

/**
 * 听写回调，都在主线程
 */
public interface RecognizerListener {

    /** volume 0..30 */
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
