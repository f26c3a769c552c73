// Stand-in for the iFlytek MSC SDK's InitListener (com.iflytek.cloud).
package com.iflytek.cloud;

public interface InitListener {
    /** code 为 ErrorCode.SUCCESS 表示初始化成功 */
    void onInit(int code);
}
