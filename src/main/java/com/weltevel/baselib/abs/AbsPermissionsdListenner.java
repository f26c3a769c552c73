package com.weltevel.baselib.abs;

import android.content.Intent;

/**
 * 权限申请结果监听，由 AbsFragmentActivity 回调
 */
public interface AbsPermissionsdListenner {

    /**
     * 已拥有所申请的权限
     */
    void onHasPermissionsdDo(String... permissions);

    /**
     * 转发 Activity 的 onActivityResult
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
