/*
 * Before each test, seeds MMKV through VideoInfoUtils.setVideoCollection with two movies, one
 * drama and one VIP-key entry. The tests drive VideoCollectionActivity and
 * VideoListCollectionActivity with BrowseScreenBase's helpers. Each test waits with shows until
 * loading ends and the grid holds the expected count, then clicks, long-clicks or clears. It
 * checks both the grid's titles and the ids read back from MMKV; stored ids keep insertion order
 * while the screens list newest first.
 */
package com.weltevel.tv.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.weltevel.tv.R;
import com.weltevel.tv.dialog.InputPassWordDialog;
import com.weltevel.tv.main.BrowseScreenBase;
import com.weltevel.tv.main.bean.VideoCollectionBean;
import com.weltevel.tv.main.utils.VideoInfoUtils;
import com.weltevel.tv.utils.MMKVUtil;
import com.weltevel.tv.view.VerifyCodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Favourites (movie, drama, and the secret tab behind the parental password) and the watch history:
 * newest first, OK opening the detail screen, removing one and clearing after confirming.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCollectionActivityTest extends BrowseScreenBase {

    private static final String MOVIES = VideoInfoUtils.VIDEO_MOVIE_COLLECTION_DATA_LIST_KEY;
    private static final String DRAMAS = VideoInfoUtils.VIDEO_TVS_COLLECTION_DATA_LIST_KEY;
    private static final String HISTORY = VideoInfoUtils.VIDEO_HISTORY_DATA_LIST_KEY;

    /** As the detail screen stores a video: under the list's key, with the screen's own extras. */
    private static void store(String key, long filterPid, long id, String name) {
        VideoInfoUtils.setVideoCollection(key, new VideoCollectionBean(filterPid, String.valueOf(id), name,
                "http://127.0.0.1:17080/img/poster_" + id + ".png"));
    }

    @Before
    public void collect() {
        store(MOVIES, 1, 1, "Headwind");
        store(MOVIES, 1, 4, "Star Scavengers");
        store(DRAMAS, 2, 10, "Foggy Town");
        store(VideoInfoUtils.VIDEO_VIP_COLLECTION_DATA_LIST_KEY, 9, 27, "Late Night Eats");
    }

    private static void shows(Activity a, int count) throws InterruptedException {
        GridView grid = a.findViewById(R.id.ry_list);
        // Both conditions must hold at once: loading has finished and the grid's adapter holds
        // exactly count items.
        waitFor(() -> !loading(a) && grid.getAdapter().getCount() == count);
    }

    private VideoCollectionActivity favourites() throws InterruptedException {
        VideoCollectionActivity a = start(VideoCollectionActivity.class, new Intent(app, VideoCollectionActivity.class));
        shows(a, 2);
        return a;
    }

    private static List<String> ids(String key) {
        return Stream.of(VideoInfoUtils.getVideoCollectionList(key)).map(b -> b.videoId).collect(Collectors.toList());
    }

    /** Answers the latest confirm dialog, after checking what it asks. */
    private static void confirm(String question, boolean yes) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString());
        dialog.findViewById(yes ? R.id.tv_confirm : R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void favouritesByTabNewestFirst() throws Exception {
        VideoCollectionActivity a = favourites();
        VerticalGridView tabs = a.findViewById(R.id.ry_menu_list);
        GridView grid = a.findViewById(R.id.ry_list);
        // There are two tabs while IS_FOREIGN_KEY is unset; the third test sets it to 1 and gets
        // three.
        assertEquals(2, tabs.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Star Scavengers", "Headwind"), opened(a, grid));

        // Position 1 of the newest-first grid is Headwind, stored with filterPid 1 and poster 1.
        grid.performItemClick(null, 1, 1);
        Intent detail = detail(a);
        assertEquals(1L, detail.getLongExtra("filterPid", -1));
        assertEquals("http://127.0.0.1:17080/img/poster_1.png", detail.getStringExtra("videoImgPath"));

        tabs.setSelectedPosition(1);
        shows(a, 1);
        assertEquals(Arrays.asList("Foggy Town"), opened(a, grid));
    }

    @Test
    public void removeOneAndClearAfterConfirming() throws Exception {
        VideoCollectionActivity a = favourites();
        GridView grid = a.findViewById(R.id.ry_list);

        // Position 0 is Star Scavengers: cancelling keeps both ids, and confirming next removes id
        // 4.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        confirm("確認取消收藏？", false);
        assertEquals(Arrays.asList("1", "4"), ids(MOVIES));
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        confirm("確認取消收藏？", true);
        shows(a, 1);
        assertEquals(Arrays.asList("Headwind"), opened(a, grid));
        assertEquals(Arrays.asList("1"), ids(MOVIES));

        // Clear names the tab and empties only its list
        a.findViewById(R.id.tv_clear).performClick();
        confirm("確認清除《我的收藏》所有數據", true);
        shows(a, 0);
        // Clear leaves an empty string under the key rather than removing it, so the "-" default
        // isn't returned.
        assertEquals("", MMKVUtil.getValue(MOVIES, "-"));
        assertEquals(Arrays.asList("10"), ids(DRAMAS));
    }

    @Test
    public void secretTabOpensWithTheParentalPassword() throws Exception {
        MMKVUtil.setValue("IS_FOREIGN_KEY", 1);
        VideoCollectionActivity a = favourites();
        VerticalGridView tabs = a.findViewById(R.id.ry_menu_list);
        assertEquals(3, tabs.getAdapter().getItemCount());

        tabs.setSelectedPosition(2);
        // Runs queued main-looper work so the tab change has shown the password dialog before it
        // is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InputPassWordDialog && dialog.isShowing());
        VerticalGridView keypad = dialog.findViewById(R.id.ry_keyboard);
        VerifyCodeView field = dialog.findViewById(R.id.et_input);

        // keypad 1 2 3 4: wrong, cleared with a toast; the secret list stays closed
        for (int key : new int[]{0, 1, 2, 3}) clickRow(keypad, key);
        assertEquals("", field.getText().toString());
        assertEquals(a.getString(R.string.input_password_hint_str), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The grid still shows the two movies, because the wrong password doesn't switch the list.
        shows(a, 2);

        // 1 8 9, delete, 1 8: the default password 1818 opens it
        for (int key : new int[]{0, 7, 8, 10, 0, 7}) clickRow(keypad, key);
        assertFalse(dialog.isShowing());
        shows(a, 1);
        assertEquals(Arrays.asList("Late Night Eats"), opened(a, a.findViewById(R.id.ry_list)));

        // coming back to the tab asks again
        tabs.setSelectedPosition(0);
        shows(a, 2);
        tabs.setSelectedPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        // A new dialog instance appears each time the tab is chosen, not the earlier one shown
        // again.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // left without the password: removing and Clear act on the list still shown, the dramas, and say so
        ShadowDialog.getLatestDialog().cancel();
        tabs.setSelectedPosition(1);
        shows(a, 1);
        tabs.setSelectedPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().cancel();
        // After both cancels the grid still holds the dramas from tab 1, so the removal and Clear
        // below act on the drama list although tab 2 is selected.
        GridView grid = a.findViewById(R.id.ry_list);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        confirm("確認取消收藏？", true);
        shows(a, 0);
        assertEquals(Arrays.asList("1", "4"), ids(MOVIES));
        assertEquals(Arrays.asList(), ids(DRAMAS));
        a.findViewById(R.id.tv_clear).performClick();
        confirm("確認清除《我的追劇》所有數據", true);
        assertEquals(Arrays.asList("1", "4"), ids(MOVIES));
    }

    @Test
    public void historyNewestFirstRemoveAndClear() throws Exception {
        // Stored oldest to newest, so the screen lists them in reverse.
        store(HISTORY, 1, 5, "Midnight Train");
        store(HISTORY, 2, 10, "Foggy Town");
        store(HISTORY, 4, 16, "Young Swordsman");
        // as Home's history icon opens it
        Intent intent = new Intent(app, VideoListCollectionActivity.class).putExtra("key", HISTORY);
        VideoListCollectionActivity a = start(VideoListCollectionActivity.class, intent);
        shows(a, 3);
        GridView grid = a.findViewById(R.id.ry_list);
        assertEquals(Arrays.asList("Young Swordsman", "Foggy Town", "Midnight Train"), opened(a, grid));
        // Position 1 is Foggy Town, whose filterPid is 2.
        grid.performItemClick(null, 1, 1);
        Intent detail = detail(a);
        assertEquals(2L, detail.getLongExtra("filterPid", -1));

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        confirm("確認清除《Foggy Town》播放記錄？", true);
        shows(a, 2);
        // Foggy Town's id 10 is gone, and the rest keep stored order.
        assertEquals(Arrays.asList("5", "16"), ids(HISTORY));

        a.findViewById(R.id.tv_clear).performClick();
        confirm("確認清除所有數據", true);
        shows(a, 0);
        assertEquals("", MMKVUtil.getValue(HISTORY, "-"));
        // Clearing history leaves the movie favourites alone.
        assertEquals(Arrays.asList("1", "4"), ids(MOVIES));

        // emptied on another screen: coming back shows nothing
        store(HISTORY, 1, 5, "Midnight Train");
        VideoListCollectionActivity back = start(VideoListCollectionActivity.class, intent);
        shows(back, 1);
        MMKVUtil.setValue(HISTORY, "");
        // The key was emptied behind the open screen; comeBack must make the screen reload and
        // show zero.
        comeBack(back);
        shows(back, 0);

        // nothing recorded: the empty view
        VideoListCollectionActivity empty = start(VideoListCollectionActivity.class, intent);
        shows(empty, 0);
        // With nothing stored the grid is empty and the title shows the no-data string.
        assertEquals(empty.getString(R.string.no_data_tip), text(empty, R.id.empty_view_title));
    }
}
