/*
 * Wraps the iFlytek cloud dictation SDK behind a single lazily built instance. initIflytek must
 * run at startup; the recognizer is created only on the first onIflytekRecognize. Each recognition
 * resets the engine, the result format and the language, reading the language from MMKV. It then
 * drives the volume overlay and forwards every SDK callback to the caller's listener.
 * onIflytekDestroy frees the recognizer, and the next recognition builds a new one.
 */
package com.weltevel.tv.iflytek;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.weltevel.baselib.abs.AbsApplication;
import com.weltevel.baselib.log.LogUtils;
import com.weltevel.tv.api.LoginApiUtils;
import com.weltevel.tv.utils.MMKVUtil;
import com.weltevel.tv.view.IflytekRecognizerVolumeLayout;

/**
 * 讯飞语音听写
 */
public class IflytekUtils {

    private static final String TAG = "IflytekUtils";

    /**
     * 讯飞 appid（不在仓库中，发布时填写）
     */
    private static final String IFLYTEK_APP_ID = "";

    /**
     * 听写语言的存储 key，值为 0 普通话、1 闽南语、2 粤语、3 英语、4 日语
     */
    private static final String IFLYTEK_LANGUAGE_TYPE_KEY = "IFLYTEK_LANGUAGE_TYPE_KEY";

    /**
     * Made by the first instance() call and reused after that; later calls ignore their context.
     */
    private static IflytekUtils mInstance;

    /**
     * Always the application context, so holding it does not keep an activity alive.
     */
    private final Context mContext;

    /**
     * Null before the first recognition and after onIflytekDestroy; setLanguage checks for this.
     */
    private SpeechRecognizer mIat;

    /**
     * Only logs a failed init; the recognizer object is kept and used either way.
     */
    private final InitListener mInitListener = code -> {
        if (code != ErrorCode.SUCCESS) {
            LogUtils.d(TAG, "SpeechRecognizer init fail, code: " + code);
        }
    };

    private IflytekUtils(Context context) {
        this.mContext = context;
    }

    /**
     * 初始化语音 SDK。在 Application.onCreate 中调用，此时 MMKV 尚未初始化，这里不可读写 MMKV
     */
    public static void initIflytek() {
        // Must run before any recognition. Without it createRecognizer yields null, and
        // onIflytekRecognize only logs and returns.
        SpeechUtility.createUtility(AbsApplication.getInstance(), SpeechConstant.APPID + "=" + IFLYTEK_APP_ID);
    }

    /**
     * 是否开启语音：服务端 app_iflytek（LoginApiUtils 存于 IFLYTEK_KEY），1 为开启，未存时按 1
     */
    public static boolean isIflytekEnable() {
        return (int) MMKVUtil.getValue(LoginApiUtils.IFLYTEK_KEY, 1) == 1;
    }

    public static IflytekUtils instance(Context context) {
        if (mInstance == null) {
            mInstance = new IflytekUtils(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Defaults to 0, so until a choice is stored dictation is in Mandarin.
     */
    public static int getIflyteLanguageType() {
        return (int) MMKVUtil.getValue(IFLYTEK_LANGUAGE_TYPE_KEY, 0);
    }

    /**
     * Only stores the choice. A recognizer that already exists keeps its language until
     * setLanguage is called or the next recognition starts.
     */
    public static void setIflyteLanguageType(int type) {
        MMKVUtil.setValue(IFLYTEK_LANGUAGE_TYPE_KEY, type);
    }

    /**
     * 立即把听写语言交给识别器（识别器还没创建时，下次听写会按存储的语言设置）
     */
    public static void setLanguage(int type) {
        // Does not store the type. Unless setIflyteLanguageType is also called, the next
        // onIflytekRecognize replaces this with the stored value.
        if (mInstance != null && mInstance.mIat != null) {
            mInstance.setLanguageParam(type);
        }
    }

    /**
     * mIat must be non-null. Types outside 1 to 4 fall back to Mandarin, so a stored 7 dictates
     * zh_cn with the mandarin accent.
     */
    private void setLanguageParam(int type) {
        switch (type) {
            case 1: // 闽南语
                mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
                mIat.setParameter(SpeechConstant.ACCENT, "minnan");
                break;
            case 2: // 粤语
                mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
                mIat.setParameter(SpeechConstant.ACCENT, "cantonese");
                break;
            case 3: // 英语
                mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
                // The accent is cleared because the recognizer is reused and would otherwise keep
                // the accent set by an earlier Chinese choice.
                mIat.setParameter(SpeechConstant.ACCENT, null);
                break;
            case 4: // 日语
                mIat.setParameter(SpeechConstant.LANGUAGE, "ja_jp");
                mIat.setParameter(SpeechConstant.ACCENT, null);
                break;
            default: // 普通话
                mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
                mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
                break;
        }
    }

    /**
     * 开始听写：显示音量浮层，结果和错误交给 listener，听写结束后隐藏浮层
     */
    public void onIflytekRecognize(final IflytekRecognizerVolumeLayout layout, final OnRecognizerListener listener) {
        // Created lazily on the first call, and again after onIflytekDestroy.
        if (mIat == null) {
            mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener);
        }
        if (mIat == null) {
            // SDK 未初始化
            LogUtils.d(TAG, "SpeechRecognizer is null");
            return;
        }
        // Set on every call because the recognizer is reused. Reading the stored language here
        // makes the saved choice win over any earlier setLanguage.
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
        setLanguageParam(getIflyteLanguageType());

        // The overlay is shown before listening starts. Each way the session ends hides it again:
        // end of speech, last result, error or a failed start.
        layout.show();
        // The anonymous listener passes every callback on to listener and also feeds the volume to
        // the overlay.
        int code = mIat.startListening(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] data) {
                layout.setVolume(volume);
                listener.onVolumeChanged(volume, data);
            }

            @Override
            public void onBeginOfSpeech() {
                listener.onBeginOfSpeech();
            }

            @Override
            public void onEndOfSpeech() {
                layout.hide();
                listener.onEndOfSpeech();
            }

            @Override
            public void onResult(RecognizerResult results, boolean isLast) {
                // Partial results leave the overlay up; only the final one hides it.
                if (isLast) {
                    layout.hide();
                }
                listener.onResult(results, isLast);
            }

            @Override
            public void onError(SpeechError error) {
                layout.hide();
                listener.onError(error);
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
                listener.onEvent(eventType, arg1, arg2, obj);
            }
        });
        // A failed start is reported through listener.onError with the returned code, so callers
        // handle it the same way as a recognition error.
        if (code != ErrorCode.SUCCESS) {
            layout.hide();
            listener.onError(new SpeechError(code, "startListening fail"));
        }
    }

    /**
     * 取消听写并销毁识别器
     */
    public void onIflytekDestroy() {
        // cancel stops any session still running before destroy. Setting mIat to null makes
        // setLanguage do nothing and makes the next recognition create a fresh recognizer.
        if (mIat != null) {
            mIat.cancel();
            mIat.destroy();
            mIat = null;
        }
    }
}
