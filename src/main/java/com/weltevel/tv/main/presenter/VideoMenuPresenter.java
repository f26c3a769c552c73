/*
 * Leanback presenter for CommSwitchBean menu options drawn from item_video_hd_layout. Each option
 * shows its title, colored by its selection state. Clicks on unselected options go to the
 * OnVideoMenuListener, which also supplies the view id given to every item.
 */
package com.weltevel.tv.main.presenter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.weltevel.tv.R;
import com.weltevel.tv.main.bean.CommSwitchBean;

public class VideoMenuPresenter extends Presenter {
    private Context mContext;

    private OnVideoMenuListener mListener;

    public VideoMenuPresenter(OnVideoMenuListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_video_hd_layout, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Object item) {
        CommSwitchBean bean = (CommSwitchBean) item;
        TextView tv_name = holder.view.findViewById(R.id.tv_name);
        tv_name.setText(bean.title);
        // Selected options are amber (#FFB912) and the others white. isSelect is read only at bind
        // time, so a row changes color only after it is bound again.
        tv_name.setTextColor(bean.isSelect ? Color.parseColor("#FFB912") : Color.parseColor("#ffffff"));
        // Every bound view gets the same id from the listener, so all options in this presenter
        // share one view id.
        holder.view.setId(mListener.getItemId());
        holder.view.setOnClickListener(v -> {
            // A click on the option already selected does nothing, so the listener hears only
            // about changes.
            if (!bean.isSelect)
                mListener.OnItemClick(bean);
        });
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    public interface OnVideoMenuListener {
        void OnItemClick(CommSwitchBean bean);

        int getItemId();
    }
}
