/*
 * Shows a paged grid of videos for one top-level category and lets the user narrow it with a type
 * column or a filter panel. onCreate wires the views, then initFilterData loads the filter list
 * off the main thread. When that succeeds, it fills the panel and the type column and requests
 * page 1. Picking a type or applying the panel rewrites the shared query fields and reloads page
 * 1, while scrolling near the end asks for the next page. Every load reads those fields in the
 * background, and isVideoLoadMore keeps loads from overlapping.
 */
package com.weltevel.tv.main

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.GridView
import android.widget.TextView
import android.widget.Toast
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlightHelper
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.recyclerview.widget.RecyclerView
import com.annimon.stream.Stream
import com.weltevel.baselib.abs.AbsFragmentActivity
import com.weltevel.baselib.abs.AbsThreadListener
import com.weltevel.baselib.api.AppException
import com.weltevel.baselib.view.QMUICommEmptyView
import com.weltevel.tv.R
import com.weltevel.tv.api.FilterListApiUtils
import com.weltevel.tv.api.VideoListApiUtils
import com.weltevel.tv.api.bean.FilterBean
import com.weltevel.tv.api.bean.VideoBean
import com.weltevel.tv.api.bean.VideoListBean
import com.weltevel.tv.main.adapter.VideoListAdapter
import com.weltevel.tv.main.presenter.VideoProTypePresenter
import com.weltevel.tv.main.view.OnMoreScrollListener
import com.weltevel.tv.utils.OnKeyDownUtils
import com.weltevel.tv.videodetail.VideoInfoActivity
import com.weltevel.tv.view.VideoFilterLayout

class FilterVideoListActivity : AbsFragmentActivity() {

    /**
     * 0 after the filter panel is applied; otherwise the searchType of the chosen type item, which
     * picks the query branch in initVideoList.
     */
    private var searchType: Int = 0
    private var filterPid: Long = -1L
    /**
     * Last page accepted into videoList; the next scroll asks for this value plus one.
     */
    private var pageIndex = 1
    private var category_id = -1L
    private var region = ""
    private var year = ""
    private var mLabelName = ""
    private var vipTags = ""
    private var vipMosaic = ""
    /**
     * Not cleared when a type is picked, so a non-rank type keeps the rank from the last rank
     * item.
     */
    private var rankType = 1L
    private var gridTypeAdapter: ArrayObjectAdapter? = null

    private var videoList: ArrayList<VideoBean> = ArrayList()
    private var mVideoListAdapter: VideoListAdapter? = null

    /**
     * True while a load is in flight; set in initVideoList and cleared in both onSucceed and
     * onError.
     */
    private var isVideoLoadMore: Boolean = false

    private val tv_data_type by lazy { findViewById<TextView>(R.id.tv_data_type) }
    private val tv_search by lazy { findViewById<View>(R.id.tv_search) }
    private val tv_choose by lazy { findViewById<View>(R.id.tv_choose) }
    private val tv_type_name by lazy { findViewById<TextView>(R.id.tv_type_name) }
    private val video_filter by lazy { findViewById<VideoFilterLayout>(R.id.video_filter) }
    private val ry_video by lazy { findViewById<GridView>(R.id.ry_video) }
    private val ry_all_type by lazy { findViewById<RecyclerView>(R.id.ry_all_type) }
    private val qmui_load_view by lazy { findViewById<QMUICommEmptyView>(R.id.qmui_load_view) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_video_list)

        // The default is the "movie" entry, and the !! throws if that key is absent from
        // CATEGORY_ID_LIST.
        filterPid = intent.getLongExtra("filterPid",
                                        
                                        FilterListApiUtils.CATEGORY_ID_LIST["movie"]!!
                                            .toLong())
        mLabelName = getString(R.string.all)
        tv_data_type.text = FilterListApiUtils.getFilterMainName(filterPid)

        tv_search.setOnClickListener {
            SearchVideoListActivity.openActivity(this, filterPid)
        }
        tv_choose.setOnClickListener {
            tv_type_name.visibility = View.GONE
            video_filter.animateToggle(View.VISIBLE)
        }

        mVideoListAdapter = VideoListAdapter(this, videoList)
        ry_video.adapter = mVideoListAdapter

