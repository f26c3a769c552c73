package com.weltevel.tv.videodetail

import android.view.View
import com.weltevel.baselib.gsyvideo.LiveControlVideo
import com.weltevel.tv.R

/**
 * Calls getTestTrackSelector() on click, which logs or switches the audio track.
 */
internal class TestTrackClickListener(private val activity: VideoInfoActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.findViewById<LiveControlVideo>(R.id.live_video).getTestTrackSelector()
    }

}
