package com.weltevel.tv.main.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.weltevel.baselib.glide.GlideApp;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.api.FilterListApiUtils;
import com.weltevel.tv.api.bean.VideoBean;

/**
 * Leanback presenter for recommended-video cards built from item_video_rec_layout. Each bind looks
 * up the image and the two text views, loads the poster with Glide and sets the name. It shows the
 * update-state label for drama and animation items, then passes clicks to an optional listener.
 */
public class VideoRecItemPresenter extends Presenter {
    private Context mContext;

    private OnItemClickListener mListener;

    public VideoRecItemPresenter(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_video_rec_layout, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Object item) {
        VideoBean bean = (VideoBean) item;

        ImageView iv_img = holder.view.findViewById(R.id.iv_img);

        // The request uses the application context. It caches the decoded resource on disk and
        // shows the default image while loading, on failure and when pic is null.
        GlideApp.with(AppContext.getInstance())
                .load(bean.pic)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.ic_default_image)
                .error(R.drawable.ic_default_image)
                .fallback(R.drawable.ic_default_image)
                .into(iv_img);

        TextView tv_name = holder.view.findViewById(R.id.tv_name);
        TextView tv_update = holder.view.findViewById(R.id.tv_update);

        tv_name.setText(bean.getVideoName());

        // Hidden first because a recycled card may still show the label from an earlier drama or
        // animation item.
        tv_update.setVisibility(View.GONE);
        // Only the drama and animation category ids from CATEGORY_ID_LIST show the state text; any
        // other parent category leaves the label hidden.
        if (bean.parent_category_id == FilterListApiUtils.CATEGORY_ID_LIST.get("drama")
                || bean.parent_category_id == FilterListApiUtils.CATEGORY_ID_LIST.get("animation")) {
            tv_update.setVisibility(View.VISIBLE);
            tv_update.setText(bean.state);
        }
        holder.view.setOnClickListener(v -> {
            // The listener may be null, in which case a click does nothing.
            if (mListener != null) {
                mListener.onItemClick(bean);
            }
        });
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    public interface OnItemClickListener {
        void onItemClick(VideoBean bean);
    }
}
