/*
 * Shows a full-screen error screen with an exit button that closes it and, when the app's own
 * version name can be read, a version label.
 */
package com.weltevel.tv.main

import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import com.weltevel.baselib.abs.AbsFragmentActivity
import com.weltevel.tv.R
import com.weltevel.tv.utils.PackageUtils

/**
 * 代理错误处理环节
 */
class NetProxyErrorActivity : AbsFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_net_proxy_error)
        findViewById<TextView>(R.id.tv_exit).setOnClickListener { finish() }

        // Any failure reading the version name or finding the label is caught and printed, so the
        // screen still opens without the version text.
        try {
            val versionName = PackageUtils.getSelfVersionName()
            val version = findViewById<TextView>(R.id.tv_version)
            version.text = String.format("UBLIVE(V%s)", versionName)
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }
}
