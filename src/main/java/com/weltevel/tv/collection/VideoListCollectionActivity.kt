/*
 * Shows a grid of saved video collection entries read from key-value storage under a key taken
 * from the launching intent. Every onResume reloads the list in a task: its run reads and reverses
 * the stored list, and its onSucceed copies the result into dataList, the same list the adapter
 * renders. A tap opens the video's detail screen. A long press asks to delete that entry and
 * rewrites storage, and the clear button erases the stored value. The screen order is the reverse
 * of the stored order, so each write reverses the list back before saving.
 */
package com.weltevel.tv.collection

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.weltevel.baselib.abs.AbsFragmentActivity
import com.weltevel.baselib.abs.AbsThreadListener
import com.weltevel.baselib.json.JSON
import com.weltevel.baselib.view.QMUICommEmptyView
import com.weltevel.baselib.view.widget.TvGridView
import com.weltevel.tv.R
import com.weltevel.tv.collection.adapter.VideoCollectionListAdapter
import com.weltevel.tv.dialog.CommDialog
import com.weltevel.tv.dialog.DialogUtils
import com.weltevel.tv.main.bean.VideoCollectionBean
import com.weltevel.tv.main.utils.VideoInfoUtils
import com.weltevel.tv.utils.MMKVUtil
import com.weltevel.tv.utils.ViewUtils
import com.weltevel.tv.videodetail.VideoInfoActivity

/**
 * 收藏列表
 */
class VideoListCollectionActivity : AbsFragmentActivity() {

    private var mAdapter: VideoCollectionListAdapter? = null
    /**
     * The adapter holds this same list by reference, so changes made here show once
     * notifyDataSetChanged is called.
     */
    var dataList = ArrayList<VideoCollectionBean>()
    var key: String? = "V2_VIDEO_TVS_COLLECTION_DATA_LIST_KEY"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_list_collection)
        // Replaces the default. getStringExtra gives null when the intent has no "key" extra, so
        // the default value never reaches any storage call.
        key = intent.getStringExtra("key")
        mAdapter = VideoCollectionListAdapter(this, dataList)
        val ry_list: TvGridView = findViewById(R.id.ry_list)
        ry_list.adapter = mAdapter
        findViewById<TvGridView>(R.id.ry_list).setOnItemClickListener { parent, view, position, id ->
            val info = dataList.get(position)
            VideoInfoActivity.openActivity(this@VideoListCollectionActivity, info.filterPid, info.videoId, info.imgPath, info.videoName)
        }

        findViewById<TvGridView>(R.id.ry_list).setOnItemLongClickListener { parent, view, position, id ->
            val info = dataList.get(position)
            delectVideoCollectionBean(info)
            // Returning true consumes the long press, so the item click listener does not also
            // fire.
            return@setOnItemLongClickListener true
        }

        findViewById<TextView>(R.id.tv_clear).setOnClickListener {
            DialogUtils.showCommDialog(this@VideoListCollectionActivity, "確認清除所有數據") {
                onRxLifeIOTask(object : AbsThreadListener<String>() {
                    override fun run(): String {
                        // Stores an empty string under key, and dataList is cleared only after
                        // this write succeeds.
                        MMKVUtil.setValue(key, "")
                        return ""
                    }

                    override fun onSucceed(value: String) {
                        dataList.clear()
                        mAdapter?.notifyDataSetChanged()
                    }
                })
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading here refreshes the grid each time the screen comes back to the front, such as
        // after returning from the detail screen.
        loadData()
    }

    private fun loadData() {
        findViewById<QMUICommEmptyView>(R.id.qmui_load_view).setLoadingShowing(true)
        onRxLifeIOTask(object : AbsThreadListener<ArrayList<VideoCollectionBean>>() {
            override fun run(): ArrayList<VideoCollectionBean>? {
                val list = ArrayList<VideoCollectionBean>()
                val templist = VideoInfoUtils.getVideoCollectionList(key)
                list.addAll(templist)
                // A stored list [A, B, C] is shown as [C, B, A].
                list.reverse()
                return list
            }

            override fun onSucceed(value: ArrayList<VideoCollectionBean>) {
                // An empty result empties dataList and switches to the empty view.
                if (value.size > 0) {
                    dataList.clear()
                    dataList.addAll(value)
                    mAdapter?.notifyDataSetChanged()
                    ViewUtils.setViewFocusable(findViewById<TvGridView>(R.id.ry_list))
                    findViewById<QMUICommEmptyView>(R.id.qmui_load_view).setLoadingShowing(false)
                } else {
                    dataList.clear()
                    mAdapter?.notifyDataSetChanged()
                    findViewById<QMUICommEmptyView>(R.id.qmui_load_view).setEmptyView()
                }
            }
        })

    }

    private fun delectVideoCollectionBean(bean: VideoCollectionBean) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_comm_view, null)
        val tv_info = view.findViewById<TextView>(R.id.tv_info)
        tv_info.text = String.format("確認清除《%s》播放記錄？", bean.videoName)
        val dialog = CommDialog(this)
        dialog.setContentView(view)
        view.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dialog.dismiss()
            val list = ArrayList<VideoCollectionBean>()
            // Copies dataList before the task starts, so run edits its own list and dataList stays
            // untouched until onSucceed.
            list.addAll(dataList)
            onRxLifeIOTask(object : AbsThreadListener<ArrayList<VideoCollectionBean>>() {
                override fun run(): ArrayList<VideoCollectionBean>? {
                    val iterator = list.iterator()
                    while (iterator.hasNext()) {
                        // Removes every entry whose videoId matches, so duplicates go too.
                        // TextUtils.equals also treats two null ids as equal.
                        if (TextUtils.equals(iterator.next().videoId, bean.videoId)) iterator.remove()
                    }
                    val templist = ArrayList<VideoCollectionBean>()
                    templist.addAll(list)
                    // Reverses back to the stored order. With [C, B, A] on screen, deleting B
                    // leaves [C, A] and writes [A, C].
                    templist.reverse()
                    MMKVUtil.setValue(key, JSON.toJSONString(templist))

                    // Returns the unreversed copy, so the grid keeps its displayed order after the
                    // deletion.
                    return list
                }

                override fun onSucceed(value: ArrayList<VideoCollectionBean>) {
                    dataList.clear()
                    dataList.addAll(value)
                    mAdapter?.notifyDataSetChanged()
                }
            })
        }
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

}
