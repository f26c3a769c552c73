/*
 * Builds the app's common dialogs from layouts: auth-failure, generic error, video info and
 * confirm/cancel prompts. Each one is a static method that inflates a view, fills it in, wires the
 * buttons to an OnUDialogListener or a click listener, and shows it at once. The loading dialog is
 * different: it lives on the single instance returned by getInstance. Its show is posted to the UI
 * thread, so mLoadingDialogWanted lets a later dismissLoadingDailog cancel a show that has not run
 * yet.
 */
package com.weltevel.tv.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.weltevel.baselib.api.AppException;
import com.weltevel.baselib.glide.GlideApp;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.api.FilterListApiUtils;
import com.weltevel.tv.api.bean.VideoBean;
import com.weltevel.tv.utils.MMKVUtil;
import com.weltevel.tv.utils.StringUtils;

public class DialogUtils {

    /**
     * Created lazily by getInstance; the only loading-dialog state lives on this one instance.
     */
    private static DialogUtils instance;
    /**
     * The loading dialog currently showing, or the last one shown; showLoadingDailog replaces it
     * and clears it.
     */
    private LoadingDailog mLoadingDialog = null;
    // False once dismissLoadingDailog is called, so a show still waiting for the UI thread is dropped.
    private volatile boolean mLoadingDialogWanted = false;

    //单例模式
    public static DialogUtils getInstance() {
        if (null == instance) {
            instance = new DialogUtils();
        }
        return instance;
    }

    /**
     * 显示认证失败通知
     */
    @SuppressLint("CheckResult")
    public static void showErrorDialog(Activity activity, String info, boolean isCanShowLeftBtn, OnUDialogListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_auth_fail, null);
        TextView tv_info = view.findViewById(R.id.tv_info);
        TextView tv_ry = view.findViewById(R.id.tv_ry);
        TextView tv_exit = view.findViewById(R.id.tv_exit);
        ImageView iv_qr3 = view.findViewById(R.id.iv_qr3);
        // The QR images come from URLs stored under "return_qr3" and "return_qr2". The bundled
        // drawables show while loading, on error, and when the model is null.
        ImageView iv_qr2 = view.findViewById(R.id.iv_qr2);

        try {

            String return_qr3 = (String) MMKVUtil.getValue("return_qr3", "");

            GlideApp.with(AppContext.getInstance()).load(return_qr3)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.ic_live_qr3)
                    .error(R.drawable.ic_live_qr3)
                    .fallback(R.drawable.ic_live_qr3)
                    .into(iv_qr3);


            String return_qr2 = (String) MMKVUtil.getValue("return_qr2", "");

