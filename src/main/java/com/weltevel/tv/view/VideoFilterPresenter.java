/*
 * Binds a FilterBean to an inflated item view whose first child is a TextView, colouring the text
 * by the bean's isSelect flag. Each bound view takes its id from the listener, so every item in a
 * row shares one id, which the filter panel's focus methods use to tell rows apart. A click hands
 * the bean back to the listener.
 */
package com.weltevel.tv.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.leanback.widget.Presenter;

import com.weltevel.tv.R;
import com.weltevel.tv.api.bean.FilterBean;

/**
 * 自定义分类筛选展示
 */
public class VideoFilterPresenter extends Presenter {
    private OnItemClickListener mListener;
    private Context mContext;

    public interface OnItemClickListener {
        void OnItemClick(FilterBean from);

        int getId();
    }

    public VideoFilterPresenter(OnItemClickListener listener) {
        mListener = listener;
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The context is kept for the colour lookups in onBindViewHolder, so a holder must be
        // created before any bind.
        this.mContext = parent.getContext();
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_video_filter_layout, null);
        return new ViewHolder(view);
    }

    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        FilterBean bean = (FilterBean) item;
        // Any failure while binding, such as a first child that is not a TextView, is printed and
        // the item is left as it was.
        try {
            viewHolder.view.setId(mListener.getId());
            TextView textView = (TextView) ((ViewGroup) viewHolder.view).getChildAt(0);
            ColorStateList stateListBlue = AppCompatResources.getColorStateList(mContext, R.color.txt_color_select7);
            ColorStateList stateListWhite = AppCompatResources.getColorStateList(mContext, R.color.txt_color_select8);
            // A rebind after notifyDataSetChanged is what updates this colour when the selection
            // changes.
            textView.setTextColor(bean.isSelect ? stateListBlue : stateListWhite);
            textView.setText(bean.getTitle());
            viewHolder.view.setOnClickListener(v -> mListener.OnItemClick(bean));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
