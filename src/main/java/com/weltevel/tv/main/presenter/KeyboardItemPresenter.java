/*
 * Leanback presenter that draws each KeyboardBean as an item_keyboard_layout cell and passes
 * clicks to the listener given at construction. onCreateViewHolder only inflates the view.
 * onBindViewHolder sets the label and attaches a click handler that captures the bound bean, so a
 * recycled view reports the bean it was last bound to.
 */
package com.weltevel.tv.main.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.weltevel.tv.R;
import com.weltevel.tv.main.bean.KeyboardBean;

public class KeyboardItemPresenter extends Presenter {
    public static int spellType;

    private OnItemClickListener mListener;

    public KeyboardItemPresenter(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_keyboard_layout, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Object item) {
        KeyboardBean bean = (KeyboardBean) item;
        TextView tv_name = holder.view.findViewById(R.id.tv_name);
        // Keys of valueType 1 show an underscore instead of showStr.
        if (bean.valueType == 1) {
            tv_name.setText("_");
        } else {
            tv_name.setText(bean.showStr);
        }
        // Each bind replaces the earlier handler. mListener is called without a null check, so the
        // constructor must get a listener.
        holder.view.setOnClickListener(v -> {
            mListener.OnItemClick(bean);
        });
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    public interface OnItemClickListener {
        void OnItemClick(KeyboardBean bean);
    }
}
