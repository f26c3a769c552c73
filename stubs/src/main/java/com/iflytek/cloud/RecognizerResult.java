// Stand-in for the iFlytek MSC SDK's RecognizerResult (com.iflytek.cloud).
package com.iflytek.cloud;

/**
 * 一段听写结果，内容为 JSON：{"sn":1,"ls":true,"ws":[{"cw":[{"w":"词"}]}]}
 */
public class RecognizerResult {

    private final String mResultString;

    public RecognizerResult(String resultString) {
        mResultString = resultString;
    }

    public String getResultString() {
        return mResultString;
    }
}
