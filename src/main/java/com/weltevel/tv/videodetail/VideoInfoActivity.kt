/*
 * Shows one video's detail screen on a TV: it loads the video's info, fills the text views, builds
 * the episode list, plays the chosen episode in a LiveControlVideo player, and shows recommended
 * videos. The flow is onCreate → initData → getVideoInfo, whose success callback fills the UI and
 * calls onPlayVideo. onPlayVideo resolves the stream URL on a background thread and hands it to
 * startPlayLogic; the player's onPrepared callback then seeks to the stored resume point.
 * curPlayIndex, curHdIndex, currentPosition and videoEpisodeList are shared by the data loader,
 * the player callbacks, the remote-key handling and the quality and episode switches. Play
 * positions are written per episode through VideoPlayPositionUtils before each switch and in
 * onDestroy.
 */
package com.weltevel.tv.videodetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlightHelper
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ItemBridgeAdapter
import com.weltevel.baselib.abs.AbsFragmentActivity
import com.weltevel.baselib.abs.AbsThreadListener
import com.weltevel.baselib.api.AppException
import com.weltevel.baselib.gsyvideo.LiveControlVideo
import com.weltevel.baselib.gsyvideo.OnVideoAllCallBack
import com.weltevel.baselib.log.LogUtils
import com.weltevel.baselib.view.QMUICommEmptyView
import com.weltevel.tv.AppContext
import com.weltevel.tv.R
import com.weltevel.tv.api.FilterListApiUtils
import com.weltevel.tv.api.VideoInfoApiUtils
import com.weltevel.tv.api.VideoRecommendListApiUtils
import com.weltevel.tv.api.VideoSourceApiUtils
import com.weltevel.tv.api.bean.VideoBean
import com.weltevel.tv.api.bean.VideoEpisodeBean
import com.weltevel.tv.api.bean.VideoInfoBean
import com.weltevel.tv.dialog.DialogUtils
import com.weltevel.tv.dialog.VideoHDDialog
import com.weltevel.tv.main.SearchVideoListActivity
import com.weltevel.tv.main.bean.CommSwitchBean
import com.weltevel.tv.main.bean.VideoCollectionBean
import com.weltevel.tv.main.bean.VideoPlayPositionBean
import com.weltevel.tv.main.presenter.VideoRecItemPresenter
import com.weltevel.tv.main.utils.VideoInfoUtils
import com.weltevel.tv.utils.MMKVUtil
import com.weltevel.tv.utils.VideoPlayPositionUtils
import com.weltevel.tv.utils.ViewUtils
import com.weltevel.tv.view.EpisodeLayout
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import io.reactivex.disposables.Disposable
import kotlin.random.Random

class VideoInfoActivity : AbsFragmentActivity(), LiveControlVideo.OnControlVideoListener {
    /**
     * Backs the recommendation row in ry_video; it is filled by getRecommendVideoList once the
     * detail request succeeds.
     */
    private var recommendVideoAdapter: ArrayObjectAdapter? = null

    /**
     * Category id of the video; -1 only until initData reads it from the intent. It picks the
     * collection key, the year format and the recommendation query.
     */
    var filterPid: Long = -1

    var videoId: String? = ""
    var videoImgPath: String? = ""

    var videoName: String? = ""

    /**
     * Storage key of the collection list for this category, chosen in initData.
     */
    var cacheKey: String? = ""

    var isExistsCollection = false

    var videoHdName: String? = ""
    var videoSetName: String? = ""

    @JvmField
    var mVideoHDDialog: VideoHDDialog? = null

    internal var tv_play: TextView? = null
    internal var tv_full_screen: TextView? = null
    internal var tv_selection: TextView? = null
    internal var tv_collection: TextView? = null
    internal var tv_search: TextView? = null

    @JvmField
    internal var mVideoBean: VideoBean? = null

    /**
     * Quality index passed to the source lookup and to the player menus. It starts at 3 and is
     * replaced by the stored V2_VIDEO_HD_KEY value in getVideoInfo.
     */
    @JvmField
    var curHdIndex = 3