            GlideApp.with(AppContext.getInstance()).load(return_qr2)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.ic_live_qr2)
                    .error(R.drawable.ic_live_qr2)
                    .fallback(R.drawable.ic_live_qr2)
                    .into(iv_qr2);

        } catch (Throwable e) {
            e.printStackTrace();
        }


        tv_info.setText(info);
        AuthFailDialog commDialog = new AuthFailDialog(activity);
        commDialog.setContentView(view);
        // The left button is hidden unless isCanShowLeftBtn is true. Its click calls the listener
        // without a null check, so a true flag needs a non-null listener.
        tv_ry.setVisibility(View.GONE);
        if (isCanShowLeftBtn) {
            tv_ry.setVisibility(View.VISIBLE);
            tv_ry.setOnClickListener(v -> {
                listener.onLeftClick(commDialog);
            });
        }
        // The exit button appears only when a listener is given.
        tv_exit.setVisibility(View.GONE);
        if (listener != null) {
            tv_exit.setVisibility(View.VISIBLE);
            tv_exit.setOnClickListener(v -> {
                listener.onCancel(commDialog);
            });
        }
        commDialog.show();
    }

    /**
     * 显示通用错误通知
     */
    @SuppressLint("CheckResult")
    public static void showCommErrorDialog(Activity activity, Throwable e, OnUDialogListener listener) {

        // An AppException reads "message(code)", for example "Timeout(408)"; any other throwable
        // shows its toString, such as "java.io.IOException: reason".
        String info = e instanceof AppException ? String.format("%s(%s)", e.getMessage(), ((AppException) e).getCode()) : e.toString();

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_comm_error, null);
        TextView tv_info = view.findViewById(R.id.tv_info);
        TextView tv_ry = view.findViewById(R.id.tv_ry);
        TextView tv_exit = view.findViewById(R.id.tv_exit);
        tv_info.setText(info);
        AuthFailDialog commDialog = new AuthFailDialog(activity);
        commDialog.setContentView(view);
        tv_ry.setVisibility(View.GONE);
        // The retry button ends up always visible. Its click calls the listener directly, so this
        // method needs a non-null listener even though the exit button checks for null.
        tv_ry.setVisibility(View.VISIBLE);
        tv_ry.setOnClickListener(v -> {
            listener.onLeftClick(commDialog);
        });
        tv_exit.setVisibility(View.GONE);
        if (listener != null) {
            tv_exit.setVisibility(View.VISIBLE);
            tv_exit.setOnClickListener(v -> {
                listener.onCancel(commDialog);
            });
        }
        commDialog.show();
    }

    public void showLoadingDailog(Context context) {
        // Only an Activity context does anything; any other context is ignored. The flag is set
        // before the post, so a dismiss that runs between this line and the UI-thread block still
        // wins.
        if (context instanceof Activity) {
            mLoadingDialogWanted = true;
            ((Activity) context).runOnUiThread(() -> {
                try {
                    // 先关闭已有的加载弹窗
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                        mLoadingDialog.cancel();
                        mLoadingDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Checked after the old dialog is closed: if dismissLoadingDailog ran after the
                // post, nothing new is shown.
                if (!mLoadingDialogWanted) {
                    return;
                }
                // Not cancelable, so the back key cannot close it; only dismissLoadingDailog
                // removes it.
                mLoadingDialog = new LoadingDailog.Builder(context).setMessage(context.getString(R.string.loading_str))
                        .setCancelable(false)
                        .create();
                mLoadingDialog.show();
            });
        }
    }

    // 取消弹窗
    public void dismissLoadingDailog() {
        // Also drops a show that has not run yet; closes nothing when no loading dialog was created.
        mLoadingDialogWanted = false;
        // The reference is kept after dismiss; the next showLoadingDailog cancels it and clears
        // it.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }


    /**
     * @explain 弹出影片简介页面
     */
    public static void showVideoInfoDialog(Activity activity, long categoryId, VideoBean videoBean) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_video_info, null);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_y_info = view.findViewById(R.id.tv_y_info);
        TextView tv_director = view.findViewById(R.id.tv_director);
        TextView tv_actor = view.findViewById(R.id.tv_actor);
        TextView tv_content = view.findViewById(R.id.tv_content);

        FullScreenDialog fullScreenDialog = new FullScreenDialog(activity);
        fullScreenDialog.setContentView(view);
        tv_name.setText(videoBean.title);

        if (!StringUtils.isEmptyOrNull(videoBean.title_en)) {
            tv_name.setText(String.format("%s / %s", videoBean.title, videoBean.title_en));
        }
        if (!TextUtils.isEmpty(videoBean.director)) {
            tv_director.setText(activity.getString(R.string.director_str) + videoBean.director);
            tv_director.setVisibility(View.VISIBLE);
        } else {
            tv_director.setVisibility(View.GONE);
        }
        tv_actor.setText(activity.getString(R.string.actor_str) + videoBean.starring);

        tv_content.setText(videoBean.description);

        String videoYearStr = videoBean.year;
        if (categoryId == FilterListApiUtils.CATEGORY_ID_LIST.get("drama") || categoryId == FilterListApiUtils.CATEGORY_ID_LIST.get("animation")) {
            videoYearStr = String.format("%s·%s", videoYearStr, videoBean.state);
        }

        tv_y_info.setText(videoYearStr);
        fullScreenDialog.show();
    }

    /**
     * Confirm closes the dialog and then calls clickListener, which must not be null; cancel only
     * closes it.
     */
    public static void showCommDialog(Context activity, String info, View.OnClickListener clickListener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_comm_view, null);
        TextView tv_info = view.findViewById(R.id.tv_info);
        tv_info.setText(info);
        CommDialog commDialog = new CommDialog(activity);
        commDialog.setContentView(view);
        view.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            commDialog.dismiss();
            clickListener.onClick(v);
        });

        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            commDialog.dismiss();
        });
        commDialog.show();
    }

}
