/*
 * On each broadcast it receives, checks the http.proxyHost and http.proxyPort system properties.
 * When both are set, it asks the newest tracked activity to open the proxy error screen, provided
 * that activity is an AbsFragmentActivity. sendNetworkReceiver sends this app's own action so the
 * check can be run on demand.
 */
package com.weltevel.baselib.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.weltevel.baselib.AppManager;
import com.weltevel.baselib.abs.AbsApplication;
import com.weltevel.baselib.abs.AbsFragmentActivity;

/**
 * 网络变化监听：收到系统网络变化或本应用的检测广播时，发现连接走代理就打开代理错误页
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    /**
     * 本应用自己的检测广播
     */
    public static final String NETWORK_RECEIVER = "com.weltevel.baselib.receiver.NETWORK_RECEIVER";

    /**
     * 发送检测广播（每次 onResume 调用）
     */
    public static void sendNetworkReceiver() {
        // AbsApplication.getInstance() is null before onCreate; the resulting exception is caught
        // and only printed.
        try {
            AbsApplication.getInstance().sendBroadcast(new Intent(NETWORK_RECEIVER));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (isWifiProxy()) {
                // 接收器注册在 Activity 上，但 onReceive 给的 context 不一定是 Activity
                // （语言包装后的 Context 也不是），所以取当前栈顶的 Activity
                Activity activity = AppManager.getManager().currentActivity();
                if (activity instanceof AbsFragmentActivity) {
                    ((AbsFragmentActivity) activity).openNetProxyErrorActivity(activity);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否设置了代理（系统把当前代理写进 http.proxyHost / http.proxyPort）
     */
    private static boolean isWifiProxy() {
        String proxyAddress = System.getProperty("http.proxyHost");
        String portStr = System.getProperty("http.proxyPort");
        // An empty or missing port becomes -1 and counts as no proxy; a non-numeric port throws
        // NumberFormatException, which onReceive catches. For example, a set host with port "8080"
        // gives true.
        int proxyPort = Integer.parseInt(TextUtils.isEmpty(portStr) ? "-1" : portStr);
        return !TextUtils.isEmpty(proxyAddress) && proxyPort != -1;
    }
}