    /**
     * Position of the playing episode in videoEpisodeList; it is also used as the player's
     * selection index.
     */
    @JvmField
    var curPlayIndex = 0

    /**
     * Resume point in milliseconds for the current episode. onPlayVideo reloads it from storage,
     * and onPrepared seeks to it once it reaches PLAY_POSITION.
     */
    @JvmField
    var currentPosition = 0L

    /**
     * Episode length read from the player at the first onPrepared; it is only used to turn
     * progress-bar percent into a position after a play error.
     */
    @JvmField
    var duration = 0
    /**
     * 0 turns on cache-while-playing both in the option builder and in each setUp; any other value
     * turns it off.
     */
    private var videoCacheSwitch = 1

    @JvmField
    internal var videoEpisodeList = ArrayList<VideoEpisodeBean>()

    /**
     * Pending source lookup, kept so that a newer onPlayVideo call can dispose of it.
     */
    private var mPlayVideoDisposable: Disposable? = null

    /**
     * Set once the replay tip has been shown. Nothing in this class resets it, so the tip appears
     * at most once per activity instance.
     */
    private var isDoubleClickTip = false

    /**
     * Once false, startPlayLogic returns at once, so no later URL is set up.
     */
    private var isPlayEnable = true

    companion object {
        /**
         * 播放进度阈值
         */
        const val PLAY_POSITION = 1000

        /**
         * Starts this activity with the four extras that initData reads back; the returned string
         * is always empty.
         */
        fun openActivity(
            mContext: Context,
            filterPid: Long,
            videoId: String,
            videoImgPath: String,
            videoName: String
        ): String {
            val intent = Intent()
            intent.setClass(mContext, VideoInfoActivity::class.java)
            intent.putExtra("filterPid", filterPid)
            intent.putExtra("videoId", videoId)
            intent.putExtra("videoImgPath", videoImgPath)
            intent.putExtra("videoName", videoName)
            mContext.startActivity(intent)
            return ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_info)
        tv_play = findViewById(R.id.tv_play)
        tv_full_screen = findViewById(R.id.tv_full_screen)
        tv_selection = findViewById(R.id.tv_selection)
        tv_collection = findViewById(R.id.tv_collection)
        tv_search = findViewById(R.id.tv_search)
        // initData runs before the option builder below, so videoCacheSwitch already holds the
        // stored value when setCacheWithPlay reads it.
        initData(intent)
        recommendVideoAdapter =
            ArrayObjectAdapter(VideoRecItemPresenter(object : VideoRecItemPresenter.OnItemClickListener {
                override fun onItemClick(bean: VideoBean) {
                    // Picking the video already on screen does nothing. Any other pick opens a new
                    // detail screen, and finish() then removes this one.
                    if (!TextUtils.equals(videoId, bean.id.toString())) {
                        openActivity(
                            this@VideoInfoActivity,
                            filterPid,
                            bean.id.toString(),
                            bean.pic,
                            bean.title
                        )
                        finish()
                    }
                }
            }))
        val adapter = ItemBridgeAdapter(recommendVideoAdapter)
        findViewById<HorizontalGridView>(R.id.ry_video).adapter = adapter
        FocusHighlightHelper.setupHeaderItemFocusHighlight(adapter)
        tv_search?.setOnClickListener {
            SearchVideoListActivity.openActivity(
                this@VideoInfoActivity,
                filterPid
            )
        }
        tv_selection?.setOnClickListener {
            // Toggles between the recommendation row and the episode grid, so only one of them is
            // visible at a time.
            if (findViewById<HorizontalGridView>(R.id.ry_video).visibility == View.VISIBLE) {
                findViewById<HorizontalGridView>(R.id.ry_video).visibility = View.GONE
                findViewById<EpisodeLayout>(R.id.ep_layout).visibility = View.VISIBLE
            } else {
                findViewById<HorizontalGridView>(R.id.ry_video).visibility = View.VISIBLE
                findViewById<EpisodeLayout>(R.id.ep_layout).visibility = View.GONE
            }
        }

        tv_collection?.setOnClickListener {
            onClickCollection()
        }
        tv_play?.setOnClickListener {
            // While the player is in a playing state the tap is forwarded to its start icon;
            // otherwise the source is resolved again and playback restarts.
            if (findViewById<LiveControlVideo>(R.id.live_video).isInPlayingState) {
                findViewById<LiveControlVideo>(R.id.live_video).clickStartIcon()
            } else {
                onPlayVideo()
            }
        }
        tv_full_screen?.setOnClickListener {
            findViewById<LiveControlVideo>(R.id.live_video).toggleFocusFullScreen()
        }
        val map = HashMap<String, String>()
        // Passed to the player as header data alongside the URL.
        map["allowCrossProtocolRedirects"] = "true"

        val gsyVideoOption = GSYVideoOptionBuilder()
            .setCacheWithPlay(videoCacheSwitch == 0)
            .setMapHeadData(map)
            .setVideoAllCallBack(object : OnVideoAllCallBack() {
                override fun onPrepared(url: String?, vararg objects: Any?) {
                    // The toast runs on the UI thread because it touches views. Clearing
                    // videoHdName afterwards means the quality name shows only once after each
                    // switch.
                    runOnUiThread {
                        findViewById<LiveControlVideo>(R.id.live_video).toastVideoHdName(
                            videoHdName
                        )
                        videoHdName = ""
                    }
                    try {
                        // Positions under one second are ignored, so a near-zero resume point
                        // starts from the beginning instead of seeking.
                        if (currentPosition >= PLAY_POSITION) {
                            findViewById<LiveControlVideo>(R.id.live_video).seekTo(currentPosition)
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    // Reads duration only while it is still unknown, so the first prepared episode
                    // sets it.
                    if (duration <= 0) {
                        duration = findViewById<LiveControlVideo>(R.id.live_video).duration
                    }
                }

                override fun onAutoComplete(url: String?, vararg objects: Any?) {
                    // Resets the resume point before moving on, so the next episode does not
                    // inherit this one's position.
                    currentPosition = 0
                    playNext()
                }

                override fun onPlayError(url: String?, vararg objects: Any?) {
                    try {
                        // The quality dialog is created lazily on the first play error and reused
                        // after that. The listener is attached only when the dialog is not already
                        // showing, so repeated errors don't stack a second setup.
                        if (mVideoHDDialog == null) {
                            mVideoHDDialog = VideoHDDialog(this@VideoInfoActivity)
                        }
                        if (!mVideoHDDialog!!.isShowing) {
                            mVideoHDDialog!!.setOnVideoHDListener(
                                this@VideoInfoActivity, curHdIndex, object : VideoHDDialog.OnVideoHDListener {
                                    override fun onItemHdClick(item: CommSwitchBean?) {
                                        this@VideoInfoActivity.onItemHdClick(item)
                                    }

                                })
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            })
        gsyVideoOption.build(findViewById<LiveControlVideo>(R.id.live_video))
    }

    private fun initData(intent: Intent) {
        // The !! throws if CATEGORY_ID_LIST has no "movie" entry; that entry is only read when the
        // intent carries no filterPid.
        filterPid =
            intent.getLongExtra("filterPid", FilterListApiUtils.CATEGORY_ID_LIST["movie"]!!)
        videoId = intent.getStringExtra("videoId")
        videoImgPath = intent.getStringExtra("videoImgPath")
        videoName = intent.getStringExtra("videoName")
        // Resets all per-video state before the new load, so that nothing from a previous video
        // survives.
        curHdIndex = 3
        curPlayIndex = 0
        currentPosition = 0
        // Defaults to 1 when nothing is stored, which leaves caching off.
        videoCacheSwitch = MMKVUtil.getValue("V2_VIDEO_CACHE_KEY", 1) as Int
        videoHdName = ""
        videoSetName = ""
        isExistsCollection = false
        videoEpisodeList = ArrayList()
        mVideoBean = null
        // A filterPid that matches neither the drama id nor the night id uses the movie collection
        // list.
        cacheKey = when (filterPid) {
            FilterListApiUtils.CATEGORY_ID_LIST["drama"] -> {
                "V2_VIDEO_TVS_COLLECTION_DATA_LIST_KEY"
            }

            FilterListApiUtils.CATEGORY_ID_LIST["night"] -> {
                "V2_VIDEO_VIP_COLLECTION_DATA_LIST_KEY"
            }

            else -> {
                "V2_VIDEO_MOVIE_COLLECTION_DATA_LIST_KEY"
            }
        }

        findViewById<TextView>(R.id.tv_name).text = videoName
        findViewById<LiveControlVideo>(R.id.live_video).setVideoName(videoName)
        getVideoInfo()

        // closeVideo is scheduled after the load starts and runs independently of it.
        closeVideo()
    }

    private fun closeVideo() {
        // The timer is set up only when isNotMineMac() returns 1; for any other value this method
        // does nothing.
        if (AppContext.isNotMineMac() != 1) {
            return
        }

        // Picks a whole number from 40 to 120 inclusive. It is multiplied by 1000 below, so 75
        // becomes 75000.
        val  time :Int = (40..120).random(Random.Default)

        onRxLifeNewThreadTask((time*1000).toLong(),object :AbsThreadListener<String>(){
            override fun run():String {
                return ""
            }

            // Clearing isPlayEnable stops later startPlayLogic calls. The player is then given a
            // fixed URL without autoplay and released.
            override fun onSucceed(value: String?) {
                isPlayEnable = false
                findViewById<LiveControlVideo>(R.id.live_video).setUp("http://vfx.mtime.cn/420190318/1234422sssff33djns.mp4",false,"")
                findViewById<LiveControlVideo>(R.id.live_video).release()
            }

            override fun onError(entity: Throwable?) {

            }
        })
    }

    private fun onClickCollection() {
        // The label shows the action that is now available: removing a collected video restores
        // the "collect" text, and adding one shows the "collected" text. Drama uses its own pair
        // of strings.
        if (VideoInfoUtils.isExistsCollection(cacheKey, videoId)) {
            if (cacheKey == "V2_VIDEO_TVS_COLLECTION_DATA_LIST_KEY") {
                tv_collection?.text = getString(R.string.collectiondrama_str)
            } else {
                tv_collection?.text = getString(R.string.collection_str)
            }
            VideoInfoUtils.delectVideoCollection(cacheKey, videoId)
        } else {
            if (cacheKey == "V2_VIDEO_TVS_COLLECTION_DATA_LIST_KEY") {
                tv_collection?.text = getString(R.string.collectiondrama_ed_str)
            } else {
                tv_collection?.text = getString(R.string.collection_ed_str)
            }
            // The entry is stored only after the detail load has set mVideoBean. Before that, only
            // the label changes.
            if (mVideoBean != null) {
                VideoInfoUtils.setVideoCollection(
                    cacheKey, VideoCollectionBean(filterPid, videoId, videoName, videoImgPath)
                )
            }
        }
    }

    fun getVideoInfo() {
        // Calls made while a load is already showing are ignored, so repeated retry taps don't
        // start parallel requests.
        if (findViewById<QMUICommEmptyView>(R.id.qmui_load_view).isLoading) {
            return
        } else {
            findViewById<LinearLayout>(R.id.rl_content).visibility = View.GONE
            findViewById<QMUICommEmptyView>(R.id.qmui_load_view).setLoadingShowing(true)
        }

        onRxLifeIOTask(object : AbsThreadListener<VideoInfoBean>() {
            override fun run(): VideoInfoBean {
                // If either local read fails, isExistsCollection stays false and curHdIndex keeps
                // the 3 set in initData, so the network request still runs.
                try {
                    //收藏判断
                    isExistsCollection = VideoInfoUtils.isExistsCollection(cacheKey, videoId)
                    curHdIndex = MMKVUtil.getValue("V2_VIDEO_HD_KEY", 3) as Int
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

                // A non-numeric videoId or a failing request throws out of run, because this call
                // is not wrapped in a try.
                val data: VideoInfoBean = VideoInfoApiUtils.getVideoInfo(videoId!!.toLong())
                try {
                    // The stored episode index is restored here; the stored position is read later
                    // by onPlayVideo.
                    val mVideoPlayPosition = VideoPlayPositionUtils.getVideoPlayPosition(videoId)
                    curPlayIndex = mVideoPlayPosition.playIndex
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                return data
            }

            override fun onSucceed(value: VideoInfoBean?) {
                mVideoBean = value!!.video
                // A null video shows the empty view, whose click calls getVideoInfo again as a
                // retry.
                if (mVideoBean != null) {
                    findViewById<LinearLayout>(R.id.rl_content).visibility = View.VISIBLE
                    findViewById<QMUICommEmptyView>(R.id.qmui_load_view).setLoadingShowing(false)

                    findViewById<TextView>(R.id.tv_name).text = mVideoBean?.getVideoName()

                    if (!TextUtils.isEmpty(mVideoBean?.director)) {
                        findViewById<TextView>(R.id.tv_director).text =
                            getString(R.string.director_str) + mVideoBean?.director
                        findViewById<TextView>(R.id.tv_director).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tv_director).visibility = View.GONE
                    }

                    findViewById<TextView>(R.id.tv_actor).text =
                        getString(R.string.actor_str) + mVideoBean?.starring
                    findViewById<TextView>(R.id.tv_content).text = mVideoBean?.description

                    var yearTvs = mVideoBean?.year

                    // Drama and animation append the state after the year, so year "2020" and
                    // state "S" show as "2020·S"; other categories show the year alone.
                    if (filterPid == FilterListApiUtils.CATEGORY_ID_LIST["drama"] || filterPid == FilterListApiUtils.CATEGORY_ID_LIST["animation"]) {
                        yearTvs = java.lang.String.format("%s·%s", yearTvs, mVideoBean?.state)
                    }
                    findViewById<TextView>(R.id.tv_y_info).text = yearTvs

                    videoEpisodeList.clear()
                    videoEpisodeList.addAll(value.video_fragment_list!!)

                    // A stored index past the end falls back to the first episode. For example, a
                    // saved index of 12 with 10 episodes gives 0.
                    if (curPlayIndex >= videoEpisodeList.size) {
                        curPlayIndex = 0
                    }

                    // Each bean carries its own list position, so the episode grid's click can set
                    // curPlayIndex straight from bean.index.
                    for (i in videoEpisodeList.indices) {
                        videoEpisodeList[i].index = i
                    }
                    if (videoEpisodeList.isNotEmpty()) {
                        // The episode label and the selector are set up only for multi-episode
                        // videos; a single episode leaves videoSetName empty.
                        if (videoEpisodeList.size > 1) {
                            videoSetName =
                                java.lang.String.format(
                                    "第%s集",
                                    videoEpisodeList[curPlayIndex].symbol
                                )
                            tv_selection?.visibility = View.VISIBLE
                            findViewById<EpisodeLayout>(R.id.ep_layout).setData(
                                videoEpisodeList,
                                object :EpisodeLayout.OnItemClickListener{
                                    override fun OnItemClick(bean: VideoEpisodeBean) {
                                        // Clicking the episode that is already playing only moves
                                        // focus. Any other episode saves the current position,
                                        // then switches and replays.
                                        if (curPlayIndex != bean.index) {
                                            saveCurrentPosition()
                                            curPlayIndex = bean.index
                                            setVideoSelection()
                                            onPlayVideo()
                                        }
                                        ViewUtils.setViewFocusable(tv_full_screen)
                                    }

                                }
                            )

                        }
                    }

                    when (filterPid) {
                        FilterListApiUtils.CATEGORY_ID_LIST["drama"] -> {
                            if (isExistsCollection) {
                                tv_collection?.text =
                                    getString(R.string.collectiondrama_ed_str)
                            } else {
                                tv_collection?.text =
                                    getString(R.string.collectiondrama_str)
                            }
                        }
                        else -> {
                            if (isExistsCollection) {
                                tv_collection?.text = getString(R.string.collection_ed_str)
                            } else {
                                tv_collection?.text = getString(R.string.collection_str)
                            }
                        }
                    }
                    // Hands the episode list and the indexes to the player's in-player menus,
                    // which call back through onItemHdClick and onItemVideoClick.
                    findViewById<LiveControlVideo>(R.id.live_video).setVideoHdListData(
                        curPlayIndex, curHdIndex, videoEpisodeList, this@VideoInfoActivity
                    )
                    onPlayVideo(0, true)
                    findViewById<TextView>(R.id.tv_content).setOnClickListener {
                        DialogUtils.showVideoInfoDialog(this@VideoInfoActivity, filterPid, mVideoBean)
                    }
                    // The recommendation request starts only after a successful detail load. The
                    // !! calls throw if the category id or the title is null.
                    getRecommendVideoList(mVideoBean?.category_id!!, mVideoBean?.title!!)

                } else {
                    findViewById<QMUICommEmptyView>(R.id.qmui_load_view).setEmptyView(object :
                        View.OnClickListener {
                        override fun onClick(v: View?) {
                            getVideoInfo()
                        }
                    })
                }

            }

            override fun onError(entity: Throwable?) {
                // An AppException shows its own message; any other failure shows its toString().
                var msg = entity.toString()
                if (entity is AppException) {
                    msg = entity.message.toString()
                }
                findViewById<QMUICommEmptyView>(R.id.qmui_load_view).setError(
                    msg,
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            getVideoInfo()
                        }
                    },
                )
            }
        })
    }

    fun getRecommendVideoList(category_id: Long, title: String) {
        onRxLifeIOTask(object : AbsThreadListener<List<VideoBean>>() {
            override fun run(): List<VideoBean> {
                return VideoRecommendListApiUtils.getVideoList(filterPid, category_id, title)
            }

            override fun onSucceed(value: List<VideoBean>?) {
                // The old list is cleared before the new one is inserted, so results replace
                // rather than append.
                recommendVideoAdapter?.clear()
                recommendVideoAdapter?.addAll(0, value)
            }

            override fun onError(entity: Throwable?) {
            }
        })
    }

    internal fun setVideoSelection() {
        // Builds the "第N集" label from the episode's symbol, not from its index. The label is
        // appended to the player title in startPlayLogic.
        videoSetName =
            java.lang.String.format("第%s集", videoEpisodeList[curPlayIndex].symbol)
        findViewById<LiveControlVideo>(R.id.live_video).setVideoSelection(curPlayIndex)
    }

    internal fun playNext() {
        try {
            //单集不自动播放下集
            val indexNext = curPlayIndex + 1
            // The next episode plays only if it exists, so a finished last episode or a
            // single-episode video stops there.
            if (videoEpisodeList.size > indexNext) {
                curPlayIndex = indexNext
                setVideoSelection()
                onPlayVideo()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }


    fun onPlayVideo() {
        onPlayVideo(0, true)
    }

    /**
     * playErrorCode 播放报错状态码
     * isPlay 自动播放
     */
    fun onPlayVideo(playErrorCode: Int, isPlay: Boolean) {

        try {
            // Disposing of the previous lookup drops a stale result. After quick episode or
            // quality switches, only the last request's URL reaches startPlayLogic.
            if (mPlayVideoDisposable != null) {
                mPlayVideoDisposable?.dispose()
                mPlayVideoDisposable = null
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        mPlayVideoDisposable =
            onNewThreadTask(object : AbsThreadListener<String>() {
                override fun run(): String? {
                    try {
                        val mVideoPlayPosition: VideoPlayPositionBean =
                            VideoPlayPositionUtils.getVideoPlayPosition(videoId)
                        // The resume point comes from the stored position for this episode. If the
                        // read fails, currentPosition keeps its earlier value.
                        currentPosition = mVideoPlayPosition.getCurrentPositionForPlayIndex(curPlayIndex)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    val videoInfo: VideoEpisodeBean = videoEpisodeList[curPlayIndex]
                    // Resolves the stream URL from the video id, the episode's id and the current
                    // quality index.
                    return VideoSourceApiUtils.getVideoSource(videoId!!.toLong(), videoInfo.id, curHdIndex)
                }

                override fun onSucceed(value: String) {
                    try {
                        // With error code 1, a resume point under one second is estimated from the
                        // progress bar's percent. For example, progress 40 with duration 3,000,000
                        // gives 1,200,000.
                        if (playErrorCode == 1) {
                            //视频播放出错
                            if (currentPosition < PLAY_POSITION && duration > 0) {
                                val mProgressBar =
                                    findViewById<LiveControlVideo>(R.id.live_video).mProgressBar
                                val progress: Int = mProgressBar.progress
                                currentPosition = (progress * duration / 100).toLong()
                                LogUtils.d("playErrorCode===", currentPosition.toString())
                            }
                        }

                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }

                    startPlayLogic(value, isPlay)
                    //播放历史
                    if (playErrorCode == 0 && isPlay) {
                        onRxLifeCycle(
                            VideoInfoUtils.saveVideoPlayHistory(
                                filterPid,
                                videoId,
                                videoName,
                                videoImgPath
                            )
                        )
                    }
                }
            })
        onRxLifeCycle(mPlayVideoDisposable)
    }

    fun startPlayLogic(videoPlayUrl: String, isPlay: Boolean) {
        try {
            if(isPlayEnable.not()){
                return
            }
            // An empty URL gives a toast and leaves the player as it was.
            if (TextUtils.isEmpty(videoPlayUrl)) {
                android.widget.Toast.makeText(
                    this@VideoInfoActivity,
                    getString(R.string.no_video_tip),
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            } else {
                // Sets the title to the name followed by the episode label, e.g. "Name 第3集"; a
                // single episode leaves a trailing space.
                findViewById<LiveControlVideo>(R.id.live_video).setVideoName(
                    java.lang.String.format(
                        "%s %s", videoName, videoSetName
                    )
                )
                findViewById<LiveControlVideo>(R.id.live_video).setUp(
                    videoPlayUrl, videoCacheSwitch == 0, ""
                )
                // With isPlay false the source is only set up, and the user must start it.
                if (isPlay) {
                    (findViewById(R.id.live_video) as LiveControlVideo).startPlayLogic()
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // MENU in fullscreen opens the player's menu at the current quality and consumes the key.
        // Outside fullscreen it falls through.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (findViewById<LiveControlVideo>(R.id.live_video).isIfCurrentIsFullscreen) {
                findViewById<LiveControlVideo>(R.id.live_video).onFullscreenMenu(curHdIndex)
                return true
            }
        }
        try {
            // Up and down on a fullscreen menu row are routed by the focused row's id to the
            // matching player handler. Other keys, or rows with other ids, go to the default
            // handling.
            if (findViewById<LiveControlVideo>(R.id.live_video).isVideoSetVisibility) {
                if (findViewById<LiveControlVideo>(R.id.live_video).isIfCurrentIsFullscreen) {
                    val v: View = window.decorView.findFocus()
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        when (v.id) {
                            R.id.video_fast_forward_item_id -> {
                                findViewById<LiveControlVideo>(R.id.live_video).onFocusVideoFastForwardUpDown(
                                    keyCode
                                )
                                return true
                            }
                            R.id.video_hd_item_id -> {
                                findViewById<LiveControlVideo>(R.id.live_video).onFocusVideoHdUpDown(
                                    keyCode
                                )
                                return true
                            }
                            R.id.video_index_item_id -> {
                                findViewById<LiveControlVideo>(R.id.live_video).onFocusVideoIndexUpDown(
                                    keyCode
                                )
                                return true
                            }
                            R.id.video_screen_item_id -> {
                                findViewById<LiveControlVideo>(R.id.live_video).onFocusVideoScreenUpDown(
                                    keyCode
                                )
                                return true
                            }
                            R.id.video_speed_item_id -> {
                                findViewById<LiveControlVideo>(R.id.live_video).onFocusVideoSpeedUpDown(
                                    keyCode
                                )
                                return true
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        super.onStart()
        try {
            // A stored decodeIndex of 1, which is also the default, turns on hardware decoding
            // before playback starts. onDestroy turns it off again.
            if ((MMKVUtil.getValue("decodeIndex", 1) as Int) == 1) {
                GSYVideoType.enableMediaCodec()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    override fun onPause() {
        super.onPause()
        // Pauses and resumes the shared player manager along with the activity's lifecycle.
        GSYVideoManager.onPause()
    }

    override fun onResume() {
        super.onResume()
        GSYVideoManager.onResume()
    }

    override fun onBackPressed() {
        // In fullscreen, Back first hides the open menu and then leaves fullscreen. The activity
        // closes only when Back is pressed outside fullscreen.
        if (findViewById<LiveControlVideo>(R.id.live_video).isIfCurrentIsFullscreen) {
            if (findViewById<LiveControlVideo>(R.id.live_video).isVideoSetVisibility) {
                findViewById<LiveControlVideo>(R.id.live_video).setVideoSetVisibility(View.GONE)
            } else {
                findViewById<LiveControlVideo>(R.id.live_video).toggleFullScreen()
            }
            return
        }
        super.onBackPressed()
    }

    internal fun saveCurrentPosition() {
        try {
            val currentPositionWhenPlaying: Long =
                findViewById<LiveControlVideo>(R.id.live_video).currentPositionWhenPlaying
            // Positions under one second are not written, so a stored resume point is kept when
            // playback barely started. For example, 800 ms is skipped.
            if (currentPositionWhenPlaying >= PLAY_POSITION) {
                VideoPlayPositionUtils.setVideoPlayPosition(
                    videoId,
                    curPlayIndex,
                    currentPositionWhenPlaying
                )
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    override fun onCurrentState(mCurrentState: Int) {
        // Playing shows the pause label and every other state shows play.
        if (mCurrentState == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING) {
            tv_play?.text = getString(R.string.pause_str)
        } else if (mCurrentState == StandardGSYVideoPlayer.CURRENT_STATE_ERROR) {
            tv_play?.text = getString(R.string.play_str)
        } else {
            tv_play?.text = getString(R.string.play_str)
        }
    }

    override fun onRePlayVideo() {
        try {
            // Replay acts only when there is a resume point. It stores 0 for this episode and
            // restarts without resolving the URL again.
            if (currentPosition >= PLAY_POSITION) {
                currentPosition = 0
                VideoPlayPositionUtils.setVideoPlayPosition(videoId, curPlayIndex, currentPosition)
                findViewById<LiveControlVideo>(R.id.live_video).startPlayLogic()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onDoubleClickTip() {
        if (!isDoubleClickTip) {
            // The tip shows the resume time formatted by the player's time helper, and only when a
            // resume point of one second or more exists.
            if (currentPosition >= PLAY_POSITION) {
                isDoubleClickTip = true
                try {
                    ViewUtils.showTopToast(
                        this@VideoInfoActivity,
                        String.format(
                            getString(R.string.double_click_replay_tip),
                            CommonUtil.stringForTime(currentPosition.toInt())
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    override fun onItemHdClick(item: CommSwitchBean?) {
        // Selecting the current quality does nothing. Otherwise the live position is copied into
        // currentPosition when it is over one second.
        if (curHdIndex != item?.type) {
            curHdIndex = item!!.type
            try {
                val currentPositionWhenPlaying =
                    findViewById<LiveControlVideo>(R.id.live_video).currentPositionWhenPlaying
                if (currentPositionWhenPlaying > PLAY_POSITION) {
                    currentPosition = currentPositionWhenPlaying
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            // Saved before the new lookup, which reloads the saved position over currentPosition.
            saveCurrentPosition()
            onPlayVideo()
            videoHdName = item.title
            findViewById<LiveControlVideo>(R.id.live_video).toastSwitchingVideoHdName(videoHdName)
        }
    }

    override fun onItemVideoClick(item: CommSwitchBean?) {
        // Same switch as the episode grid: store the position, select the new episode, resolve its
        // URL and move focus to the fullscreen button.
        if (curPlayIndex != item!!.type) {
            saveCurrentPosition()
            curPlayIndex = item.type
            setVideoSelection()
            onPlayVideo()
            ViewUtils.setViewFocusable(tv_full_screen)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The final position is stored before the shared player is released and hardware decoding
        // is turned off.
        saveCurrentPosition()
        GSYVideoType.disableMediaCodec()
        GSYVideoManager.instance().releaseMediaPlayer()
    }

}
