/*
 * Exercises each settings row by focusing it and sending a key down and up, then reading the row's
 * value text or the dialog it opens. Cycling rows change only on screen and are written to MMKV
 * when the activity stops; dialog rows apply a choice through the dialog, checked in the row text,
 * MMKV, the player factory or helper getters. Dialog lists are read through their
 * VerticalGridView: marked tells which item shows the check drawable, pick clicks an item and runs
 * the main looper.
 */
package com.weltevel.tv.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.weltevel.tv.R.id.*;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;
import com.tencent.mmkv.MMKV;
import com.weltevel.tv.R;
import com.weltevel.tv.dialog.IflyekLanguagueDialog;
import com.weltevel.tv.dialog.SwitchVideoPlayerDialog;
import com.weltevel.tv.dialog.VideoFastForwardTimeDialog;
import com.weltevel.tv.dialog.VideoRecordTimeDialog;
import com.weltevel.tv.iflytek.IflytekUtils;
import com.weltevel.tv.stubs.ShadowMMKV;
import com.weltevel.tv.utils.MMKVUtil;
import com.weltevel.tv.utils.P2pUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * The settings screen as Home's settings icon opens it, on a TV-sized screen (the rows' side
 * padding takes a phone's whole width); keys go to the focused row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class SettingActivityTest {

    /**
     * D-pad keys the rows react to; OK is the centre key.
     */
    private static final int OK = KeyEvent.KEYCODE_DPAD_CENTER, LEFT = KeyEvent.KEYCODE_DPAD_LEFT, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;

    @Before
    public void setUp() {
        MMKV.initialize(app);
    }

    @After
    public void tearDown() {
        // controller stays null in a test that never opened the screen, and the isDestroyed check
        // skips a second destroy when a test has already ended the activity.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        ShadowMMKV.reset();
    }

    private void open() {
        controller = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup();
        activity = controller.get();
    }

    private String value(int rowId) {
        // Looked up inside the row view, since every row uses the same layout and so the same
        // value id.
        return ((TextView) activity.findViewById(rowId).findViewById(setting_item_value)).getText().toString();
    }

    /** Focuses the row (as UP/DOWN do) and presses the key. */
    private void press(int rowId, int keyCode) {
        // requestFocus must succeed, or the key would go to whichever row already had focus.
        assertTrue(activity.findViewById(rowId).findViewById(item_parent).requestFocus());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Runs whatever the key posted, such as showing a dialog.
        ShadowLooper.idleMainLooper();
    }

    private static View item(Dialog dialog, int position) {
        // findViewHolderForAdapterPosition gives null for an item that is not laid out, and this
        // then throws.
        return ((VerticalGridView) dialog.findViewById(ry_menu_item)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean marked(Dialog dialog, int position) {
        ImageView check = item(dialog, position).findViewById(iv_image);
        // An item counts as marked when its image was created from ic_check_s.
        return shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.ic_check_s;
    }

    private static void pick(Dialog dialog, int position) {
        item(dialog, position).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cyclingRowsStepWithTheKeysAndAreSavedOnStop() {
        open();
        assertEquals("線路三", value(hd_setting));
        assertEquals("硬解碼", value(decode_setting));
        assertEquals("開啟", value(engine_setting));
        assertEquals("關閉", value(video_cache_setting));

        // the route steps forward on OK and RIGHT, back on LEFT, wrapping 4 <-> 1
        press(hd_setting, OK);
        // Forward from route three to four, then four wraps to one; LEFT steps back from one to
        // four.
        assertEquals("線路四", value(hd_setting));
        press(hd_setting, RIGHT);
        assertEquals("線路一", value(hd_setting));
        press(hd_setting, LEFT);
        assertEquals("線路四", value(hd_setting));
        press(hd_setting, LEFT);
        // Four to three to two, so route two is what gets saved.
        press(hd_setting, LEFT);
        // two-valued rows toggle on any key
        press(decode_setting, LEFT);
        // One toggle gives the other value; OK and RIGHT below toggle twice more, ending on it
        // again.
        assertEquals("軟解碼", value(decode_setting));
        press(decode_setting, OK);
        press(decode_setting, RIGHT);
        press(engine_setting, RIGHT);
        assertEquals("關閉", value(engine_setting));
        press(video_cache_setting, LEFT);
        assertEquals("開啟", value(video_cache_setting));

        // nothing is written before the screen stops
        assertEquals(-1, MMKVUtil.getValue("V2_VIDEO_HD_KEY", -1));
        assertTrue(P2pUtils.isP2pEnable());
        // Stopping writes every row: route 2, decode 0, cache 0 and engine 1, and the engine
        // change also turns P2P off.
        controller.pause().stop();
        assertEquals(2, MMKVUtil.getValue("V2_VIDEO_HD_KEY", -1));
        assertEquals(0, MMKVUtil.getValue("decodeIndex", -1));
        assertEquals(0, MMKVUtil.getValue("V2_VIDEO_CACHE_KEY", -1));
        assertEquals(1, MMKVUtil.getValue("engineIndex", -1));
        assertFalse(P2pUtils.isP2pEnable());
        // Destroyed here so the second open builds a new instance; tearDown then deals only with
        // that one.
        controller.destroy();

        // the next visit shows what was stored; decode and engine values out of range fall back
        MMKVUtil.setValue("decodeIndex", 5);
        // 5 and -1 lie outside the two-valued rows; the screen shows the second decode value and
        // the first engine value for them.
        MMKVUtil.setValue("engineIndex", -1);
        open();
        assertEquals("線路二", value(hd_setting));
        assertEquals("開啟", value(video_cache_setting));
        assertEquals("軟解碼", value(decode_setting));
        assertEquals("開啟", value(engine_setting));
    }

    @Test
    public void playerRowSwitchesTheEngineOnlyOnConfirm() {
        open();
        assertEquals("EXO播放器", value(video_player_setting));
        press(video_player_setting, LEFT);
        // LEFT opens nothing on this row; OK or RIGHT open the chooser.
        assertNull(ShadowDialog.getLatestDialog());

        press(video_player_setting, OK);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SwitchVideoPlayerDialog && dialog.isShowing());
        // Position 1 is the current EXO engine.
        assertTrue(marked(dialog, 1));
        // a pick only moves the mark; cancel keeps the engine
        pick(dialog, 0);
        assertTrue(marked(dialog, 0) && !marked(dialog, 1));
        dialog.findViewById(tv_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(PlayerFactory.getPlayManager() instanceof Exo2PlayerManager);
        // Cancel leaves both the player factory and the stored PLAYER_TYPE as they were; -1 means
        // none saved.
        assertEquals(-1, MMKVUtil.getValue(SettingActivity.PLAYER_TYPE, -1));

        press(video_player_setting, RIGHT);
        dialog = ShadowDialog.getLatestDialog();
        pick(dialog, 0);
        dialog.findViewById(tv_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(PlayerFactory.getPlayManager() instanceof SystemPlayerManager);
        // Confirm applies the picked position 0: the system player manager, 0 stored and the row
        // text updated.
        assertEquals(0, MMKVUtil.getValue(SettingActivity.PLAYER_TYPE, -1));
        assertEquals("系統播放器", value(video_player_setting));
    }

    @Test
    public void voiceLanguageRowStoresTheChosenLanguage() {
        open();
        assertEquals("普通話", value(iflyte_setting));
        press(iflyte_setting, RIGHT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof IflyekLanguagueDialog && dialog.isShowing());
        assertTrue(marked(dialog, 0));
        // UP on the first row wraps to the last
        VerticalGridView grid = dialog.findViewById(ry_menu_item);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        // From position 0, UP wraps to 4, the last item.
        assertEquals(4, grid.getSelectedPosition());

        pick(dialog, 2);
        // Picking closes the dialog at once with no confirm step, and the stored language type is
        // the picked position, 2.
        assertFalse(dialog.isShowing());
        assertEquals(2, IflytekUtils.getIflyteLanguageType());
        assertEquals("粵語", value(iflyte_setting));
    }

    @Test
    public void clearCacheRowEmptiesTheImageAndExternalCaches() throws Exception {
        // 2048 bytes in the image disk cache directory plus 1024 in the external cache dir give
        // the 3.00KB the row shows, so both places are counted.
        File glide = new File(app.getCacheDir(), "image_manager_disk_cache/f"), external = new File(app.getExternalCacheDir(), "f");
        glide.getParentFile().mkdirs();
        Files.write(glide.toPath(), new byte[2048]);
        Files.write(external.toPath(), new byte[1024]);
        open();
        assertEquals("3.00KB", value(clear_cache_setting));
        press(clear_cache_setting, LEFT);
        // LEFT does not clear; both files are still there.
        assertTrue(glide.exists() && external.exists());

        press(clear_cache_setting, OK);
        // Clearing finishes off the main thread, so the loop sleeps and runs the looper until the
        // row reads 0KB, giving up after 10 seconds and leaving the assertion below to report it.
        long end = System.currentTimeMillis() + 10000;
        while (!"0KB".equals(value(clear_cache_setting)) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("0KB", value(clear_cache_setting));
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(glide.exists() || external.exists());
    }

    @Test
    public void recordDelayAndSeekStepRowsStoreTheirChoice() {
        open();
        assertEquals("1分鐘", value(video_record_time_setting));
        assertEquals("30 秒", value(video_fast_forward_time_setting));

        press(video_record_time_setting, RIGHT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both dialogs open with position 3 marked for the defaults, one minute and 30 seconds.
        assertTrue(dialog instanceof VideoRecordTimeDialog && marked(dialog, 3));
        pick(dialog, 1);
        assertFalse(dialog.isShowing());
        // Position 1 of the record dialog is 15 seconds, stored as 15.
        assertEquals(15, MMKVUtil.getValue("V2_VIDEO_RECORD_TIME_KEY", -1));
        assertEquals("15秒", value(video_record_time_setting));

        press(video_fast_forward_time_setting, OK);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VideoFastForwardTimeDialog && marked(dialog, 3));
        pick(dialog, 1);
        assertFalse(dialog.isShowing());
        // Position 1 of the seek dialog is 5 seconds, read back in milliseconds as 5000.
        assertEquals(5000, VideoFastForwardTimeDialog.getVideoFastForwardTime());
        assertEquals("5 秒", value(video_fast_forward_time_setting));
    }
}
