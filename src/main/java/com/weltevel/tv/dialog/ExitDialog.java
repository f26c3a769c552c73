/*
 * Full-screen exit prompt. Confirm closes the dialog and finishes the activity when the resolved
 * context is MainActivity; the second button only closes it. Two QR images load from URLs stored
 * in MMKV. An ad is taken from a stored JSON list, which is rotated on every opening so the ads
 * take turns; its image is loaded only if the file exists locally. Each show starts a 15-second
 * timer that closes the dialog, and dismiss disposes it.
 */
package com.weltevel.tv.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.weltevel.baselib.api.SchedulerUtils;
import com.weltevel.baselib.glide.GlideApp;
import com.weltevel.baselib.json.JSON;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.api.bean.AdResponse;
import com.weltevel.tv.main.MainActivity;
import com.weltevel.tv.main.utils.FileUtils;
import com.weltevel.tv.utils.MMKVUtil;
import com.weltevel.tv.utils.SplashExitAdUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 退出/返回大厅
 */
public class ExitDialog extends Dialog {

    public ExitDialog(@NonNull Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    public ExitDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.DialogScaleStyle);
    }

    protected ExitDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The auto-close timer; replaced on each show and disposed on dismiss.
     */
    Disposable mDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.DialogAnimations);
            View content = window.getDecorView();
            // Zero padding on the decor view, together with MATCH_PARENT size, lets the layout
            // fill the whole screen.
            content.setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.dimAmount = 0f;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setAttributes(attributes);
        }

        View tvConfirm = findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(view -> {
            dismiss();
            Context context = getContext();
            Context contextV7 = AppContext.getContextV7(context);
            // Only MainActivity is finished; from any other context confirm just closes the
            // dialog.
            if (contextV7 instanceof MainActivity) {
                ((Activity) contextV7).finish();
            }
        });

        ImageView ivImage = findViewById(R.id.iv_image);
        ImageView ivImage1 = findViewById(R.id.iv_image1);
        View tvThink = findViewById(R.id.tv_think);
        ImageView ivAdImg = findViewById(R.id.iv_ad_img);
        tvThink.setFocusable(true);
        tvThink.setFocusableInTouchMode(true);
        // Initial focus goes to the stay button, so pressing the remote's centre key right away
        // closes the dialog instead of exiting.
        tvThink.requestFocus();
        tvThink.requestFocusFromTouch();
        tvThink.setOnClickListener(view -> {
            dismiss();
        });

        String returnQr = (String) MMKVUtil.getValue("return_qr", "");

        GlideApp.with(AppContext.getInstance()).load(returnQr)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(ivImage);

        String return_qr2 = (String) MMKVUtil.getValue("return_qr2", "");

        GlideApp.with(AppContext.getInstance()).load(return_qr2)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(ivImage1);

        // 取出第一条广告展示，并把它移到列表末尾轮换
        Observable.just("").map(s -> {
            // With no scheduler, this runs on the calling thread during onCreate. Rotation
            // example: a stored list [A, B, C] shows A and is saved back as [B, C, A], so the next
            // opening shows B.
            List<AdResponse> adList = JSON.parseArray((String) MMKVUtil.getValue(SplashExitAdUtils.SPLASH_EXIT_AD_DATA_LIST_KEY, ""), AdResponse.class);
            if (adList.size() > 0) {
                AdResponse splashExitAdResponse = adList.get(0);
                try {
                    if (adList.size() > 1) {
                        adList.remove(0);
                        adList.add(splashExitAdResponse);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                String jsonString = JSON.toJSONString(adList);
                MMKVUtil.setValue(SplashExitAdUtils.SPLASH_EXIT_AD_DATA_LIST_KEY, jsonString);
                return splashExitAdResponse;
            } else {
                // In RxJava 2 a null from map becomes an error, so an empty list ends in the empty
                // error handler and no ad is shown.
                return null;
            }
        }).subscribe(adResponse -> {
            if (adResponse != null) {
                // The image is loaded only from a file already on disk; a missing file leaves the
                // ad view empty.
                boolean fileExists = FileUtils.isFileExists(adResponse.getSplashExitAdFilePath());
                if (fileExists) {

                    GlideApp.with(AppContext.getInstance()).load(adResponse.getSplashExitAdFilePath())
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .into(ivAdImg);
                }
            }
        }, e -> {

        });


    }

    @Override
    public void show() {
        super.show();
        // Every show restarts the 15-second auto-close.
        dismissDisposable();
    }


    /**
     * Despite its name, this disposes any running timer and then starts a new 15-second one that
     * calls dismiss.
     */
    public void dismissDisposable() {
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
        mDisposable = Observable.just(0).delay(15, TimeUnit.SECONDS).compose(SchedulerUtils.applyIoSchedulers()).subscribe(integer -> dismiss());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mDisposable != null) {
            // Disposing here stops a pending timer from firing after a manual close.
            mDisposable.dispose();
        }
    }
}
