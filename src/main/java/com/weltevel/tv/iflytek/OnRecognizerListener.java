/*
 * Adapter for the SDK's RecognizerListener, which IflytekUtils forwards every callback to. The
 * volume, speech begin and end, and event callbacks do nothing, onResult must be implemented, and
 * onError only logs. A subclass overrides onError to show failures, including a failed start that
 * IflytekUtils reports this way.
 */
package com.weltevel.tv.iflytek;

import android.os.Bundle;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.weltevel.baselib.log.LogUtils;

/**
 * 讯飞听写监听，子类只需处理识别结果
 */
public abstract class OnRecognizerListener implements RecognizerListener {

    @Override
    public void onVolumeChanged(int volume, byte[] data) {

    }

    @Override
    public void onBeginOfSpeech() {

    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public abstract void onResult(RecognizerResult results, boolean isLast);

    /**
     * 识别出错，默认只记日志
     */
    @Override
    public void onError(SpeechError error) {
        LogUtils.d("OnRecognizerListener", error.getPlainDescription(true));
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

    }
}
