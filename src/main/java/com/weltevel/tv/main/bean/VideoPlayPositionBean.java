/*
 * Keeps a playback position for each episode index in a SparseArray of doubles, keyed by
 * playIndex. The setter and the getter both catch any Throwable, so a failure in them does not
 * reach the caller.
 */
package com.weltevel.tv.main.bean;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Playback positions per episode index, stored as Gson text (VideoPlayPositionUtils); SparseArray
 * is not Serializable, so the bean is not written with Java serialization.
 */
public class VideoPlayPositionBean implements Serializable {
    @SerializedName("playIndex")
    public int playIndex;
    /**
     * Public and reassignable, so it may be null; both accessors check for that.
     */
    @SerializedName("sparsePosition")
    public SparseArray<Double> sparsePosition = new SparseArray<>();

    public void setCurrentPositionForPlayIndex(int playIndex, long currentPosition) {
        try {
            if (sparsePosition == null) {
                sparsePosition = new SparseArray<>();
            }
            // The long is stored as a Double: index 3 with 125000 stores 125000.0 and replaces any
            // earlier value for index 3.
            sparsePosition.put(playIndex, (double) currentPosition);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public long getCurrentPositionForPlayIndex(int playIndex) {
        try {
            // After the put above, index 3 returns 125000. An index that was never saved returns
            // 0, and so does a caught exception.
            if (sparsePosition == null || sparsePosition.get(playIndex) == null) {
                return 0;
            } else {
                return sparsePosition.get(playIndex).longValue();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }
}
