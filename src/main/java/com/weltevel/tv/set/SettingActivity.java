/*
 * A settings screen for a TV app, built from rows that share one item layout (item_parent,
 * item_title, setting_item_value, left and right arrows). Some rows cycle a value in place:
 * definition, decoding, engine and video cache. The others open a dialog, or clear the cache.
 * onCreate reads the cycled values from MMKV, and onStop writes them back, so changes are saved
 * only when the screen stops. Dialog-backed rows re-read their value through static getters when
 * the dialog is dismissed. Each row's focus listener sets its own boolean flag, and onKeyDown
 * sends D-pad left and right through clickArrow, which acts on the first focused row it finds.
 */
package com.weltevel.tv.set;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.weltevel.baselib.abs.AbsFragmentActivity;
import com.weltevel.baselib.abs.AbsThreadListener;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.dialog.IflyekLanguagueDialog;
import com.weltevel.tv.dialog.SetPassWordDialog;
import com.weltevel.tv.dialog.SwitchVideoPlayerDialog;
import com.weltevel.tv.dialog.VideoFastForwardTimeDialog;
import com.weltevel.tv.dialog.VideoRecordTimeDialog;
import com.weltevel.tv.iflytek.IflytekUtils;
import com.weltevel.tv.main.utils.FileUtils;
import com.weltevel.tv.utils.MMKVUtil;
import com.weltevel.tv.utils.PackageUtils;
import com.weltevel.tv.utils.ViewUtils;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;

