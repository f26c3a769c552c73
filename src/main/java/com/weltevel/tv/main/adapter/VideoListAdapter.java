/*
 * Feeds a list widget with VideoBean rows. getView inflates item_video_layout only when no
 * recycled row is offered, and keeps the row's three child views in an ItemViewHolder stored as
 * the view's tag. Each bind loads the poster through Glide and fills the name. It shows the
 * update-state label only for drama items.
 */
package com.weltevel.tv.main.adapter;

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
import com.weltevel.tv.api.FilterListApiUtils;
import com.weltevel.tv.api.bean.VideoBean;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    /**
     * Read afresh on every getCount and getView call, so the widget sees changes to the caller's
     * list once it re-queries the adapter.
     */
    private List<VideoBean> mList;

    public VideoListAdapter(Context context, List<VideoBean> mList) {
        layoutInflater = LayoutInflater.from(context);
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        // A null convertView means no row can be recycled, so a new one is inflated and given a
        // holder; otherwise the saved holder is reused and no findViewById lookups run.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_video_layout, null);
            holder = new ItemViewHolder();

            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_update = (TextView) convertView.findViewById(R.id.tv_update);

            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // A position past the end of the list leaves the row with whatever content it had before.
        if (mList.size() > position) {
            VideoBean bean = mList.get(position);
            // The default image is shown while loading, when the load fails and when pic is null.
            GlideApp.with(AppContext.getInstance())
                    .load(bean.pic)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.ic_default_image)
                    .error(R.drawable.ic_default_image)
                    .fallback(R.drawable.ic_default_image)
                    .into(holder.iv_img);
            // Hidden first because a recycled row may still show the label from an earlier drama
            // item.
            holder.tv_update.setVisibility(View.GONE);
            if (bean.parent_category_id == FilterListApiUtils.CATEGORY_ID_LIST.get("drama")) {
                holder.tv_update.setText(bean.state);
                holder.tv_update.setVisibility(View.VISIBLE);
            }
            holder.tv_name.setText(bean.getVideoName());
        }
        return convertView;
    }

    private static class ItemViewHolder {
        private ImageView iv_img;
        private TextView tv_name, tv_update;
    }
}
