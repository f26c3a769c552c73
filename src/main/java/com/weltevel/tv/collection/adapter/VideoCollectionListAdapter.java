/*
 * Shows a list of favourite videos, one row per VideoCollectionBean, each with a cover image and a
 * name. getView inflates item_video_layout once per recycled row and keeps its two child views in
 * an ItemViewHolder stored as the view's tag. Later binds reuse those views. Cover images load
 * through Glide with a default image for the loading, failed and null-path cases.
 */
package com.weltevel.tv.collection.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.weltevel.baselib.glide.GlideApp;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.main.bean.VideoCollectionBean;

import java.util.List;

/**
 * 影片收藏列表适配器
 */
public class VideoCollectionListAdapter extends BaseAdapter {
    /**
     * Kept by reference, not copied; getCount reads its size on every call, so a caller that
     * changes the list only needs to refresh the widget.
     */
    private List<VideoCollectionBean> mList;
    private LayoutInflater layoutInflater;

    public VideoCollectionListAdapter(Context mContext, List<VideoCollectionBean> mList) {
        layoutInflater = LayoutInflater.from(mContext);
        // No null check here: a null list makes the first getCount call throw.
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the bean; callers that need the data must index into
        // their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("CheckResult")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the item root's layout_* attributes are not
            // resolved against the list.
            convertView = layoutInflater.inflate(R.layout.item_video_layout, null);
            holder = new ItemViewHolder();
            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // If the list shrank before a rebind, the row is returned without binding and keeps
        // whatever a recycled view last showed.
        if (mList.size() > position) {
            VideoCollectionBean videoCollectionBean = mList.get(position);
            // Uses the application context, so the load is not tied to an activity's lifecycle;
            // RESOURCE caches the decoded image on disk.
            GlideApp.with(AppContext.getInstance()).load(videoCollectionBean.imgPath)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.ic_default_image)
                    .error(R.drawable.ic_default_image)
                    .fallback(R.drawable.ic_default_image)
                    .into(holder.iv_img);
            holder.tv_name.setText(videoCollectionBean.videoName);
        }
        return convertView;
    }

    private static class ItemViewHolder {
        ImageView iv_img;
        TextView tv_name;
    }
}
