/*
 * Stores and reads each drama's playback position in MMKV as the JSON form of a
 * VideoPlayPositionBean, keyed by VIDEO_CURRENT_POSITION_KEY, an underscore and the drama id. The
 * setter reads the stored bean, updates the position for one play index, records that index as the
 * last played one and writes the bean back. Both methods log errors and do not throw.
 */
package com.weltevel.tv.utils;

import android.text.TextUtils;

import com.weltevel.baselib.json.JSON;
import com.weltevel.tv.main.bean.VideoPlayPositionBean;
import com.weltevel.tv.main.utils.VideoInfoUtils;

/**
 * 视频播放位置相关
 */
public class VideoPlayPositionUtils {

    /**
     * 获取播放位置
     */
    public static VideoPlayPositionBean getVideoPlayPosition(String drama_id) {
        try {
            // For drama id "42" the key is the VIDEO_CURRENT_POSITION_KEY value followed by "_42".
            String value = (String) MMKVUtil.getValue(String.format("%s_%s", VideoInfoUtils.VIDEO_CURRENT_POSITION_KEY, drama_id), "");
            if (!TextUtils.isEmpty(value))
                return JSON.parseObject(value, VideoPlayPositionBean.class);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Returns null when there is no entry, the entry is empty, or the JSON cannot be parsed.
        return null;
    }

    /**
     * 设置电影播放位置
     */
    public static void setVideoPlayPosition(String drama_id, int playIndex, long currentPosition) {
        try {

            // Read-modify-write, so saving one index keeps the positions already stored for other
            // indexes; an unreadable entry starts a new bean.
            VideoPlayPositionBean videoPlayPositionBean = getVideoPlayPosition(drama_id);
            if (videoPlayPositionBean == null)
                videoPlayPositionBean = new VideoPlayPositionBean();
            videoPlayPositionBean.setCurrentPositionForPlayIndex(playIndex, currentPosition);
            videoPlayPositionBean.playIndex = playIndex;
            MMKVUtil.setValue(String.format("%s_%s", VideoInfoUtils.VIDEO_CURRENT_POSITION_KEY, drama_id), JSON.toJSONString(videoPlayPositionBean));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

}
