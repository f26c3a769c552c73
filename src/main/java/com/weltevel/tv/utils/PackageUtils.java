/*
 * Wraps PackageManager and Build lookups: version name and code for this app or any package,
 * install checks and launching another app. Lookups for this app go through AppContext and the
 * private getPackageInfo. That helper turns a missing package into null, which maps to "" for the
 * name and -1 for the code.
 */
package com.weltevel.tv.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.weltevel.tv.AppContext;

import java.io.File;

public class PackageUtils {

    /**
     * 当前APP的版本名，取不到时为 ""
     */
    public static String getSelfVersionName() {
        PackageInfo info = getPackageInfo(AppContext.getInstance().getPackageName());
        return info == null ? "" : info.versionName;
    }

    /**
     * 当前APP的版本号
     */
    public static int getSelfVersionCode() {
        return getSelfVersionCode(AppContext.getInstance().getPackageName());
    }

    /**
     * 已安装APP的版本号，未安装时为 -1
     */
    public static int getSelfVersionCode(String packageName) {
        PackageInfo info = getPackageInfo(packageName);
        // Example: a package not on the device returns -1, and an installed one returns its
        // versionCode.
        return info == null ? -1 : info.versionCode;
    }

    /**
     * 是否已安装该包名的APP
     */
    public static boolean isInstallAPK(Context context, String packageName) {
        try {
            // Flags of 0 are enough because only existence matters. Unlike getPackageInfo, this
            // uses the caller's context and prints nothing.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开该包名APP的启动页
     */
    public static void startApp(Context context, String packageName) {
        // Null when the package is missing or has no launcher activity, in which case nothing
        // starts.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK lets a context that is not an activity, such as the application, start the
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Example: isMethodsCompat(Build.VERSION_CODES.M) is true on API 23 and above.
     */
    public static boolean isMethodsCompat(int versionCode) {
        return Build.VERSION.SDK_INT >= versionCode;
    }

    public static File getExternalCacheDir(Context context) {
        // Null when shared external storage is unavailable.
        return context.getExternalCacheDir();
    }

    private static PackageInfo getPackageInfo(String packageName) {
        try {
            return AppContext.getInstance().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
