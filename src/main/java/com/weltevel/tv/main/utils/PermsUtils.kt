/*
 * Supplies permission arrays for runtime requests. getInitPerms returns a new storage read/write
 * array on each call, while iflytePerms is one shared array holding the microphone permission.
 */
package com.weltevel.tv.main.utils

import android.Manifest

/**
 * 权限组
 */
class PermsUtils {
    companion object {
        /**
         * 启动时需要的权限：MMKV 和下载文件都放在外部存储
         */
        fun getInitPerms(): Array<String> = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        /**
         * 讯飞语音需要的权限
         */
        val iflytePerms: Array<String> = arrayOf(Manifest.permission.RECORD_AUDIO)
    }
}
