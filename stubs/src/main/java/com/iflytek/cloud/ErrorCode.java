// Stand-in for the iFlytek MSC SDK's ErrorCode (com.iflytek.cloud): the codes the stand-in reports.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** 没有听到声音 */
    public static final int MSP_ERROR_NO_DATA = 10118;
}
