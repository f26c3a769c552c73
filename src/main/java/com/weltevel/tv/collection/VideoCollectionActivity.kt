/*
 * Lists collected videos under switchable tabs, each tab's list kept in MMKV storage under its own
 * key. The left menu, a leanback VerticalGridView, sets the shared key field and calls loadData,
 * which rebuilds the shared dataList on a background task. The right TvGridView's adapter is built
 * over that same dataList, so each change to it is followed by notifyDataSetChanged. A click opens
 * VideoInfoActivity, a long click removes an entry through delectVideoCollectionBean, and the
 * clear button wipes the whole list stored under the current key. onResume reloads the list each
 * time the screen returns.
 */
package com.weltevel.tv.collection

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlightHelper
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView
import com.weltevel.baselib.abs.AbsFragmentActivity
import com.weltevel.baselib.abs.AbsThreadListener
import com.weltevel.baselib.json.JSON
import com.weltevel.baselib.view.QMUICommEmptyView
import com.weltevel.baselib.view.widget.TvGridView
import com.weltevel.tv.R
import com.weltevel.tv.api.ForeignUrlUtils
import com.weltevel.tv.collection.adapter.VideoCollectionListAdapter
import com.weltevel.tv.dialog.DialogUtils
import com.weltevel.tv.dialog.InputPassWordDialog
import com.weltevel.tv.main.bean.CommSwitchBean
import com.weltevel.tv.main.bean.VideoCollectionBean
import com.weltevel.tv.main.utils.VideoInfoUtils
import com.weltevel.tv.utils.MMKVUtil
import com.weltevel.tv.videodetail.VideoInfoActivity

class VideoCollectionActivity : AbsFragmentActivity() {

