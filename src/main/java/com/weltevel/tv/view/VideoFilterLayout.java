/*
 * Builds a TV filter panel with up to four horizontal rows (type, area, date, mosaic), each filled
 * from a list of FilterBean items through an ArrayObjectAdapter wrapped in an ItemBridgeAdapter
 * and drawn by VideoFilterPresenter. setData fills the rows for a category id and records the
 * panel's laid-out height. A click stores the item as that row's choice, then onOk builds a title
 * and filter arguments and passes them to the listener; only when the listener returns true does
 * the row's highlight move. animateToggle shows or hides the panel with a height and alpha
 * animation, and setUpFocusable/setDownFocusable move D-pad focus between rows.
 */
package com.weltevel.tv.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;

import com.annimon.stream.Stream;
import com.weltevel.tv.R;
import com.weltevel.tv.api.FilterListApiUtils;
import com.weltevel.tv.api.bean.FilterBean;
import com.weltevel.tv.utils.ViewUtils;

import java.util.ArrayList;

/***
 * 自定义分类自定义控件
 */
public class VideoFilterLayout extends RelativeLayout {

    /**
     * Every row starts GONE in init; setFilterData makes a row visible only when its list is
     * non-empty, and the mosaic row is filled only for the "night" category.
     */
    public HorizontalGridView ry_filter_type, ry_filter_area, ry_filter_date, ry_filter_mosaic;

    private ArrayObjectAdapter gridTypeAdapter, gridAreaAdapter, gridDateAdapter, gridMosaicAdapter;
    private ItemBridgeAdapter bridgeTypeAdapter;
    private ItemBridgeAdapter bridgeAreaAdapter;
    private ItemBridgeAdapter bridgeDateAdapter;
    private ItemBridgeAdapter bridgeMosaicAdapter;
    OnVideoFilterListener mOnVideoFilterListener;
    /**
     * Last clicked item of each row; null means no choice, and onOk treats an item whose id is -1
     * the same way.
     */
    private FilterBean typeSearch;
    private FilterBean areaSearch;
    private FilterBean dateSearch;
    private FilterBean mosaicSearch;
    /**
     * Holds the same bean objects as the VIP or regular type list picked in setData, so setting
     * isSelect here changes those beans; the other rows use the lists in FilterListApiUtils
     * directly.
     */
    private ArrayList<FilterBean> typeList = new ArrayList<>();
    private AnimatorSet mAnimatorSet = null;
    /**
     * Zero until the first layout after setData, and animateToggle skips the animation while it is
     * zero.
     */
    int viewHeight;

    public VideoFilterLayout(Context context) {
        this(context, null);
    }

