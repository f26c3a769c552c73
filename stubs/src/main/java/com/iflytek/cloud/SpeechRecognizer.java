// Stand-in for the iFlytek MSC SDK's SpeechRecognizer (com.iflytek.cloud). It cannot hear: the words it "hears"
// come from the system property "iflytek.stub.words" (split on whitespace). startListening posts one session to
// the main looper: onBeginOfSpeech, onVolumeChanged, onEndOfSpeech, then a single IAT result (isLast = true) whose
// JSON lists the words in ws[].cw[].w. With the property unset or blank it reports SpeechError 10118 via onError.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 语音听写
 */
public class SpeechRecognizer {

    /** 替身"听到"的话从这个系统属性读取，多个词用空白分开 */
    public static final String STUB_WORDS_PROPERTY = "iflytek.stub.words";

    private static SpeechRecognizer sRecognizer;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<>();
    private Runnable mSession;

    /** SpeechUtility 未创建时返回 null */
    public static synchronized SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        if (sRecognizer == null) {
            sRecognizer = new SpeechRecognizer();
        }
        if (listener != null) {
            sRecognizer.mHandler.post(() -> listener.onInit(ErrorCode.SUCCESS));
        }
        return sRecognizer;
    }

    /**
     * Values are only stored: unlike the real SDK, no parameter (result type, language, accent)
     * changes what startListening reports, which is always the JSON from toIatJson.
     */
    public boolean setParameter(String key, String value) {
        mParams.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return mParams.get(key);
    }

    public int startListening(final RecognizerListener listener) {
        cancel();
        final String words = System.getProperty(STUB_WORDS_PROPERTY, "").trim();
        mSession = new Runnable() {
            @Override
            public void run() {
                if (mSession != this) {
                    return;
                }
                mSession = null;
                listener.onBeginOfSpeech();
                if (TextUtils.isEmpty(words)) {
                    listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦."));
                    return;
                }
                // Volume comes from the text length at three per character, capped at 30 (five
                // characters give 15), and the audio array is empty; the real SDK measures
                // microphone input.
                listener.onVolumeChanged(Math.min(30, words.length() * 3), new byte[0]);
                listener.onEndOfSpeech();
                listener.onResult(new RecognizerResult(toIatJson(words.split("\\s+"))), true);
            }
        };
        mHandler.post(mSession);
        return ErrorCode.SUCCESS;
    }

    private static String toIatJson(String[] words) {
        try {
            JSONArray ws = new JSONArray();
            for (int i = 0; i < words.length; i++) {
                ws.put(new JSONObject()
                        .put("bg", i)
                        .put("cw", new JSONArray().put(new JSONObject().put("sc", 0).put("w", words[i]))));
            }
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 取消本次听写，不再回调 */
    public void cancel() {
        if (mSession != null) {
            mHandler.removeCallbacks(mSession);
            mSession = null;
        }
    }

    public boolean destroy() {
        cancel();
        synchronized (SpeechRecognizer.class) {
            if (sRecognizer == this) {
                sRecognizer = null;
            }
        }
        return true;
    }
}
