/*
 * Runs a TV search screen where the user types a query with an on-screen keyboard, picks a video
 * type, and browses a paged grid of matching videos. Every text change goes through
 * onAfterTextChanged, which cancels the previous pending task and starts a new one that calls
 * onVideoList for page 1. Picking a type goes through setCode, and scrolling near the end of the
 * grid requests pageIndex + 1. onVideoList shares dataList with the grid adapter, and the
 * isVideoLoadMore flag lets only one page request run at a time. Results, empty and error states
 * are shown through the load view, and voice recognition writes its result into the same input
 * field.
 */
package com.weltevel.tv.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlightHelper
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.VerticalGridView

import com.annimon.stream.Stream
import com.weltevel.baselib.abs.AbsFragmentActivity
import com.weltevel.baselib.abs.AbsThreadListener
import com.weltevel.baselib.view.QMUICommEmptyView
import com.weltevel.baselib.view.widget.TvGridView
import com.weltevel.tv.R
import com.weltevel.tv.api.FilterListApiUtils
import com.weltevel.tv.api.VideoListApiUtils
import com.weltevel.tv.api.bean.VideoBean
import com.weltevel.tv.api.bean.VideoListBean
import com.weltevel.tv.iflytek.IflytekUtils
import com.weltevel.tv.main.adapter.VideoListAdapter
import com.weltevel.tv.main.bean.KeyboardBean
import com.weltevel.tv.main.bean.VideosTypeBean
import com.weltevel.tv.main.presenter.KeyboardItemPresenter
import com.weltevel.tv.main.presenter.VideosTypePresenter
import com.weltevel.tv.main.view.OnMoreScrollListener
import com.weltevel.tv.utils.StringUtils
import com.weltevel.tv.utils.ViewUtils
import com.weltevel.tv.videodetail.VideoInfoActivity
import com.weltevel.tv.view.IflytekRecognizerVolumeLayout

import io.reactivex.disposables.Disposable

class SearchVideoListActivity : AbsFragmentActivity() {
    /**
     * Last page that returned at least one video; the next-page request asks for pageIndex + 1.
     */
    var pageIndex : Int = 1
    /**
     * Set while a page request is in flight, so that further next-page requests return early until
     * onSucceed or onError clears it.
     */
    private var isVideoLoadMore: Boolean = false

    val mKeyboardList = ArrayList<KeyboardBean>()
    private lateinit var gridKeyboardAdapter : ArrayObjectAdapter
    private lateinit var bridgeKeyboardAdapter : ItemBridgeAdapter
    /**
     * Category id sent with each request, and also the source of the type list; setCode replaces
     * it when the user picks a type.
     */
    var filterPid: Long = -1L
    private var searchContent: String? = ""

