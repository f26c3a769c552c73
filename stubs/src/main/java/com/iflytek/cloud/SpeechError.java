// Stand-in for the iFlytek MSC SDK's SpeechError (com.iflytek.cloud).
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private final int mErrorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }

    /** withCode 为 true 时带上错误码 */
    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + ".(错误码:" + mErrorCode + ")" : getMessage();
    }
}
