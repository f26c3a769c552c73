package com.weltevel.tv.main.presenter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.weltevel.tv.R;
import com.weltevel.tv.main.bean.VideosTypeBean;

/**
 * Leanback presenter for the category tabs: each VideosTypeBean is drawn from
 * item_video_type_layout with its name. The text is colored by isSelect, and every click goes to
 * the listener given at construction.
 */
public class VideosTypePresenter extends Presenter {
    private Context mContext;

    private OnItemClickListener mListener;

    public VideosTypePresenter(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_video_type_layout, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Object item) {
        VideosTypeBean bean = (VideosTypeBean) item;
        TextView tv_name = holder.view.findViewById(R.id.tv_name);
        // Selected tabs are amber (#FFB912) and the others opaque white. The color is fixed at
        // bind time, so changing isSelect shows only after the item is bound again.
        tv_name.setTextColor(Color.parseColor(bean.isSelect ? "#FFB912" : "#FFFFFFFF"));
        tv_name.setText(bean.name);
        // Clicks reach the listener even on the selected tab, and the listener is called without a
        // null check.
        holder.view.setOnClickListener(v -> {
            mListener.OnItemClick(bean);
        });
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    public interface OnItemClickListener {
        void OnItemClick(VideosTypeBean bean);
    }
}