    public VideoFilterLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoFilterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_video_filter, this);
        ry_filter_type = findViewById(R.id.ry_filter_type);
        ry_filter_area = findViewById(R.id.ry_filter_area);
        ry_filter_date = findViewById(R.id.ry_filter_date);
        ry_filter_mosaic = findViewById(R.id.ry_filter_mosaic);
        gridTypeAdapter = new ArrayObjectAdapter(new VideoFilterPresenter(new VideoFilterPresenter.OnItemClickListener() {
            public int getId() {
                return R.id.v_filter_type;
            }

            public void OnItemClick(FilterBean from) {
                // The choice is stored before onOk so it appears in the title and arguments; if
                // the listener rejects it, the choice stays stored but the highlight does not
                // move.
                typeSearch = from;
                if (onOk()) {
                    Stream.of(typeList).forEach(t -> t.isSelect = false);
                    reAdapter(bridgeTypeAdapter,typeList, from);
                }
            }
        }));
        bridgeTypeAdapter = new ItemBridgeAdapter(gridTypeAdapter);
        ry_filter_type.setAdapter(bridgeTypeAdapter);
        // false turns off scaling of the focused item; the same call follows each of the other
        // three rows.
        FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeTypeAdapter, false);
        gridAreaAdapter = new ArrayObjectAdapter(new VideoFilterPresenter(new VideoFilterPresenter.OnItemClickListener() {
            public int getId() {
                return R.id.v_filter_area;
            }

            public void OnItemClick(FilterBean from) {
                areaSearch = from;
                if (onOk()) {
                    reAdapter(bridgeAreaAdapter,FilterListApiUtils.AREA_FILTER_LIST, from);
                }
            }
        }));
        bridgeAreaAdapter = new ItemBridgeAdapter(gridAreaAdapter);
        ry_filter_area.setAdapter(bridgeAreaAdapter);
        FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeAreaAdapter, false);
        gridDateAdapter = new ArrayObjectAdapter(new VideoFilterPresenter(new VideoFilterPresenter.OnItemClickListener() {
            public int getId() {
                return R.id.v_filter_date;
            }

            public void OnItemClick(FilterBean from) {
                dateSearch = from;
                if (onOk()) {
                    reAdapter(bridgeDateAdapter,FilterListApiUtils.DATE_FILTER_LIST, from);
                }

            }
        }));
        bridgeDateAdapter = new ItemBridgeAdapter(gridDateAdapter);
        ry_filter_date.setAdapter(bridgeDateAdapter);
        FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeDateAdapter, false);
        gridMosaicAdapter = new ArrayObjectAdapter(new VideoFilterPresenter(new VideoFilterPresenter.OnItemClickListener() {
            public int getId() {
                return R.id.v_filter_mosaic;
            }

            public void OnItemClick(FilterBean from) {
                mosaicSearch = from;
                if (onOk()) {
                    reAdapter(bridgeMosaicAdapter,FilterListApiUtils.MOSAIC_FILTER_LIST, from);
                }
            }
        }));
        bridgeMosaicAdapter = new ItemBridgeAdapter(gridMosaicAdapter);
        ry_filter_mosaic.setAdapter(bridgeMosaicAdapter);
        FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeMosaicAdapter, false);
        // Rows stay hidden until setData supplies data for them.
        ry_filter_type.setVisibility(GONE);
        ry_filter_area.setVisibility(GONE);
        ry_filter_date.setVisibility(GONE);
        ry_filter_mosaic.setVisibility(GONE);
    }

    /**
     * Clears every flag in the given list (the parameter hides the typeList field), marks the
     * clicked item, then rebinds all items so the presenter recolours them.
     */
    public void reAdapter(ItemBridgeAdapter bridgeAdapter,ArrayList<FilterBean> typeList, FilterBean from) {
        Stream.of(typeList).forEach(t -> t.isSelect = false);
        from.isSelect = true;
        bridgeAdapter.notifyDataSetChanged();
    }

    /**
     * Example: with type titled A (id 5, searchType not 4), area B and mosaic X but no date, cid
     * is 5 and the title is "A - B - X". With only type chosen, it is "A - " with the trailing
     * separator kept. Unchosen arguments stay at -1 or empty.
     */
    public boolean onOk() {
        StringBuilder builder = new StringBuilder();
        String tid = "";
        long cid = -1;
        String diqu = "";
        String nian = "";
        String mosaic = "";
        if (typeSearch != null && typeSearch.id != -1) {
            // Items with searchType 4 send their sim as the sim argument and leave the category at
            // -1; other items send their id as the category.
            if (typeSearch.searchType != 4) {
                cid = typeSearch.id;
            } else {
                tid = typeSearch.sim;
            }
            builder.append(typeSearch.getTitle()).append(" - ");
        }
        if (areaSearch != null && areaSearch.id != -1) {
            diqu = areaSearch.sim;
            builder.append(areaSearch.getTitle()).append(" - ");
        }
        if (dateSearch != null && dateSearch.id != -1) {
            nian = dateSearch.sim;
            builder.append(dateSearch.getTitle());
        }
        if (mosaicSearch != null && mosaicSearch.id != -1) {
            mosaic = mosaicSearch.sim;
            // A separator goes before the mosaic title only after a date title, because the type
            // and area titles already end with " - ".
            if (dateSearch != null && dateSearch.id != -1) builder.append(" - ");
            builder.append(mosaicSearch.getTitle());
        }
        String title = builder.toString();
        // When nothing is chosen, the "all" string resource is used as the title.
        if (TextUtils.isEmpty(title)) {
            title = getResources().getString(R.string.all);
        }
        // Assumes setOnVideoFilterListener was called; the result decides whether the clicked
        // row's highlight moves.
        return mOnVideoFilterListener.OnVideoFilter(title, cid, diqu, nian, tid, mosaic);
    }

    /**
     * pid is matched against the "night" entry of CATEGORY_ID_LIST. On a match, the VIP type list
     * is used and the mosaic row is filled. Otherwise the mosaic row is not touched here and keeps
     * whatever items and visibility it had.
     */
    public void setData(long pid) {
        Long night = FilterListApiUtils.CATEGORY_ID_LIST.get("night");
        // Cleared first so repeated calls do not add the type items twice.
        typeList.clear();
        if (night != null && pid == night) {
            typeList.addAll(FilterListApiUtils.VIP_TYPE_FILTER_LIST);
            setFilterData(ry_filter_mosaic, FilterListApiUtils.MOSAIC_FILTER_LIST, gridMosaicAdapter);
        } else {
            typeList.addAll(FilterListApiUtils.TYPE_FILTER_LIST);
        }
        setFilterData(ry_filter_type,  typeList, gridTypeAdapter);
        setFilterData(ry_filter_area, FilterListApiUtils.AREA_FILTER_LIST, gridAreaAdapter);
        setFilterData(ry_filter_date, FilterListApiUtils.DATE_FILTER_LIST, gridDateAdapter);
        // The listener removes itself after its first callback, so the height is read once per
        // setData call, after the new rows have been laid out.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewHeight = getHeight();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * An empty list leaves the row hidden and its adapter unchanged. Otherwise the first entry is
     * marked selected and the adapter's contents are replaced with the list.
     */
    public void setFilterData(View view, ArrayList<FilterBean> data, ArrayObjectAdapter adapter) {
        if (data.size() > 0) {
            data.get(0).isSelect = true;
            view.setVisibility(VISIBLE);
            adapter.clear();
            adapter.addAll(0, data);
        }
    }

    /**
     * Returns at once if the panel already has the requested visibility. The visibility is applied
     * right away; when a height is known, the layout height then animates between 0 and viewHeight
     * together with alpha over 130 ms. onAnimationStart forces VISIBLE so a hiding panel is seen
     * shrinking, and onAnimationEnd applies the requested value.
     */
    public void animateToggle(int visibility) {
        if (visibility == getVisibility()) {
            return;
        }
        final boolean show = visibility == VISIBLE;
        if (show) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
        if (viewHeight > 0) {
            mAnimatorSet = new AnimatorSet();
            ValueAnimator viewHeightAnim =
                    show ? ValueAnimator.ofFloat(0, viewHeight)
                            : ValueAnimator.ofFloat(viewHeight, 0);
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", show ? 0.0f : 1.0f, show ? 1.0f : 0.0f);
            viewHeightAnim.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                // Each frame writes the height into the layout params and requests a layout so the
                // parent measures the panel again; after a hide, the height is left at 0 until a
                // later show animates it back.
                getLayoutParams().height = (int) value;
                requestLayout();
            });
            mAnimatorSet.setDuration(130L);
            mAnimatorSet.play(viewHeightAnim).with(alphaAnim);
            mAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(visibility);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mAnimatorSet.start();
        }
    }

    /**
     * parnId is the id of the focused view; item views carry their row's id from the presenter.
     * Returns true when it moved focus upward, and false for other ids, including the top type
     * row, so the caller can handle the key itself.
     */
    public boolean setUpFocusable(int parnId) {
        switch (parnId) {
            // From ry_video, focus goes to the lowest visible row: mosaic if shown, otherwise
            // date.
            case R.id.ry_video:
                if (ry_filter_mosaic.getVisibility() == VISIBLE) {
                    ViewUtils.setViewFocusable(ry_filter_mosaic);
                } else {
                    ViewUtils.setViewFocusable(ry_filter_date);
                }
                return true;
            case R.id.v_filter_area:
                ViewUtils.setViewFocusable(ry_filter_type);
                return true;
            case R.id.v_filter_date:
                ViewUtils.setViewFocusable(ry_filter_area);
                return true;
            case R.id.v_filter_mosaic:
                ViewUtils.setViewFocusable(ry_filter_date);
                return true;
        }
        return false;
    }

    /**
     * Moves focus one row down. From the date row, focus goes to mosaic if it is shown, otherwise
     * to the given view v. From mosaic it always goes to v. Returns false for ids it does not
     * handle.
     */
    public boolean setDownFocusable(int parnId, View v) {
        switch (parnId) {
            case R.id.v_filter_type:
                ViewUtils.setViewFocusable(ry_filter_area);
                return true;
            case R.id.v_filter_area:
                ViewUtils.setViewFocusable(ry_filter_date);
                return true;
            case R.id.v_filter_date:
                if (ry_filter_mosaic.getVisibility() == VISIBLE) {
                    ViewUtils.setViewFocusable(ry_filter_mosaic);
                } else {
                    ViewUtils.setViewFocusable(v);
                }
                return true;
            case R.id.v_filter_mosaic:
                ViewUtils.setViewFocusable(v);
                return true;
        }
        return false;
    }

    /**
     * Hides the layout, forgets the chosen filters and puts the first entry of each row's list back
     * as the selection.
     */
    public void clearSelectFilterView() {
        animateToggle(GONE);
        // With every choice cleared, the next onOk reports no filters and uses the "all" title.
        typeSearch = areaSearch = dateSearch = mosaicSearch = null;
        refreshFilterView(typeList, bridgeTypeAdapter);
        refreshFilterView(FilterListApiUtils.AREA_FILTER_LIST, bridgeAreaAdapter);
        refreshFilterView(FilterListApiUtils.DATE_FILTER_LIST, bridgeDateAdapter);
        refreshFilterView(FilterListApiUtils.MOSAIC_FILTER_LIST, bridgeMosaicAdapter);
    }

    //退出恢复其它筛选的状态
    public void refreshFilterView(ArrayList<FilterBean> typeList, ItemBridgeAdapter gridAdapter) {
        // An empty list is skipped; otherwise only the first entry stays selected, as after
        // setFilterData.
        if (typeList.size() > 0) {
            Stream.of(typeList).forEach(value -> value.isSelect = false);
            typeList.get(0).isSelect = true;
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be set before any item can be clicked, because onOk calls the listener without a null
     * check.
     */
    public void setOnVideoFilterListener(OnVideoFilterListener mOnItemFilterClickListener) {
        this.mOnVideoFilterListener = mOnItemFilterClickListener;
    }

    /**
     * category receives the type id or -1; area, year and mosaic receive the chosen items' sim or
     * an empty string; sim receives the type sim for searchType 4 items. Return true to accept and
     * move the highlight.
     */
    public interface OnVideoFilterListener {
        boolean OnVideoFilter(String title, long category, String area, String year, String sim, String mosaic);
    }
}