        // The grid reports both paging and panel visibility through this listener.
        ry_video.setOnItemSelectedListener(object : OnMoreScrollListener() {
            override fun onLoadNextPage(view: View?) {
                // Example: with pageIndex 3 this asks for page 4; the field only moves to 4 once
                // that page returns items.
                initVideoList(pageIndex + 1)
            }

            override fun onFilterVisibility(visibility: Int) {
                // The type-name header and the filter panel are shown in turn: the header appears
                // exactly when the panel is hidden.
                tv_type_name.visibility = if (visibility == View.GONE) View.VISIBLE else View.GONE
                video_filter.animateToggle(visibility)
            }
        })
        // The click position is used directly as an index into videoList, the list handed to the
        // grid's adapter.
        ry_video.setOnItemClickListener { parent, view, position, id ->
            val videoBean = videoList[position]
            VideoInfoActivity.openActivity(this,
                                           filterPid, videoBean.id.toString(),
                                           videoBean.pic, videoBean.videoName)
        }

        /** 分类类型 */
        var bridgeTypeAdapter: ItemBridgeAdapter? = null
        gridTypeAdapter = ArrayObjectAdapter(VideoProTypePresenter(object :
                                                                       VideoProTypePresenter.OnItemClickListener {
            // Choosing a type clears the panel's selection, so the two filter sources never
            // combine.
            override fun OnItemClick(bean: FilterBean) {
                video_filter.clearSelectFilterView()
                tv_type_name.visibility = View.VISIBLE
                Stream.of(FilterListApiUtils.ALL_FILTER_LIST).forEach { e -> e.isSelect = false }
                bean.isSelect = true
                bridgeTypeAdapter?.notifyDataSetChanged()

                // Every query field except rankType is reset first, so only the one value chosen
                // by searchType below applies.
                category_id = -1
                region = ""
                year = ""
                mLabelName = bean.title
                vipTags = ""
                vipMosaic = ""

                // Example: an item with searchType 2 sets region from its sim and leaves the other
                // filters empty. Values outside 1 to 4, 6 and 7 only reset the filters.
                when (bean.searchType) {
                    1 -> category_id = bean.id
                    2 -> region = bean.sim
                    3 -> year = bean.name
                    4 -> vipTags = bean.name
                    6, 7 -> rankType = bean.id
                }
                searchType = bean.searchType
                initVideoList(1)
            }
        }))
        bridgeTypeAdapter = ItemBridgeAdapter(gridTypeAdapter)
        ry_all_type.adapter = bridgeTypeAdapter
        FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeTypeAdapter, false)

        video_filter.setOnVideoFilterListener(object :
                                                  VideoFilterLayout.OnVideoFilterListener {
            override fun OnVideoFilter(
                labelName: String,
                pid: Long,
                region: String,
                year: String,
                vipTags: String,
                vipMosaic: String
            ): Boolean {
                // The panel's pid also marks the matching item in the type column, so the column
                // shows the category chosen in the panel.
                category_id = pid
                Stream.of(FilterListApiUtils.ALL_FILTER_LIST)
                    .forEach { e -> e.isSelect = e.id == pid }
                bridgeTypeAdapter.notifyDataSetChanged()

                this@FilterVideoListActivity.region = region
                this@FilterVideoListActivity.year = year
                mLabelName = labelName
                this@FilterVideoListActivity.vipTags = vipTags
                this@FilterVideoListActivity.vipMosaic = vipMosaic
                // A searchType of 0 sends the next load through getVideoList with every panel
                // value.
                searchType = 0

                initVideoList(1)
                return true
            }
        })

        initFilterData()
    }

    private fun initFilterData() {
        qmui_load_view.setLoadingShowing(true)
        // The filter list is fetched in the background; the panel and the type column are filled
        // only after it returns.
        onRxLifeIOTask(object : AbsThreadListener<String>() {
            override fun run(): String {
                FilterListApiUtils.initFilterList(filterPid)
                return ""
            }

            override fun onSucceed(value: String) {
                qmui_load_view.setLoadingShowing(false)
                video_filter.setData(filterPid)

                // Page 1 is requested before the type column is filled, so the list and the column
                // load independently.
                initVideoList(1)

                // The first entry becomes the initial selection, so ALL_FILTER_LIST must not be
                // empty here.
                FilterListApiUtils.ALL_FILTER_LIST[0].isSelect = true
                gridTypeAdapter?.clear()
                gridTypeAdapter?.addAll(0, FilterListApiUtils.ALL_FILTER_LIST)
            }

            override fun onError(entity: Throwable?) {
                val baseEntity = AppException.network(entity)
                qmui_load_view.setError(baseEntity.message,
                                        View.OnClickListener { initFilterData() })
            }
        })
    }

    private fun initVideoList(pageIndex: Int) {
        // A second request while one is running is refused with a toast, not queued.
        if (isVideoLoadMore) {
            Toast.makeText(this, getString(R.string.video_load_no_ops_tip),
                           Toast.LENGTH_SHORT).show()
            return
        }
        isVideoLoadMore = true
        qmui_load_view.setLoadingShowing(true)
        onRxLifeIOTask(object : AbsThreadListener<VideoListBean>() {
            override fun run(): VideoListBean {
                // Rank type 6 queries by filterPid, rankType and page only, ignoring category,
                // region, year and tags.
                return if (searchType == 6) VideoListApiUtils.getVideoListByType(
                    filterPid,
                    rankType, pageIndex) else {
                    // hot is passed as 1 or 0. Example: a type item with searchType 7 and id 4
                    // sets rankType 4, so hot is 1.
                    val hot =
                        if ((rankType == 4L
                                && searchType == 7)
                            || TextUtils.equals("com.ubdata.hdvod",
                                                "com.ubdata.uvod"))
                             1 else 0
                    VideoListApiUtils.getVideoList(filterPid, category_id, region, year,
                                                   vipTags,
                                                   vipMosaic, hot, pageIndex)
                }
            }

            // This pageIndex is the parameter, not the field; the field is reached through
            // this@FilterVideoListActivity.
            override fun onSucceed(videoListBean: VideoListBean) {
                isVideoLoadMore = false
                qmui_load_view.setLoadingShowing(false)
                // Example: label "All" with video_total 120 gives "All  共120部".
                tv_type_name.text = String.format("%s  共%s部", mLabelName, videoListBean.video_total)

                // A missing list becomes empty, so the size checks and addAll below do not fail.
                if (videoListBean.video_list == null)
                    videoListBean.video_list = ArrayList()

                // An empty later page leaves the field alone. Example: field 3, page 4 comes back
                // empty, field stays 3, and the next scroll asks for page 4 again.
                if (videoListBean.video_list.size > 0 || pageIndex == 1)
                    this@FilterVideoListActivity.pageIndex = pageIndex
                // Page 1 replaces the items, while later pages append.
                if (pageIndex == 1) {
                    videoList.clear()
                    videoList.addAll(videoListBean.video_list)
                } else {
                    videoList.addAll(videoListBean.video_list)
                }

                // Only an empty first page shows the empty view, whose retry reloads page 1 with
                // the current filters.
                if (videoList.size == 0 && pageIndex == 1) {
                    qmui_load_view.setEmptyView(View.OnClickListener {
                        initVideoList(
                            pageIndex)
                    })
                } else {
                    qmui_load_view.setLoadingShowing(false)
                    mVideoListAdapter?.notifyDataSetChanged()
                }
                mVideoListAdapter?.notifyDataSetChanged()
            }

            override fun onError(entity: Throwable?) {
                isVideoLoadMore = false
                val baseEntity = AppException.network(entity)
                // On a failed first page, the list is cleared and a full error view offers a
                // retry. On later pages, the loaded items are kept, the loading view is hidden and
                // a toast is shown. The page field is unchanged, so the next scroll retries the
                // same page.
                if (pageIndex == 1) {
                    videoList.clear()
                    mVideoListAdapter?.notifyDataSetChanged()
                    qmui_load_view.setError(baseEntity.message, View.OnClickListener {
                        initVideoList(
                            pageIndex)
                    })
                } else {
                    qmui_load_view.setLoadingShowing(false)
                    Toast.makeText(this@FilterVideoListActivity, baseEntity.message,
                                   Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // OnKeyDownUtils decides whether the key is used by the filter panel or the grid. A true
        // result consumes the key; otherwise the default handling runs.
        return if (OnKeyDownUtils.onFilterKeyDown(keyCode, window.decorView,
                                                  video_filter, ry_video)) {
            true
        } else super.onKeyDown(keyCode, event)

    }
}
