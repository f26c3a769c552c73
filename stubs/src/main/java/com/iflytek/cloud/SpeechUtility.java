// Stand-in for the iFlytek MSC SDK's SpeechUtility (com.iflytek.cloud): records that the SDK was set up.
package com.iflytek.cloud;

import android.content.Context;

/**
 * 讯飞 SDK 初始化入口。SpeechRecognizer.createRecognizer 要求先调用 createUtility。
 */
public class SpeechUtility {

    private static SpeechUtility sUtility;

    /** params 形如 "appid=xxx"；替身不校验 */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (sUtility == null) {
            sUtility = new SpeechUtility();
        }
        return sUtility;
    }

    public static SpeechUtility getUtility() {
        return sUtility;
    }
}