    /**
     * Holds the tab menu items and is filled once in onCreate from menuList.
     */
    private var menuAdapter: ArrayObjectAdapter? = null
    /**
     * Tab order here must match the positions handled by the selection listener: 0 and 1 always, 2
     * only when the foreign flag is set.
     */
    var menuList: ArrayList<CommSwitchBean>? = ArrayList<CommSwitchBean>()
    var mAdapter: VideoCollectionListAdapter? = null
    /**
     * The same instance is handed to mAdapter, so it is only changed in place with clear and
     * addAll and is never reassigned.
     */
    var dataList = ArrayList<VideoCollectionBean>()
    /**
     * The storage key of the tab whose list is shown. loadData, the delete and the clear task read
     * it when they run, and it starts on the first tab's list.
     */
    var key = "V2_VIDEO_MOVIE_COLLECTION_DATA_LIST_KEY"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_collection)
        menuList?.add(CommSwitchBean(0, getString(R.string.mine_collection_str)))
        menuList?.add(CommSwitchBean(1, getString(R.string.mine_collectiondrama_str)))

        if (ForeignUrlUtils.getIsForeign() == 1) {
            // Position 2 exists only when getIsForeign() returns 1.
            menuList?.add(CommSwitchBean(2, getString(R.string.mine_secret_collection_str)))
        }


        // Shows each CommSwitchBean's title as one row of the single-column menu.
        var presenter: Presenter = object : Presenter() {
            override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
                val view: View = LayoutInflater.from(this@VideoCollectionActivity)
                    .inflate(R.layout.item_video_collect_layout, null)
                return Presenter.ViewHolder(view)
            }

            override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
                var bean = item as CommSwitchBean
                viewHolder.view.findViewById<TextView>(R.id.tv_name).text =
                    bean.title
                viewHolder.view.setOnClickListener {}
            }

            override fun onUnbindViewHolder(viewHolder: ViewHolder) {

            }

        }
        menuAdapter = ArrayObjectAdapter(presenter)
        var bridgeAdapter = ItemBridgeAdapter(menuAdapter)
        findViewById<VerticalGridView>(R.id.ry_menu_list).adapter = bridgeAdapter
        findViewById<VerticalGridView>(R.id.ry_menu_list).setNumColumns(1)
        FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeAdapter)
        findViewById<VerticalGridView>(R.id.ry_menu_list).setOnChildViewHolderSelectedListener(
            object : OnChildViewHolderSelectedListener() {
                override fun onChildViewHolderSelected(
                    parent: RecyclerView,
                    child: RecyclerView.ViewHolder?,
                    position: Int,
                    subposition: Int
                ) {
                    // For position 2 the key stays on the list still shown until the password
                    // dialog reports OK.
                    when (position) {
                        0 -> {

                            key = "V2_VIDEO_MOVIE_COLLECTION_DATA_LIST_KEY"
                            loadData()

                        }
                        1 -> {

                            key = "V2_VIDEO_TVS_COLLECTION_DATA_LIST_KEY"
                            loadData()
                        }
                        // The list for tab 2 loads only after the password dialog calls onOK.
                        2 -> {
                            val passWordDialog = InputPassWordDialog(this@VideoCollectionActivity)
                            passWordDialog.setOKListener(object : InputPassWordDialog.OnOKListener {
                                override fun onOK() {
                                    key = "V2_VIDEO_VIP_COLLECTION_DATA_LIST_KEY"
                                    loadData()

                                }

                            })
                            passWordDialog.show()
                        }
                        else -> {

                        }
                    }
                }

            }

        )
        menuAdapter?.clear()
        // Adding at index 0 into the just-cleared adapter puts the tabs in menuList order.
        menuAdapter?.addAll(0, menuList)





        // The adapter reads dataList directly, so the grid shows whatever loadData or a delete
        // last put there.
        mAdapter = VideoCollectionListAdapter(this, dataList)
        findViewById<TvGridView>(R.id.ry_list).adapter = mAdapter
        findViewById<TvGridView>(R.id.ry_list).onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                var bean: VideoCollectionBean = dataList[position]
                VideoInfoActivity.openActivity(
                    this,
                    bean.filterPid, bean.videoId, bean.imgPath, bean.videoName
                )
            }
        findViewById<TvGridView>(R.id.ry_list).onItemLongClickListener =
            AdapterView.OnItemLongClickListener { parent, view, position, id ->
                var bean: VideoCollectionBean = dataList[position]
                delectVideoCollectionBean(bean)
                true
            }
        findViewById<TextView>(R.id.tv_clear).setOnClickListener {
            // The dialog title names the tab whose list the current key holds, the one the clear
            // empties, even while the secret tab is highlighted without the password.
            var data: CommSwitchBean? = menuList?.get(
                when (key) {
                    VideoInfoUtils.VIDEO_TVS_COLLECTION_DATA_LIST_KEY -> 1
                    VideoInfoUtils.VIDEO_VIP_COLLECTION_DATA_LIST_KEY -> 2
                    else -> 0
                }
            )
            DialogUtils.showCommDialog(
                this,
                String.format("確認清除《%s》所有數據", data?.title)
            ) {
                // The key is read when the task runs, not when the dialog opened.
                onRxLifeIOTask(object : AbsThreadListener<String>() {
                    override fun run(): String {
                        // Overwrites the stored value for the current key with an empty string.
                        // onSucceed then empties the shown list without reading storage back.
                        MMKVUtil.setValue(
                            key,
                            ""
                        )
                        return ""
                    }

                    override fun onSucceed(value: String?) {
                        dataList.clear()
                        mAdapter?.notifyDataSetChanged()
                    }

                })
            }

        }

    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate, so the list reflects
        // storage each time the screen returns.
        loadData()
    }

    fun loadData() {

        dataList.clear()
        // The loading view stays until onSucceed switches to the content or to the empty view.
        findViewById<QMUICommEmptyView>(R.id.qmui_load_view).setLoadingShowing(true)
        onRxLifeIOTask(object : AbsThreadListener<ArrayList<VideoCollectionBean>>() {
            override fun run(): ArrayList<VideoCollectionBean> {
                var list = ArrayList<VideoCollectionBean>()
                list.addAll(VideoInfoUtils.getVideoCollectionList(key))

                // Reversed so the last stored entry shows first: stored [A, B, C] is displayed as
                // [C, B, A].
                list.reverse()
                return list
            }

            override fun onSucceed(value: ArrayList<VideoCollectionBean>) {
                // A list of one or more items hides the loading view, and an empty list shows the
                // empty view instead.
                if (value.size > 0) {
                    dataList.clear()
                    dataList.addAll(value)
                    findViewById<QMUICommEmptyView>(R.id.qmui_load_view).setLoadingShowing(
                        false
                    );
                } else {
                    dataList.clear()
                    findViewById<QMUICommEmptyView>(R.id.qmui_load_view).setEmptyView();
                }


                mAdapter?.notifyDataSetChanged()
            }

        })
    }

    /**
     * 移除数据
     */
    fun delectVideoCollectionBean(bean: VideoCollectionBean) {
        DialogUtils.showCommDialog(
            this,
            getText(R.string.cancel_collect_str) as String
        ) {
            // Copies dataList, so the background task edits its own list while the grid keeps
            // showing dataList.
            var list = ArrayList<VideoCollectionBean>()
            list.addAll(dataList)
            onRxLifeIOTask(object : AbsThreadListener<ArrayList<VideoCollectionBean>>() {
                override fun run(): ArrayList<VideoCollectionBean> {
                    val iterator: MutableIterator<VideoCollectionBean> = list.iterator()
                    while (iterator.hasNext()) {
                        val item = iterator.next()
                        // TextUtils.equals treats two nulls as equal. The loop removes every entry
                        // with a matching videoId, duplicates included.
                        if (TextUtils.equals(item.videoId, bean.videoId)) {
                            iterator.remove()
                        }
                    }
                    var temp = ArrayList<VideoCollectionBean>()
                    temp.addAll(list)
                    // Reversed back to stored order before saving: removing B from displayed [C,
                    // B, A] saves [A, C] and returns [C, A] for display.
                    temp.reverse()
                    MMKVUtil.setValue(key, JSON.toJSONString(temp))
                    return list
                }

                // Replaces the contents of dataList with the display-order list rather than
                // swapping the instance, so the adapter keeps its reference.
                override fun onSucceed(value: ArrayList<VideoCollectionBean>) {
                    dataList.clear()
                    dataList.addAll(value)
                    mAdapter?.notifyDataSetChanged()
                }

            })
        }

    }
}
