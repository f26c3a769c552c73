/*
 * Leanback presenter that draws each CommSwitchBean as its title plus a check icon, filled when
 * isSelect is true. A click hands the bean to the listener passed to the constructor. The
 * presenter never changes isSelect itself; the listener decides what a choice means.
 */
package com.weltevel.tv.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.weltevel.tv.R;
import com.weltevel.tv.main.bean.CommSwitchBean;

public class CommSwitchPresenter extends Presenter {
    /**
     * Replaced by each parent's context in onCreateViewHolder.
     */
    private Context mContext;
    private OnItemClickListener mListener;

    public CommSwitchPresenter(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_comm_switch_layout, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        CommSwitchBean bean = (CommSwitchBean) item;
        // The child views are looked up again on every bind, because the Leanback ViewHolder
        // carries only the root view.
        ImageView iv_image = viewHolder.view.findViewById(R.id.iv_image);
        TextView tv_name = viewHolder.view.findViewById(R.id.tv_name);
        tv_name.setText(bean.title);
        iv_image.setImageResource(bean.isSelect ? R.drawable.ic_check_s : R.drawable.ic_check_n);
        // The click listener is set again on every bind, so a recycled row always reports the bean
        // it currently shows; a null listener throws on click.
        viewHolder.view.setOnClickListener(v -> {
            mListener.OnItemClick(bean);
        });
    }

    /**
     * Nothing is released here; the next bind overwrites the text, the icon and the listener.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    public interface OnItemClickListener {
        void OnItemClick(CommSwitchBean bean);
    }
}
