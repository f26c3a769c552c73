// Robolectric shadow of MMKV 1.2.14 (com.tencent.mmkv.MMKV): replaces its native library with in-memory maps so
// MMKV runs on the JVM. doInitialize is shadowed so System.loadLibrary("mmkv") never runs; values live in static
// maps (one per MMKV id) until reset(), which also forgets the initialisation (MMKV.initialize must run again).
package com.weltevel.tv.stubs;

import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@Implements(MMKV.class)
public class ShadowMMKV {

    private static final String DEFAULT_ID = "mmkv.default";

    /** handle -> values */
    private static final Map<Long, Map<String, Object>> STORES = new HashMap<>();
    /** mmap id -> handle */
    private static final Map<String, Long> HANDLES = new HashMap<>();

    @RealObject
    private MMKV realMMKV;

    /**
     * Clears every value and the initialisation. Robolectric does not call it by itself (the values would
     * otherwise outlive a test): call it from a test's @After.
     */
    public static void reset() {
        synchronized (STORES) {
            STORES.clear();
            HANDLES.clear();
        }
        ReflectionHelpers.setStaticField(MMKV.class, "rootDir", null);
    }

    @Implementation
    protected static String doInitialize(String rootDir, String cacheDir, MMKV.LibLoader loader, MMKVLogLevel logLevel) {
        ReflectionHelpers.setStaticField(MMKV.class, "rootDir", rootDir);
        return rootDir;
    }

    /**
     * Does nothing here, whereas MMKV's native initialisation prepares its storage under rootDir.
     */
    @Implementation
    protected static void jniInitialize(String rootDir, String cacheDir, int logLevel) {
    }

    /**
     * The mode and cryptKey are ignored: values are kept unencrypted in a plain map, where MMKV
     * would encrypt with a given key.
     */
    @Implementation
    protected static long getDefaultMMKV(int mode, String cryptKey) {
        return handle(DEFAULT_ID);
    }

    /**
     * The mode, cryptKey and rootPath are ignored, so one id always maps to one in-memory store,
     * unlike MMKV, which keeps instances under the given path.
     */
    @Implementation
    protected static long getMMKVWithID(String mmapID, int mode, String cryptKey, String rootPath) {
        return handle(mmapID);
    }

    /**
     * Always true here, whereas MMKV checks the handle's process mode.
     */
    @Implementation
    protected static boolean checkProcessMode(long handle) {
        return true;
    }

    private static long handle(String mmapID) {
        synchronized (STORES) {
            Long handle = HANDLES.get(mmapID);
            if (handle == null) {
                handle = (long) HANDLES.size() + 1;
                HANDLES.put(mmapID, handle);
                STORES.put(handle, new LinkedHashMap<>());
            }
            return handle;
        }
    }

    private static Object get(long handle, String key) {
        synchronized (STORES) {
            Map<String, Object> store = STORES.get(handle);
            return store == null ? null : store.get(key);
        }
    }

    private static boolean put(long handle, String key, Object value) {
        synchronized (STORES) {
            Map<String, Object> store = STORES.get(handle);
            if (store == null) {
                return false;
            }
            if (value == null) {
                store.remove(key);
            } else {
                store.put(key, value);
            }
            return true;
        }
    }

    private long ownHandle() {
        return ReflectionHelpers.getField(realMMKV, "nativeHandle");
    }

    @Implementation
    protected boolean encodeBool(long handle, String key, boolean value) {
        return put(handle, key, value);
    }

    @Implementation
    protected boolean decodeBool(long handle, String key, boolean defaultValue) {
        Object value = get(handle, key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    @Implementation
    protected boolean encodeInt(long handle, String key, int value) {
        return put(handle, key, value);
    }

    @Implementation
    protected int decodeInt(long handle, String key, int defaultValue) {
        Object value = get(handle, key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    @Implementation
    protected boolean encodeLong(long handle, String key, long value) {
        return put(handle, key, value);
    }

    @Implementation
    protected long decodeLong(long handle, String key, long defaultValue) {
        Object value = get(handle, key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    @Implementation
    protected boolean encodeFloat(long handle, String key, float value) {
        return put(handle, key, value);
    }

    @Implementation
    protected float decodeFloat(long handle, String key, float defaultValue) {
        Object value = get(handle, key);
        return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
    }

    @Implementation
    protected boolean encodeDouble(long handle, String key, double value) {
        return put(handle, key, value);
    }

    @Implementation
    protected double decodeDouble(long handle, String key, double defaultValue) {
        Object value = get(handle, key);
        return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
    }

    @Implementation
    protected boolean encodeString(long handle, String key, String value) {
        return put(handle, key, value);
    }

    @Implementation
    protected String decodeString(long handle, String key, String defaultValue) {
        Object value = get(handle, key);
        return value instanceof String ? (String) value : defaultValue;
    }

    @Implementation
    protected boolean containsKey(long handle, String key) {
        return get(handle, key) != null;
    }

    @Implementation
    protected void removeValueForKey(long handle, String key) {
        put(handle, key, null);
    }

    @Implementation
    protected long count(long handle) {
        synchronized (STORES) {
            Map<String, Object> store = STORES.get(handle);
            return store == null ? 0 : store.size();
        }
    }

    @Implementation
    protected String[] allKeys() {
        synchronized (STORES) {
            Map<String, Object> store = STORES.get(ownHandle());
            return store == null ? null : store.keySet().toArray(new String[0]);
        }
    }

    @Implementation
    protected void clearAll() {
        synchronized (STORES) {
            Map<String, Object> store = STORES.get(ownHandle());
            if (store != null) {
                store.clear();
            }
        }
    }

    /**
     * No-op here, since nothing is backed by a file, unlike MMKV's sync, which flushes to its
     * mapped file.
     */
    @Implementation
    protected void sync(boolean sync) {
    }
}
