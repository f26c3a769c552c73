/*
 * Shows a grid of ranked videos loaded page by page on an IO task, and clicking one opens its
 * detail screen. onCreate binds the adapter to videoList and requests page 1, and
 * OnMoreScrollListener later asks for pageIndex + 1. initVideoList lets only one request run at a
 * time. Its callbacks replace or extend videoList, move pageIndex forward and switch
 * qmui_load_view between its loading, empty and error states.
 */
package com.weltevel.tv.main

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.Toast
import com.weltevel.baselib.abs.AbsFragmentActivity
import com.weltevel.baselib.abs.AbsThreadListener
import com.weltevel.baselib.api.AppException
import com.weltevel.baselib.view.QMUICommEmptyView
import com.weltevel.tv.R
import com.weltevel.tv.api.VideoListApiUtils
import com.weltevel.tv.api.bean.VideoBean
import com.weltevel.tv.api.bean.VideoListBean
import com.weltevel.tv.main.adapter.VideoListAdapter
import com.weltevel.tv.main.view.OnMoreScrollListener
import com.weltevel.tv.videodetail.VideoInfoActivity

/**
 * 视频列表
 */

class VideoListRankActivity : AbsFragmentActivity() {

    private var mVideoListAdapter: VideoListAdapter?=null
    /**
     * The adapter holds this same list, so it is changed in place and each change is followed by
     * notifyDataSetChanged instead of assigning a new list.
     */
    var videoList: ArrayList<VideoBean> = ArrayList()
    var key : String? = "V2_VIDEO_TVS_COLLECTION_DATA_LIST_KEY"
    /**
     * Last page that returned items, or 1, so a failed or empty next page is asked for again on
     * the next scroll.
     */
    private var pageIndex: Int = 1
    /**
     * True while a request is in flight, and both onSucceed and onError clear it so further pages
     * can load.
     */
    private var isVideoLoadMore: Boolean = false
    private val ry_list by lazy { findViewById<GridView>(R.id.ry_list) }
    private val qmui_load_view by lazy { findViewById<QMUICommEmptyView>(R.id.qmui_load_view) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_rank_list)
        // Replaces the default key with the launch extra, which is null when the extra is absent.
        key = intent.getStringExtra("key")

        mVideoListAdapter = VideoListAdapter(this, videoList)
        ry_list.adapter = mVideoListAdapter

        ry_list.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // Positions index videoList directly, because it is the same list the adapter
                // displays.
                val videoBean = videoList[position]
                VideoInfoActivity.openActivity(this@VideoListRankActivity, videoBean.parent_category_id, videoBean.id.toString(), videoBean.pic, videoBean.videoName)
            }

        }

        ry_list.onItemSelectedListener = object : OnMoreScrollListener() {
            override fun onLoadNextPage(v: View) {
                initVideoList(pageIndex + 1)
            }
        }

        initVideoList(pageIndex)
    }

    private fun initVideoList(page: Int) {
        // A second request while one is pending is refused with a toast, not queued.
        if (isVideoLoadMore) {
            Toast.makeText(this@VideoListRankActivity, getString(R.string.video_load_no_ops_tip), Toast.LENGTH_SHORT).show()
            return
        }
        isVideoLoadMore = true
        qmui_load_view.setLoadingShowing(true)
        onRxLifeIOTask(object : AbsThreadListener<VideoListBean>() {
            public override fun run(): VideoListBean {
                return VideoListApiUtils.getVideoRankList(page)

            }

            override fun onSucceed(value: VideoListBean) {
                isVideoLoadMore = false
                qmui_load_view.setLoadingShowing(false)

                // A missing list becomes empty so the size checks and addAll below need no null
                // handling.
                if (value.video_rank_list == null) {
                    value.video_rank_list = ArrayList<VideoBean>()
                }

                // With pageIndex 3, an empty page 4 leaves pageIndex at 3, so the next scroll asks
                // for page 4 again.
                if (value.video_rank_list.size > 0 || page == 1) {
                    pageIndex = page
                }

                // Page 1 replaces the contents, which keeps a reload from duplicating items, while
                // later pages append.
                if (page == 1) {
                    videoList.clear()
                    videoList.addAll(value.video_rank_list)
                } else {
                    videoList.addAll(value.video_rank_list)
                }



                // Only an empty first page shows the empty view, whose retry reloads page 1.
                if (videoList.size == 0 && page == 1) {
                    qmui_load_view.setEmptyView(View.OnClickListener { initVideoList(page) })
                } else {
                    qmui_load_view.setLoadingShowing(false)
                    mVideoListAdapter?.notifyDataSetChanged()
                }
                mVideoListAdapter?.notifyDataSetChanged()
            }

            override fun onError(e: Throwable?) {
                isVideoLoadMore = false

                val error = AppException.network(e).message
                //第一页面异常，在界面显示刷新按钮，其他提醒
                if (page == 1) {
                    videoList.clear()
                    mVideoListAdapter?.notifyDataSetChanged()
                    // Retry requests pageIndex, which stays at 1 until a page with items loads.
                    qmui_load_view.setError(error, View.OnClickListener { initVideoList(pageIndex) })
                } else {
                    // Errors on later pages keep the items already shown and only report the
                    // message.
                    qmui_load_view.setLoadingShowing(false)
                    Toast.makeText(this@VideoListRankActivity, error, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }


}
