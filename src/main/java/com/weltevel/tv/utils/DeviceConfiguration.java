/*
 * Reads the device MAC address, first from eth0's sysfs file through a shell cat and, when that
 * result is blank, from the Wi-Fi connection info. The three public getters share this lookup and
 * differ only in formatting: getRealMac2 returns the value as read, getRealMac strips the colons,
 * and getMac also cuts the result to its first six characters.
 */
package com.weltevel.tv.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.weltevel.tv.AppContext;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class DeviceConfiguration {

    public String getMac() {
        String mac = getMacFromProcess("eth0");
        if (AppUtils.isNull(mac)) {
            mac = getMacAddress(AppContext.getInstance());
        }
        if (!AppUtils.isNull(mac)) {
            mac = mac.replace(":", "");
            // For example, 00:11:22:33:44:55 becomes 001122334455 and then 001122; values shorter
            // than six characters are kept whole.
            if (mac.length() >= 6) {
                mac = mac.substring(0, 6);
            }
        }
        return mac;
    }

    public String getRealMac() {
        String mac = getMacFromProcess("eth0");
        if (AppUtils.isNull(mac)) {
            mac = getMacAddress(AppContext.getInstance());
        }
        if (!AppUtils.isNull(mac)) {
            mac = mac.replace(":", "");
        }
        return mac;
    }

    public String getRealMac2() {
        String mac = getMacFromProcess("eth0");
        if (AppUtils.isNull(mac)) {
            mac = getMacAddress(AppContext.getInstance());
        }
        return mac;
    }

    private String getMacFromProcess(String binds) {
        String macSerial = null;
        String cmd = "cat /sys/class/net/" + binds + "/address";
        InputStreamReader in = null;
        try {
            Process pp = Runtime.getRuntime().exec(cmd);
            in = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(in);
            String str = "";
            // Takes only the first line the command prints; if there is none, macSerial stays
            // null.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (null != macSerial) {
            // Only the eth0 result is lower-cased; the Wi-Fi fallback is returned in whatever case
            // WifiInfo reports.
            macSerial = macSerial.toLowerCase();
        }
        return macSerial;
    }


    private String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }


}
