/*
 * Reads and writes Android system properties by reflection on android.os.SystemProperties, and
 * dumps a sysfs info file by running a shell command. set and getStringMethod look up the class
 * and method again on every call. The getters fall back to "" when the lookup fails, while set
 * prints the error and returns. getSunXiInfo runs cat through getSunXiInfoList and the private
 * getSunXiInfo, then turns the line list into one string.
 */
package com.weltevel.tv.utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SystemPropertiesProxy {
    private static final String MODEL2_KEY               = "ro.product.model2";
    private static final String UB_BOX_BUILD_VERSION_KEY = "ro.build.version.incremental";
    private static final String CONTROL_UB_BOX_VOICE_KEY = "persist.ub_voice.running";

    /**
     * Any failure while resolving or invoking the method is printed and swallowed, so the caller
     * gets no sign of whether the value was stored.
     */
    public static void set(String key, String value) {
        // get the class
        try {
            Class mClassType = Class.forName("android.os.SystemProperties");
            Method setMethod = mClassType.getMethod("set", new Class[]{String.class,String.class});
            // invoke
            setMethod.invoke(mClassType, new Object[]{new String(key),new String(value)});
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Returns defaultValue on any Throwable, for example when the class or method cannot be
     * reached. Otherwise it returns the property value converted with toString.
     */
    private static String getStringMethod(String key, String defaultValue) {
        try {
            Class mClassType = Class.forName("android.os.SystemProperties");
            Method getStringMethod = mClassType.getMethod("get", new Class[]{String.class,String.class});
            // invoke
            return getStringMethod.invoke(null, key,defaultValue).toString();
        }catch (Throwable e){
            return defaultValue;
        }
    }

    public static String getModel2() {
        return getStringMethod(MODEL2_KEY,"");
    }

    public static String getUBBoxBuildVersionKey() {
        return getStringMethod(UB_BOX_BUILD_VERSION_KEY,"");
    }

    /**
     * Writes "true" to CONTROL_UB_BOX_VOICE_KEY; disableUBVoice writes "false" to the same key.
     * Both go through set, so any failure is silent.
     */
    public static void enableUBVoice() {
        set(CONTROL_UB_BOX_VOICE_KEY, "true");
    }

    public static void disableUBVoice() {
        set(CONTROL_UB_BOX_VOICE_KEY, "false");
    }

    /**
     * Formats the list with List.toString, so output lines a and b give "[a, b, null]". The result
     * is "" only if formatting throws.
     */
    public static String getSunXiInfo() {
        String result = "";
        try {
            result = getSunXiInfoList().toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }
    private  static List<String> getSunXiInfoList(){
        List<String> sunxiInfoList = new ArrayList<>();
        try {
            // Runtime.exec splits this single string on whitespace, so it runs cat with the sysfs
            // path as its argument rather than reading the file directly.
            String SUNXI_INFO_PATH="cat /sys/class/sunxi_info/sys_info";
            sunxiInfoList = getSunXiInfo(SUNXI_INFO_PATH);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return sunxiInfoList;
    }
    // Runs the command and collects its output lines; the final null from readLine is added too
    private static List<String> getSunXiInfo(String sunxiInfoPath) {
        List<String> info = new ArrayList<String>();
        try {
            // Only IOException is caught here. Any other error reaches the Throwable catch in
            // getSunXiInfoList, which then returns its initial empty list.
            Process process = Runtime.getRuntime().exec(sunxiInfoPath);
            InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
            LineNumberReader lineNumberReader = new LineNumberReader(inputStreamReader);
            String line = "";
            while (line != null) {
                line = lineNumberReader.readLine();
                info.add(line);
            }
            lineNumberReader.close();
            process.destroy();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return info;
    }
}
