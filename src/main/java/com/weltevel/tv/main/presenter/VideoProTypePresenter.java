package com.weltevel.tv.main.presenter;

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
 * Leanback presenter that draws each FilterBean title from item_video_pro_type_layout and sends
 * every click to the listener, whether the item is selected or not. The text color depends on
 * selection and searchType.
 */
public class VideoProTypePresenter extends Presenter {
    private Context mContext;

    private OnItemClickListener mListener;

    public VideoProTypePresenter(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_video_pro_type_layout, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Object item) {
        FilterBean bean = (FilterBean) item;
        TextView tv_name = holder.view.findViewById(R.id.tv_name);
        tv_name.setText(bean.getTitle());
        // The three color state lists are resolved from mContext on every bind; mContext is set in
        // onCreateViewHolder, which runs before any bind.
        ColorStateList textColor1 = AppCompatResources.getColorStateList(mContext, R.color.txt_color_select7);
        ColorStateList textColor2 = AppCompatResources.getColorStateList(mContext, R.color.txt_color_select8);
        ColorStateList textColor3 = AppCompatResources.getColorStateList(mContext, R.color.txt_color_select9);
        // A selected item takes txt_color_select7. An unselected item with searchType 6 or 7 takes
        // txt_color_select9, and any other takes select8. For example, an unselected bean with
        // searchType 7 gets select9, while a selected one gets select7 whatever its searchType.
        tv_name.setTextColor(bean.isSelect ? textColor1 : ((bean.searchType == 6 || bean.searchType == 7) ? textColor3 : textColor2));
        holder.view.setOnClickListener(v -> {
            mListener.OnItemClick(bean);
        });
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    public interface OnItemClickListener {
        void OnItemClick(FilterBean bean);
    }
}
