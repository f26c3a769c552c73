/*
 * Finds the device MAC address by reading the eth0 sysfs address file first and falling back to
 * the Wi-Fi connection info. getMac and getRealMac strip the colons and differ only in which
 * Context the fallback uses; getRealMac2 keeps the colons. The eth0 value is lower-cased, but the
 * Wi-Fi value is returned as the platform gives it, so letter case depends on the source.
 */
package com.weltevel.tv.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.weltevel.tv.AppContext;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class UBLiveDeviceConfiguration {

    /**
     * Uses the AppContext instance for the Wi-Fi fallback. A value that AppUtils.isNull rejects is
     * returned as it is, without stripping.
     */
    public String getMac() {
        String mac = getMacFromProcess("eth0");

        if (AppUtils.isNull(mac)) {
            mac = getMacAddress(AppContext.getInstance());
        }

        if (!AppUtils.isNull(mac)) {
            return mac.replace(":", "");
        } else {
            return mac;
        }
    }

    public String getRealMac(Context context) {
        String mac = getMacFromProcess("eth0");
        if (AppUtils.isNull(mac)) {
            mac = getMacAddress(context);
        }
        if (!AppUtils.isNull(mac)) {
            return mac.replace(":", "");
        } else {
            return mac;
        }
    }

    /**
     * Same lookup as getMac, but returns the address in its colon-separated form.
     */
    public String getRealMac2() {
        String mac = getMacFromProcess("eth0");
        if (AppUtils.isNull(mac)) {
            mac = getMacAddress(AppContext.getInstance());
        }
        return mac;
    }

    // Reads the first non-null line of the interface's address file, lower-cased
    private String getMacFromProcess(String cardName) {
        String process_result = null;
        try {
            Process process = Runtime.getRuntime().exec(
                    "cat /sys/class/net/" + cardName + "/address");
            InputStreamReader ir = new InputStreamReader(
                    process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line = "";
            // Stops at the first line that is read. If the command prints nothing, the result
            // stays null.
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    process_result = line.trim();
                    break;
                }
            }
            input.close();
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (process_result != null) {
            process_result = process_result.toLowerCase();
        }
        return process_result;
    }

    /**
     * Returns null when the Wi-Fi service or its connection info is unavailable. Nothing is caught
     * here, so an exception from getSystemService reaches the caller.
     */
    private String getMacAddress(Context context) {
        String macAddress = null;
        WifiManager wifiMgr = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr
                .getConnectionInfo());

        macAddress = null == wifiInfo ? null : wifiInfo.getMacAddress();
        return macAddress;
    }
}