    private lateinit var gridTypeAdapter : ArrayObjectAdapter
    private lateinit var bridgeTypeAdapter : ItemBridgeAdapter
    private val typeList = ArrayList<VideosTypeBean>()
    /**
     * Adapter that reads dataList directly, so dataList must be changed before
     * notifyDataSetChanged is called.
     */
    lateinit var mVideoListAdapter : VideoListAdapter
    var mVideoListDisposable : Disposable? = null
    private var mAfterTextDisposable : Disposable? = null
    val dataList = ArrayList<VideoBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_video_list)
        // The default comes from the "ALL" entry, and the non-null assertion throws if the map has
        // no such key.
        filterPid = intent.getLongExtra("filterPid", FilterListApiUtils.CATEGORY_ID_LIST["ALL"]!!)
        searchContent = intent.getStringExtra("searchContent")

        // spellType is shared state on the presenter, so it is reset here so that every new screen
        // opens in keyboard mode 0.
        KeyboardItemPresenter.spellType = 0
        gridTypeAdapter = ArrayObjectAdapter(VideosTypePresenter(object: VideosTypePresenter.OnItemClickListener {
            override fun OnItemClick(bean: VideosTypeBean) {
                // Clears every selection before marking the clicked type, so at most one type is
                // highlighted after the refresh.
                Stream.of(typeList).forEach { it.isSelect = false }
                bean.isSelect = true
                bridgeTypeAdapter.notifyDataSetChanged()
                findViewById<TextView>(R.id.tv_video_type).text = bean.name
                setCode(bean.type)
            }
        }))
        bridgeTypeAdapter = ItemBridgeAdapter(gridTypeAdapter)
        findViewById<HorizontalGridView>(R.id.ry_filter_type)?.adapter = bridgeTypeAdapter
        FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeTypeAdapter, false)
        typeList.clear()
        // The type entries depend on the category received in the intent.
        typeList.addAll(StringUtils.getVideosTypeList(filterPid))
        gridTypeAdapter.addAll(0, typeList)

        gridKeyboardAdapter = ArrayObjectAdapter(KeyboardItemPresenter(object : KeyboardItemPresenter.OnItemClickListener {
            override fun OnItemClick(bean: KeyboardBean) {
                // Appends the key's text to the current input, and the text watcher then starts a
                // new search.
                findViewById<EditText>(R.id.et_input).setText(findViewById<EditText>(R.id.et_input).text.append(bean.showStr))
            }
        }))
        bridgeKeyboardAdapter = ItemBridgeAdapter(gridKeyboardAdapter)
        findViewById<VerticalGridView>(R.id.ry_keyboard).adapter = bridgeKeyboardAdapter
        findViewById<VerticalGridView>(R.id.ry_keyboard).setNumColumns(6)
        FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeKeyboardAdapter)
        mKeyboardList.addAll(StringUtils.getKeyboardList())
        gridKeyboardAdapter.addAll(0, mKeyboardList)
        val keyboard = findViewById<LinearLayout>(R.id.ll_spell)
        keyboard.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Toggles between mode 0 and mode 1 and moves the blue highlight to the label for
                // the new mode.
                when (KeyboardItemPresenter.spellType) {
                    0 -> {
                        KeyboardItemPresenter.spellType = 1
                        findViewById<TextView>(R.id.tv_spell).background = null
                        findViewById<TextView>(R.id.tv_tw_spell).setBackgroundResource(R.drawable.bg_round_blue)
                    }

                    else -> {
                        KeyboardItemPresenter.spellType = 0
                        findViewById<TextView>(R.id.tv_spell).setBackgroundResource(R.drawable.bg_round_blue)
                        findViewById<TextView>(R.id.tv_tw_spell).background = null
                    }
                }
                // Rebuilds the keys for the new mode, then empties the input, which triggers a
                // search with an empty string.
                onSpell()
                findViewById<EditText>(R.id.et_input).setText("")
            }
        })
        findViewById<TextView>(R.id.tv_clear).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.et_input).setText("")
            }
        })
        findViewById<TextView>(R.id.tv_delect).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The emptiness check keeps length - 1 from going negative; for example, "abc"
                // becomes "ab" and an empty field is left alone.
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_input).text)) {
                    findViewById<EditText>(R.id.et_input).setText(findViewById<EditText>(R.id.et_input).text.subSequence(0, findViewById<EditText>(R.id.et_input).text.length - 1).toString())
                }
            }
        })

        findViewById<EditText>(R.id.et_input).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                onAfterTextChanged(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        mVideoListAdapter = VideoListAdapter(this@SearchVideoListActivity, this.dataList)
        findViewById<TvGridView>(R.id.ry_video).adapter = mVideoListAdapter
        findViewById<TvGridView>(R.id.ry_video).setOnItemSelectedListener(object : OnMoreScrollListener() {
            override fun onLoadNextPage(view: View?){
                // Uses the current input text, so paging continues the query that is on screen.
                onVideoList(pageIndex + 1, findViewById<EditText>(R.id.et_input).text.toString())
            }
        })
        findViewById<TvGridView>(R.id.ry_video).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position indexes dataList because the same list backs the adapter.
                val bean = dataList[position]
                VideoInfoActivity.openActivity(this@SearchVideoListActivity, bean.parent_category_id, bean.id.toString(), bean.pic, bean.videoName)
            }
        })

        // Only hides the icon; the voice keys handled in onKeyDown still call onIflytek.
        if (!IflytekUtils.isIflytekEnable()) {
            findViewById<ImageView>(R.id.iv_iflytek_recognize).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.iv_iflytek_recognize).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                onIflytek()
            }

        })
        // Fills the field with text passed in the intent and searches for it; without it, page 1
        // is loaded with an empty query.
        if (!searchContent.isNullOrEmpty()) {
            findViewById<EditText>(R.id.et_input)?.setText(searchContent)
            onVideoList(1, searchContent!!)
        } else {
            onVideoList(1, "")
        }
        if (TextUtils.equals("com.ubdata.hdvod", "com.ubdata.uvod")) {
            findViewById<HorizontalGridView>(R.id.ry_filter_type).visibility = View.GONE
        }
    }

    /**
     * Empties both the backing list and the adapter before refilling them, so keys from the
     * previous mode never stay behind.
     */
    private fun onSpell() {
        mKeyboardList.clear()
        gridKeyboardAdapter.clear()
        if (KeyboardItemPresenter.spellType == 1) {
            mKeyboardList.addAll(StringUtils.getPNKeyboardList())
        } else {
            mKeyboardList.addAll(StringUtils.getKeyboardList())
        }
        gridKeyboardAdapter.addAll(0, mKeyboardList)
    }

    /**
     * Keeps focus from leaving the top type row when UP is pressed, and moves focus into the video
     * grid when DOWN is pressed from that row.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                val focusView = this@SearchVideoListActivity.window.decorView.findFocus()
                if (focusView?.id == R.id.rl_top_filter_type) {
                    return true
                }
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                val focusView = this@SearchVideoListActivity.window.decorView.findFocus()
                if (focusView?.id == R.id.rl_top_filter_type) {
                    ViewUtils.setViewFocusable(findViewById<TvGridView>(R.id.ry_video))
                    return true
                }
            }
            // Starts voice input, then still falls through to the default key handling.
            KeyEvent.KEYCODE_F11, KeyEvent.KEYCODE_VOICE_ASSIST->{
                onIflytek()

            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Disposes any pending task before scheduling a new one, so during fast typing only the task
     * for the latest text can call onVideoList.
     */
    fun onAfterTextChanged(s: Editable) {
        try {
            if (mAfterTextDisposable != null) {
                mAfterTextDisposable?.dispose()
                mAfterTextDisposable = null
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        mAfterTextDisposable = onNewThreadTask(200, object : AbsThreadListener<String>() {
            override fun run(): String {
                return s.toString()
            }

            override fun onSucceed(value: String) {
                onVideoList(1, value)
            }
        })
        onRxLifeCycle(mAfterTextDisposable)
    }

    /**
     * Page 1 starts a new search: it clears the guard, hides the grid, shows loading and disposes
     * any request in flight, so an older search cannot overwrite a newer one.
     */
    fun onVideoList(page: Int, searchStr: String) {
        if (page == 1) {
            isVideoLoadMore = false
            findViewById<TvGridView>(R.id.ry_video).visibility = View.GONE
            findViewById<QMUICommEmptyView>(R.id.qmui_load_view).setLoadingShowing(true)
            try {
                if (mVideoListDisposable != null) {
                    mVideoListDisposable?.dispose()
                    mVideoListDisposable = null
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        // Next-page calls made while a request is running are dropped rather than queued.
        if (isVideoLoadMore) {
            return
        } else {
            isVideoLoadMore = true
        }
        mVideoListDisposable = onNewThreadTask(object : AbsThreadListener<VideoListBean>() {
            // The current key list is also passed to the request along with the page, category and
            // query.
            override fun run(): VideoListBean = VideoListApiUtils.getVideoList(page, filterPid,
                    searchStr, mKeyboardList)

            override fun onSucceed(value: VideoListBean) {
                isVideoLoadMore = false
                // A null list is treated as empty so that the size checks below cannot fail.
                if (value.video_list == null) {
                    value.video_list = ArrayList()
                }
                // pageIndex moves forward only when results come back; for example, with pageIndex
                // 3, an empty page 4 leaves it at 3, so the next scroll asks for page 4 again.
                if (value.video_list.size > 0) {
                    pageIndex = page
                }
                // Page 1 replaces the list and later pages append to it.
                if (page == 1) {
                    dataList.clear()
                    dataList.addAll(value.video_list)
                } else {
                    dataList.addAll(value.video_list)
                }
                if (dataList.size == 0) {
                    // With nothing to show, an empty view is set whose click retries the same page
                    // with the text currently in the field.
                    findViewById<QMUICommEmptyView>(R.id.qmui_load_view).setEmptyView(View.OnClickListener{ onVideoList(page, findViewById<EditText>(R.id.et_input).text.toString()) })
                } else {
                    findViewById<TvGridView>(R.id.ry_video).visibility = View.VISIBLE
                    findViewById<QMUICommEmptyView>(R.id.qmui_load_view).setLoadingShowing(false)
                    mVideoListAdapter.notifyDataSetChanged()
                }
            }

            override fun onError(entity: Throwable) {
                isVideoLoadMore = false
                // Errors are shown for a new search or when nothing is listed. A failed next page
                // keeps the current list, and the cleared guard lets a later scroll retry it.
                if( page == 1 || dataList.size == 0 ){
                    findViewById<QMUICommEmptyView>(R.id.qmui_load_view).setError(entity.toString(), View.OnClickListener{ onVideoList(page, findViewById<EditText>(R.id.et_input).text.toString()) })
                }
            }
        })
        onRxLifeCycle(mVideoListDisposable)
    }

    /**
     * Reloads only when the type actually changes, restarting from page 1 with the current query;
     * picking the same type again does nothing.
     */
    private fun setCode(searchCode: Long) {
        if (searchCode != filterPid) {
            filterPid = searchCode
            pageIndex = 1
            onVideoList(1, findViewById<EditText>(R.id.et_input).text.toString())
        }
    }

    companion object{
        /**
         * Opens the screen without a query, so searchContent is null and the first load uses an
         * empty query.
         */
        fun openActivity(mContext : Context, filterPid : Long){
            val intent = Intent()
            intent.setClass(mContext, SearchVideoListActivity::class.java)
            intent.putExtra("filterPid", filterPid)
            mContext.startActivity(intent)
        }

        /**
         * Also passes a query that is put in the input field and searched when the screen opens.
         */
        fun openActivity(mContext : Context, filterPid : Long, searchContent: String){
            val intent = Intent()
            intent.setClass(mContext, SearchVideoListActivity::class.java)
            intent.putExtra("filterPid", filterPid)
            intent.putExtra("searchContent", searchContent)
            mContext.startActivity(intent)
        }
    }

    /**
     * Setting the text triggers the text watcher, so a recognized phrase starts a search in the
     * same way as typed text.
     */
    override fun onIflytekResult(result: String) {
        findViewById<EditText>(R.id.et_input).setText(result)
    }

    override fun getIflytekLayout(): IflytekRecognizerVolumeLayout? {
        return findViewById(R.id.ifly_re_layout)
    }

    override fun onHasPermissionsdDo(vararg perms : String) {
        // permsType 1 is reset to 0 before recognition starts; any other value is handled by the
        // parent class.
        when(permsType){
            1->{
                permsType = 0
                onIflytekRecognize()
            }
            else->{
                super.onHasPermissionsdDo(*perms)
            }
        }

    }
}