import java.io.File;
import java.util.ArrayList;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class SettingActivity extends AbsFragmentActivity {

    public static final String PLAYER_TYPE = "PlayerType";

    private LinearLayout settingContent;
    private View hd_setting;
    private View decode_setting;
    private View engine_setting;
    private View iflyte_setting;
    private View video_player_setting;
    private View clear_cache_setting;
    private View video_cache_setting;
    private TextView hdvalue;
    private TextView decodevalue;
    private TextView enginevalue;
    private TextView iflytevalue;
    private TextView videoPlayervalue;
    private TextView clearCachevalue;
    private TextView videoCachevalue;

    private View pwd_setting;
    private TextView videoRecordTimeValue;
    private View video_record_time_setting;
    private TextView videoFastForwardTimeValue;
    private View video_fast_forward_time_setting;

    /**
     * Static and filled lazily by getVideoHdList, so it is built once per process and shared
     * between instances. getHDName reads it with a 1-based index.
     */
    private static final ArrayList<String> hdList = new ArrayList<>();

    /**
     * Fills the list only when it is empty, in a fixed order of four entries, so repeated calls
     * never add duplicates. The position of each entry is the stored definition index minus one.
     */
    public static ArrayList<String> getVideoHdList() {
        if (hdList.size() <= 0) {
            hdList.add(AppContext.getInstance().getString(R.string.uvod_hd1));
            hdList.add(AppContext.getInstance().getString(R.string.uvod_hd2));
            hdList.add(AppContext.getInstance().getString(R.string.uvod_hd3));
            hdList.add(AppContext.getInstance().getString(R.string.uvod_hd4));
        }
        return hdList;
    }

    /**
     * Only one of these flags should be true at a time, because each mirrors the focus state of
     * one row's item_parent. clickArrow tests them in declaration order and acts only on the first
     * true one.
     */
    private boolean isHdFocus = false;
    private boolean isDecodeFocus = false;
    private boolean isPwdFocus = false;
    private boolean isEngineFocus = false;
    private boolean isIflyteFocus = false;
    private boolean isVideoPlayerFocus = false;
    private boolean isClearCacheFocus = false;
    private boolean isVideoCacheFocus = false;
    private boolean isVideoRecordTimeFocus = false;
    private boolean isVideoFastForwardTimeFocus = false;

    private ArrayList<String> decodeList = new ArrayList<>();
    private ArrayList<String> engineList = new ArrayList<>();
    private ArrayList<String> iflyteLanguageList = new ArrayList<>();

    /**
     * Definition index, 1-based and kept in the range 1..4 by the click and arrow handlers.
     * getHDName subtracts one before indexing hdList.
     */
    private int curHdIndex = 3;
    private int curDecodeIndex = 0;  // 0：软解码。1：硬解码
    private int curEngineIndex = 0;  // 0：打开。1：关闭
    private int curIflyteIndex = 0;
    private int videoCacheSwitch = 1;  // 0：打开。1：关闭

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_setting);

        // Must run before getHDName is used below, or hdList could still be empty and the lookup
        // would fail.
        getVideoHdList();
        decodeList.add(getString(R.string.soft_decode));
        decodeList.add(getString(R.string.hard_decode));

        engineList.add(getString(R.string.engine_open));
        engineList.add(getString(R.string.engine_close));

        iflyteLanguageList.add(getString(R.string.language_mandarin));
        iflyteLanguageList.add(getString(R.string.language_hokkien));
        iflyteLanguageList.add(getString(R.string.language_cantonese));
        iflyteLanguageList.add(getString(R.string.language_english));
        iflyteLanguageList.add(getString(R.string.language_ja));

        // MMKVUtil returns Object, hence the Integer casts. The defaults apply only when a key was
        // never written by onStop.
        curHdIndex = (Integer) MMKVUtil.getValue("V2_VIDEO_HD_KEY", 3);
        curDecodeIndex = (Integer) MMKVUtil.getValue("decodeIndex", 1);
        curEngineIndex = (Integer) MMKVUtil.getValue("engineIndex", 0);
        // Used directly as an index into the five language labels, so it must lie in 0..4.
        curIflyteIndex = IflytekUtils.getIflyteLanguageType();
        videoCacheSwitch = (Integer) MMKVUtil.getValue("V2_VIDEO_CACHE_KEY", 1);

        // Only the decode and engine indexes are clamped here, so a stored value outside 0..1
        // falls back to the first entry instead of overflowing the two-item lists.
        if (curDecodeIndex > 1 || curDecodeIndex < 0) {
            curDecodeIndex = 0;
        }

        if (curEngineIndex > 1 || curEngineIndex < 0) {
            curEngineIndex = 0;
        }

        settingContent = (LinearLayout) findViewById(R.id.setting_cotent);
        video_player_setting = settingContent.findViewById(R.id.video_player_setting);
        View videoPlayerItemParent = video_player_setting.findViewById(R.id.item_parent);
        // This row only opens a dialog and has no cycled value, so the left arrow is hidden. The
        // label is filled from the current player manager by setVideoPlayerTitle.
        videoPlayerItemParent.setOnClickListener(v -> showVideoPlayerDialog());
        videoPlayerItemParent.setOnFocusChangeListener((v, hasFocus) -> isVideoPlayerFocus = hasFocus);
        (video_player_setting.findViewById(R.id.setting_leftArrow)).setVisibility(View.INVISIBLE);
        videoPlayervalue = (TextView) video_player_setting.findViewById(R.id.setting_item_value);
        ((TextView) video_player_setting.findViewById(R.id.item_title)).setText(getString(R.string.switch_video_title_str));
        setVideoPlayerTitle();
        ViewUtils.setViewFocusable(videoPlayerItemParent);

        hd_setting = settingContent.findViewById(R.id.hd_setting);
        View hdItemParent = hd_setting.findViewById(R.id.item_parent);
        // OK and click always step forward with wrap-around: 3 -> 4, then 4 -> 5, which wraps to
        // 1. Only the D-pad left arrow steps backwards.
        hdItemParent.setOnClickListener((v) -> {
            curHdIndex++;
            if (curHdIndex > 4) {
                curHdIndex = 1;
            }
            hdvalue.setText(getHDName());
        });
        hdItemParent.setOnFocusChangeListener((view, hasFocus) -> isHdFocus = hasFocus);
        ((TextView) hd_setting.findViewById(R.id.item_title)).setText(R.string.default_hd);
        hdvalue = (TextView) hd_setting.findViewById(R.id.setting_item_value);
        hdvalue.setText(getHDName());

        decode_setting = settingContent.findViewById(R.id.decode_setting);
        View decodeItemParent = decode_setting.findViewById(R.id.item_parent);
        decodeItemParent.setOnClickListener((v) -> {
            // With two entries this toggles 0 -> 1 -> 0. The new value is only shown here; it is
            // persisted in onStop.
            curDecodeIndex = (curDecodeIndex + 1) % decodeList.size();
            decodevalue.setText(decodeList.get(curDecodeIndex));
        });
        decodeItemParent.setOnFocusChangeListener((view, hasFocus) -> isDecodeFocus = hasFocus);
        ((TextView) decode_setting.findViewById(R.id.item_title)).setText(R.string.decode_setting);
        decodevalue = (TextView) decode_setting.findViewById(R.id.setting_item_value);
        decodevalue.setText(decodeList.get(curDecodeIndex));

        pwd_setting = settingContent.findViewById(R.id.pwd_setting);
        View pwdItemParent = pwd_setting.findViewById(R.id.item_parent);
        pwdItemParent.setOnFocusChangeListener((view, hasFocus) -> isPwdFocus = hasFocus);
        // The password row has no value to show, so both the value text and the left arrow are
        // hidden, and only click or the right arrow act on it.
        pwdItemParent.setOnClickListener((v) -> new SetPassWordDialog(SettingActivity.this).show());
        ((TextView) pwd_setting.findViewById(R.id.item_title)).setText(R.string.set_vip_pwd);
        (pwd_setting.findViewById(R.id.setting_leftArrow)).setVisibility(View.INVISIBLE);
        (pwd_setting.findViewById(R.id.setting_item_value)).setVisibility(View.INVISIBLE);

        engine_setting = settingContent.findViewById(R.id.engine_setting);
        View engineItemParent = engine_setting.findViewById(R.id.item_parent);
        // Same two-state toggle as decoding, over the open and close labels.
        engineItemParent.setOnClickListener((v) -> {
            curEngineIndex = (curEngineIndex + 1) % engineList.size();
            enginevalue.setText(engineList.get(curEngineIndex));
        });
        engineItemParent.setOnFocusChangeListener((view, hasFocus) -> isEngineFocus = hasFocus);
        ((TextView) engine_setting.findViewById(R.id.item_title)).setText(R.string.engine_setting_title);
        enginevalue = (TextView) engine_setting.findViewById(R.id.setting_item_value);
        enginevalue.setText(engineList.get(curEngineIndex));


        iflyte_setting = settingContent.findViewById(R.id.iflyte_setting);
        View iflyteItemParent = iflyte_setting.findViewById(R.id.item_parent);
        iflyteItemParent.setOnFocusChangeListener((view, hasFocus) -> isIflyteFocus = hasFocus);
        iflyteItemParent.setOnClickListener((v) -> showIflyekLanguagueDialog());
        ((TextView) iflyte_setting.findViewById(R.id.item_title)).setText(R.string.set_iflyte_language);
        iflytevalue = (TextView) iflyte_setting.findViewById(R.id.setting_item_value);
        // The label comes from IflytekUtils rather than MMKV, and is refreshed when the language
        // dialog closes.
        iflytevalue.setText(iflyteLanguageList.get(curIflyteIndex));
        (iflyte_setting.findViewById(R.id.setting_leftArrow)).setVisibility(View.INVISIBLE);

        clear_cache_setting = settingContent.findViewById(R.id.clear_cache_setting);
        View clearCacheItemParent = clear_cache_setting.findViewById(R.id.item_parent);
        clearCacheItemParent.setOnClickListener((v) -> clearAppCache());
        clearCacheItemParent.setOnFocusChangeListener((view, hasFocus) -> isClearCacheFocus = hasFocus);
        (clear_cache_setting.findViewById(R.id.setting_leftArrow)).setVisibility(View.INVISIBLE);
        clearCachevalue = (TextView) clear_cache_setting.findViewById(R.id.setting_item_value);
        ((TextView) clear_cache_setting.findViewById(R.id.item_title)).setText(getString(R.string.clear_cache_title_str));
        // Computes the current on-disk cache size once, when the screen is created. The label is
        // not refreshed later, except to "0KB" after a successful clear.
        setClearCacheTitle();

        video_cache_setting = settingContent.findViewById(R.id.video_cache_setting);
        View videoCacheItemParent = video_cache_setting.findViewById(R.id.item_parent);
        // The video cache row reuses engineList for its open and close labels, so index 0 shows
        // the open text and 1 the close text. The modulo is over that list's two entries.
        videoCacheItemParent.setOnClickListener((v) -> {
            videoCacheSwitch = (videoCacheSwitch + 1) % engineList.size();
            videoCachevalue.setText(engineList.get(videoCacheSwitch));
        });
        videoCacheItemParent.setOnFocusChangeListener((view, hasFocus) -> isVideoCacheFocus = hasFocus);
        ((TextView) video_cache_setting.findViewById(R.id.item_title)).setText(R.string.video_cache_title_str);
        videoCachevalue = (TextView) video_cache_setting.findViewById(R.id.setting_item_value);
        videoCachevalue.setText(engineList.get(videoCacheSwitch));

        video_record_time_setting = settingContent.findViewById(R.id.video_record_time_setting);
        View videoRecordTimeItemParent = video_record_time_setting.findViewById(R.id.item_parent);
        videoRecordTimeItemParent.setOnFocusChangeListener((view, hasFocus) -> isVideoRecordTimeFocus = hasFocus);
        videoRecordTimeItemParent.setOnClickListener(v -> showVideoRecordTimeDialog());
        ((TextView) video_record_time_setting.findViewById(R.id.item_title)).setText(R.string.video_record_time_title1);
        videoRecordTimeValue = (TextView) video_record_time_setting.findViewById(R.id.setting_item_value);
        // The record and fast-forward rows show values held by their dialogs' static getters. This
        // activity never writes those values itself.
        videoRecordTimeValue.setText(VideoRecordTimeDialog.getVideoRecordTimeStr());
        (video_record_time_setting.findViewById(R.id.setting_leftArrow)).setVisibility(View.INVISIBLE);

        video_fast_forward_time_setting = settingContent.findViewById(R.id.video_fast_forward_time_setting);
        View videoFastForwardTimeItemParent = video_fast_forward_time_setting.findViewById(R.id.item_parent);
        videoFastForwardTimeItemParent.setOnFocusChangeListener((view, hasFocus) -> isVideoFastForwardTimeFocus = hasFocus);
        videoFastForwardTimeItemParent.setOnClickListener(v -> showVideoFastForwardTimeDialog());
        ((TextView) video_fast_forward_time_setting.findViewById(R.id.item_title)).setText(R.string.video_fast_forward_time_title);
        videoFastForwardTimeValue = (TextView) video_fast_forward_time_setting.findViewById(R.id.setting_item_value);
        videoFastForwardTimeValue.setText(VideoFastForwardTimeDialog.getVideoFastForwardTimeStr());
        (video_fast_forward_time_setting.findViewById(R.id.setting_leftArrow)).setVisibility(View.INVISIBLE);

    }

    /**
     * Maps the 1-based index to the list: an index of 3 returns hdList.get(2). An index outside
     * 1..4 would throw.
     */
    public String getHDName() {
        return hdList.get(curHdIndex - 1);
    }

    /**
     * Only D-pad left and right are intercepted, and the event is still passed to super, so back
     * and other keys keep their default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                clickArrow(true);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                clickArrow(false);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Saves only the four in-place values. Settings changed in dialogs are not written here.
     */
    @Override
    protected void onStop() {
        MMKVUtil.setValue("V2_VIDEO_HD_KEY", curHdIndex);
        MMKVUtil.setValue("decodeIndex", curDecodeIndex);
        MMKVUtil.setValue("engineIndex", curEngineIndex);
        MMKVUtil.setValue("V2_VIDEO_CACHE_KEY", videoCacheSwitch);
        super.onStop();
    }

    /**
     * Every branch flashes the pressed drawable on the arrow matching the direction, then restores
     * the normal drawable after 300 ms through a posted runnable. Two-state rows toggle whatever
     * the direction. Dialog and clear-cache rows act only on right.
     */
    private void clickArrow(boolean isLeft) {
        int arrowUnPressResource = isLeft ? R.drawable.video_setting_left_arrow : R.drawable.video_setting_right_arrow;
        int arrowPressResource = isLeft ? R.drawable.video_setting_left_arrow_press : R.drawable.video_setting_right_arrow_press;
        if (isHdFocus) {
            View arrowPressView = isLeft ? hd_setting.findViewById(R.id.setting_leftArrow) : hd_setting.findViewById(R.id.setting_rightArrow);
            arrowPressView.setBackgroundResource(arrowPressResource);
            arrowPressView.postDelayed(() -> arrowPressView.setBackgroundResource(arrowUnPressResource), 300);
            // Left steps back and right steps forward. The two checks below wrap around: from 1,
            // left gives 0, which becomes 4; from 4, right gives 5, which becomes 1.
            if (isLeft) {
                curHdIndex--;
            } else {
                curHdIndex++;
            }
            if (curHdIndex < 1) {
                curHdIndex = 4;
            }
            if (curHdIndex > 4) {
                curHdIndex = 1;
            }
            hdvalue.setText(getHDName());
        } else if (isDecodeFocus) {
            View arrowPressView = isLeft ? decode_setting.findViewById(R.id.setting_leftArrow) : decode_setting.findViewById(R.id.setting_rightArrow);
            arrowPressView.setBackgroundResource(arrowPressResource);
            arrowPressView.postDelayed(() -> arrowPressView.setBackgroundResource(arrowUnPressResource), 300);
            // With only two states, left and right both flip the value, so the direction is
            // ignored here.
            if (curDecodeIndex == 0) {
                curDecodeIndex = 1;
            } else {
                curDecodeIndex = 0;
            }
            decodevalue.setText(decodeList.get(curDecodeIndex));
        } else if (isPwdFocus) {
            View arrowPressView = isLeft ? pwd_setting.findViewById(R.id.setting_leftArrow) : pwd_setting.findViewById(R.id.setting_rightArrow);
            arrowPressView.setBackgroundResource(arrowPressResource);
            arrowPressView.postDelayed(() -> arrowPressView.setBackgroundResource(arrowUnPressResource), 300);
            // Left only animates the arrow. Right opens the same dialog as a click.
            if (!isLeft) {
                new SetPassWordDialog(this).show();
            }
        } else if (isEngineFocus) {
            View arrowPressView = isLeft ? engine_setting.findViewById(R.id.setting_leftArrow) : engine_setting.findViewById(R.id.setting_rightArrow);
            arrowPressView.setBackgroundResource(arrowPressResource);
            arrowPressView.postDelayed(() -> arrowPressView.setBackgroundResource(arrowUnPressResource), 300);
            if (curEngineIndex == 0) {
                curEngineIndex = 1;
            } else {
                curEngineIndex = 0;
            }

            enginevalue.setText(engineList.get(curEngineIndex));
        } else if (isIflyteFocus) {
            View arrowPressView = isLeft ? iflyte_setting.findViewById(R.id.setting_leftArrow) : iflyte_setting.findViewById(R.id.setting_rightArrow);
            arrowPressView.setBackgroundResource(arrowPressResource);
            arrowPressView.postDelayed(() -> arrowPressView.setBackgroundResource(arrowUnPressResource), 300);
            if (!isLeft) {
                showIflyekLanguagueDialog();
            }
        } else if (isVideoPlayerFocus) {
            View arrowPressView = isLeft ? video_player_setting.findViewById(R.id.setting_leftArrow) : video_player_setting.findViewById(R.id.setting_rightArrow);
            arrowPressView.setBackgroundResource(arrowPressResource);
            arrowPressView.postDelayed(() -> arrowPressView.setBackgroundResource(arrowUnPressResource), 300);
            if (!isLeft) {
                showVideoPlayerDialog();
            }
        } else if (isClearCacheFocus) {
            View arrowPressView = isLeft ? clear_cache_setting.findViewById(R.id.setting_leftArrow) : clear_cache_setting.findViewById(R.id.setting_rightArrow);
            arrowPressView.setBackgroundResource(arrowPressResource);
            arrowPressView.setBackgroundResource(arrowPressResource);
            arrowPressView.postDelayed(() -> arrowPressView.setBackgroundResource(arrowUnPressResource), 300);
            if (!isLeft) {
                clearAppCache();
            }
        } else if (isVideoCacheFocus) {
            View arrowPressView = isLeft ? video_cache_setting.findViewById(R.id.setting_leftArrow) : video_cache_setting.findViewById(R.id.setting_rightArrow);
            arrowPressView.setBackgroundResource(arrowPressResource);
            arrowPressView.postDelayed(() -> arrowPressView.setBackgroundResource(arrowUnPressResource), 300);
            // Same direction-independent toggle as the decode and engine rows, shown with the
            // engineList labels.
            if (videoCacheSwitch == 0) {
                videoCacheSwitch = 1;
            } else {
                videoCacheSwitch = 0;
            }
            videoCachevalue.setText(engineList.get(videoCacheSwitch));
        } else if (isVideoRecordTimeFocus) {
            View arrowPressView = isLeft ? video_record_time_setting.findViewById(R.id.setting_leftArrow) : video_record_time_setting.findViewById(R.id.setting_rightArrow);
            arrowPressView.setBackgroundResource(arrowPressResource);
            arrowPressView.postDelayed(() -> arrowPressView.setBackgroundResource(arrowUnPressResource), 300);
            if (!isLeft) {
                showVideoRecordTimeDialog();
            }
        } else if (isVideoFastForwardTimeFocus) {
            View arrowPressView = isLeft ? video_fast_forward_time_setting.findViewById(R.id.setting_leftArrow) : video_fast_forward_time_setting.findViewById(R.id.setting_rightArrow);
            arrowPressView.setBackgroundResource(arrowPressResource);
            arrowPressView.postDelayed(() -> arrowPressView.setBackgroundResource(arrowUnPressResource), 300);
            if (!isLeft) {
                showVideoFastForwardTimeDialog();
            }
        }
    }

    /**
     * Work is split between the two callbacks of onRxLifeIOTask: run() deletes the files and
     * onSucceed() updates the UI. Glide requires clearDiskCache off the main thread and
     * clearMemory on it, which is why the two calls sit in different callbacks.
     */
    private void clearAppCache() {
        onRxLifeIOTask(new AbsThreadListener<String>() {
            @Override
            public String run() {
                // Each deletion has its own try/catch, so a failure in one step is only printed
                // and does not skip the later steps or stop onSucceed from running.
                try {
                    Glide.get(AppContext.getInstance()).clearDiskCache();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    FileUtils.delFileOrDirectory(new File(getCachePath()));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    // The external cache directory is deleted only when
                    // PackageUtils.isMethodsCompat(8) is true, the same condition
                    // setClearCacheTitle uses when it adds that directory to the size.
                    if (PackageUtils.isMethodsCompat(8)) {
                        FileUtils.delFileOrDirectory(PackageUtils.getExternalCacheDir(AppContext.getInstance()));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // The result value carries no information; onSucceed ignores it.
                return "";
            }

            @Override
            public void onSucceed(String s) {
                Glide.get(AppContext.getInstance()).clearMemory();
                Toast.makeText(SettingActivity.this, "缓存清除成功", Toast.LENGTH_SHORT).show();
                // Sets the label straight to "0KB" instead of measuring the directories again.
                clearCachevalue.setText("0KB");
            }
        });
    }

    /**
     * Points at Glide's default internal disk cache directory under the app's cache dir. The same
     * path is measured in setClearCacheTitle and deleted in clearAppCache.
     */
    private String getCachePath() {
        return getCacheDir().toString() + File.separator + "image_manager_disk_cache";
    }

    /**
     * Sums the internal Glide cache directory and, when the compat check passes, the external
     * cache directory. A total of 0 shows "0KB"; anything larger goes through
     * FileUtils.formatFileSize. Any failure leaves the label as it was.
     */
    private void setClearCacheTitle() {
        try {
            long cacheSize = 0L;
            cacheSize += FileUtils.getDirSize(new File(getCachePath()));
            if (PackageUtils.isMethodsCompat(8)) {
                cacheSize += FileUtils.getDirSize(PackageUtils.getExternalCacheDir(this));
            }
            String formatSize = cacheSize > 0L ? FileUtils.formatFileSize(cacheSize) : "0KB";
            clearCachevalue.setText(formatSize);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the current PlayerFactory manager against three known manager classes. If none
     * matches, the label is left unchanged rather than cleared.
     */
    private void setVideoPlayerTitle() {
        try {
            if (PlayerFactory.getPlayManager() instanceof SystemPlayerManager) {
                videoPlayervalue.setText(getString(R.string.sys_player_str));
            } else if (PlayerFactory.getPlayManager() instanceof Exo2PlayerManager) {
                videoPlayervalue.setText(getString(R.string.exo_player_str));

            } else if (PlayerFactory.getPlayManager() instanceof IjkPlayerManager) {
                videoPlayervalue.setText(getString(R.string.ijk_player_str));

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is expected to change the player manager, so the label is refreshed from
     * PlayerFactory on every dismissal, whether or not a choice was made.
     */
    private void showVideoPlayerDialog() {
        SwitchVideoPlayerDialog videoPlayerDialog = new SwitchVideoPlayerDialog(this);
        videoPlayerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                try {
                    setVideoPlayerTitle();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        videoPlayerDialog.show();
    }

    private void showVideoRecordTimeDialog() {
        VideoRecordTimeDialog videoRecordTimeDialog = new VideoRecordTimeDialog(this);
        // Reads the displayed text from the dialog's static getter after it closes. This keeps the
        // row in step with whatever the dialog stored.
        videoRecordTimeDialog.setOnDismissListener(dialog -> {
            try {
                videoRecordTimeValue.setText(VideoRecordTimeDialog.getVideoRecordTimeStr());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
        videoRecordTimeDialog.show();
    }

    private void showVideoFastForwardTimeDialog() {
        VideoFastForwardTimeDialog videoFastForwardTimeDialog = new VideoFastForwardTimeDialog(this);
        videoFastForwardTimeDialog.setOnDismissListener(dialog -> {
            try {
                videoFastForwardTimeValue.setText(VideoFastForwardTimeDialog.getVideoFastForwardTimeStr());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
        videoFastForwardTimeDialog.show();
    }

    /**
     * On dismissal the language index is read again from IflytekUtils and stored in curIflyteIndex
     * before the label is updated. An index outside the five labels throws, which the catch only
     * prints, leaving the old label.
     */
    private void showIflyekLanguagueDialog() {
        IflyekLanguagueDialog iflyekLanguagueDialog = new IflyekLanguagueDialog(SettingActivity.this);
        iflyekLanguagueDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                try {
                    curIflyteIndex = IflytekUtils.getIflyteLanguageType();
                    iflytevalue.setText(iflyteLanguageList.get(curIflyteIndex));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        iflyekLanguagueDialog.show();

    }

}
