package com.weltevel.tv.videodetail

import android.view.View
import com.weltevel.baselib.gsyvideo.LiveControlVideo
import com.weltevel.tv.R

/**
 * Reads testTrackSelector on click and discards the value.
 */
internal class TestTrackClickListener(private val activity: VideoInfoActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.findViewById<LiveControlVideo>(R.id.live_video).testTrackSelector
    }

}
