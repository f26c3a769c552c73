/*
 * Records whether the device can reach well-known foreign sites, storing 1 or 0 in MMKV, and reads
 * that flag back. setIsForeign probes up to four addresses on the calling thread and stores the
 * result. getIsForeign only reads the stored value, so it returns 0 until a probe has found a
 * reachable site.
 */
package com.weltevel.tv.api;

import com.weltevel.tv.utils.MMKVUtil;

import java.net.HttpURLConnection;
import java.net.URL;

public class ForeignUrlUtils {

    private static final String IS_FOREIGN_KEY = "IS_FOREIGN_KEY";

    public static void setIsForeign() {
        try {
            MMKVUtil.setValue(IS_FOREIGN_KEY, isForeignURL());
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public static int getIsForeign() {
        int isForeign = 0;
        try {
            isForeign = (Integer) MMKVUtil.getValue(IS_FOREIGN_KEY, 0);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return isForeign;
    }

    private static int isForeignURL() {
        int isForeign = 0;
        try {
            // The probes stop at the first reachable address. Each one can wait up to 5 s to
            // connect and 5 s to read, so an unreachable network can block for up to about 40 s in
            // total.
            if (isOpenForeignURL("http://www.google.com/")|| isOpenForeignURL("http://www.facebook.com/")
            ||isOpenForeignURL("https://www.google.com/")|| isOpenForeignURL("https://www.facebook.com/")) {
                isForeign = 1;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return isForeign;
    }

    private static boolean isOpenForeignURL(String mURL) {
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(mURL).openConnection();
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);
            int responseCode = httpURLConnection.getResponseCode();
            // A redirect answer counts as reachable. HttpURLConnection does not follow redirects
            // that switch between http and https, so such an answer shows up here as 301 or 302.
            if ((200 == responseCode) || (301 == responseCode)
                    || (302 == responseCode)) {
                return true;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            // The finally block disconnects on every path, including the early return of true.
            if (httpURLConnection != null) httpURLConnection.disconnect();
        }
        return false;
    }

}
