/*
 * Reads and writes values in MMKV's default store through Object-typed calls that dispatch on the
 * runtime type. getValue picks the decoder from the type of the default and returns that default
 * for null or unsupported types and on any error. Both methods catch the error raised before MMKV
 * is initialised, recognise it by its exact message, and initialise MMKV with the directory from
 * FileUtils. setValue then retries the write, while getValue returns the default for that call.
 */
package com.weltevel.tv.utils;

import android.text.TextUtils;

import com.weltevel.tv.main.utils.FileUtils;
import com.tencent.mmkv.MMKV;

public class MMKVUtil {


    public static Object getValue(String key, Object dvalue) {
        try {
            // The class of the default decides the stored type: getValue(k, 0) reads an int, while
            // getValue(k, 0L) reads a long.
            if (dvalue instanceof String) {
                return MMKV.defaultMMKV().decodeString(key, (String) dvalue);
            } else if (dvalue instanceof Boolean) {
                return MMKV.defaultMMKV().getBoolean(key, (Boolean) dvalue);
            } else if (dvalue instanceof Integer) {
                return MMKV.defaultMMKV().getInt(key, (Integer) dvalue);
            } else if (dvalue instanceof Double) {
                return MMKV.defaultMMKV().decodeDouble(key, (Double) dvalue);
            } else if (dvalue instanceof Long) {
                return MMKV.defaultMMKV().decodeLong(key, (Long) dvalue);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                // Matches the exact message text; any other error simply falls through to
                // returning the default.
                if (TextUtils.equals(e.getMessage(), "You should Call MMKV.initialize() first.")) {
                    MMKV.initialize(FileUtils.getMMKVDirPath());
                }
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
        return dvalue;
    }

    public static void setValue(String key, Object value) {
        try {
            // Values of any other type, or null, are not stored, and no error is raised.
            if (value instanceof String) {
                MMKV.defaultMMKV().encode(key, (String) value);
            } else if (value instanceof Boolean) {
                MMKV.defaultMMKV().putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                MMKV.defaultMMKV().putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                MMKV.defaultMMKV().encode(key, (Double) value);
            } else if (value instanceof Long) {
                MMKV.defaultMMKV().encode(key, (Long) value);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                if (TextUtils.equals(e.getMessage(), "You should Call MMKV.initialize() first.")) {
                    MMKV.initialize(FileUtils.getMMKVDirPath());
                    // Retries the write after initialisation.
                    setValue(key, value);
                }
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

}
