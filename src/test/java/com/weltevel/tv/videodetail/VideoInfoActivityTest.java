package com.weltevel.tv.videodetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.tencent.mmkv.MMKV;
import com.weltevel.baselib.gsyvideo.LiveControlVideo;
import com.weltevel.stubs.server.BackendServer;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.api.FilterListApiUtils;
import com.weltevel.tv.api.bean.VideoEpisodeBean;
import com.weltevel.tv.dialog.VideoHDDialog;
import com.weltevel.tv.main.bean.VideoCollectionBean;
import com.weltevel.tv.main.utils.VideoInfoUtils;
import com.weltevel.tv.stubs.ShadowMMKV;
import com.weltevel.tv.utils.MMKVUtil;
import com.weltevel.tv.utils.VideoPlayPositionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * The detail screen and its player (J17-J24), opened by VideoInfoActivity.openActivity as the lists do, against
 * the replacement server. Rx delays (history, seek commit, the device check's stop) run on a virtual clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class VideoInfoActivityTest {

    private static final String SOURCE = "video_soruce";

    private final TestScheduler rxClock = new TestScheduler();
    private BackendServer server;
    private ActivityController<VideoInfoActivity> controller;
    private VideoInfoActivity a;
    private LiveControlVideo player;

    @Before
    public void setUp() throws Throwable {
        RxJavaPlugins.setComputationSchedulerHandler(s -> rxClock);
        ShadowChoreographer.setPaused(true);  // animations must not move the player's clock
        MMKV.initialize(RuntimeEnvironment.getApplication());
        server = new BackendServer(17080, new File("stubs/server/data"));
        for (int i = 0; ; i++) {  // another run may hold the port
            try { server.start(); break; } catch (java.net.BindException e) { if (i > 600) throw e; Thread.sleep(500); }
        }
        FilterListApiUtils.TEMP_CATEGORY_LIST_DATA = "";
        FilterListApiUtils.getCategoryList();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
        ShadowMMKV.reset();
        RxJavaPlugins.reset();
    }

    private static long pid(String symbol) {
        return FilterListApiUtils.CATEGORY_ID_LIST.get(symbol);
    }

    private void open(long pid, String id, String name) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoInfoActivity.Companion.openActivity(caller, pid, id, "http://127.0.0.1:17080/img/poster_" + id + ".png", name);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        controller = Robolectric.buildActivity(VideoInfoActivity.class, intent).setup();
        a = controller.get();
        player = a.findViewById(R.id.live_video);
    }

    private void openPlaying(long pid, String id, String name) {
        open(pid, id, name);
        await(() -> player.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING);
    }

    /** Runs what is due and the next frame. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The stand-in's position follows the looper clock. */
    private static void play(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Bounded wait for the server's answers; rxStep moves the Rx clock each round. */
    private void await(BooleanSupplier done, int rxStep) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            rxClock.advanceTimeBy(rxStep, TimeUnit.SECONDS);
            idle();
            nap(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void await(BooleanSupplier done) {
        await(done, 0);
    }

    private static void nap(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    /** Moves the Rx clock on a second a round (work subscribed on IO threads schedules late). */
    private void rxUntil(BooleanSupplier done) {
        await(done, 1);
    }

    /** Answers of a kind received from the server (the API classes log each). */
    private static int answers(String kind) {
        return (int) ShadowLog.getLogsForTag("OKHTTP_LOGINFO").stream().filter(l -> l.msg.contains(kind)).count();
    }

    private String url() {
        try {
            Field f = StandardGSYVideoPlayer.class.getDeclaredField("mUrl");
            f.setAccessible(true);
            return (String) f.get(player);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void awaitUrl(String tail) {
        await(() -> url().endsWith(tail) && player.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING);
    }

    /** Positions follow the looper clock, which the waits move on by frames. */
    private static void assertNear(long expected, long actual) {
        assertTrue(expected + " ~ " + actual, actual >= expected && actual < expected + 1000);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String playerTitle() {
        return ((TextView) player.findViewById(R.id.tv_video_name)).getText().toString();
    }

    private static boolean key(Object target, int keyCode) {
        KeyEvent e = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        return target instanceof View ? ((View) target).onKeyDown(keyCode, e) : ((Activity) target).onKeyDown(keyCode, e);
    }

    private int focused() {
        return a.getWindow().getDecorView().findFocus().getId();
    }

    /** Item i of a leanback row, after a layout pass. */
    private static View item(View grid, int i) {
        idle();
        RecyclerView.ViewHolder h = ((RecyclerView) grid).findViewHolderForAdapterPosition(i);
        return h.itemView;
    }

    private View menuRow(int id) {
        assertTrue(key(a, KeyEvent.KEYCODE_MENU));
        assertTrue(player.isVideoSetVisibility());
        return player.findViewById(id);
    }

    private static List<VideoCollectionBean> list(String key) {
        return VideoInfoUtils.getVideoCollectionList(key);
    }

    // J17: details, episode grid, synopsis dialog, recommendations
    @Test
    public void detailsOfADrama() {
        openPlaying(pid("drama"), "8", "山河故人錄");
        assertEquals("Old Friends of the Land", text(R.id.tv_name));
        assertEquals("2023·全40集", text(R.id.tv_y_info));
        assertEquals("導演：張建國", text(R.id.tv_director));
        assertTrue(text(R.id.tv_actor).startsWith("主演：劉詩雨"));
        assertEquals(View.GONE, a.findViewById(R.id.qmui_load_view).getVisibility());

        a.findViewById(R.id.tv_content).performClick();
        Dialog synopsis = ShadowDialog.getLatestDialog();
        assertEquals("山河故人錄 / Old Friends of the Land", ((TextView) synopsis.findViewById(R.id.tv_name)).getText().toString());
        synopsis.dismiss();

        // "Episodes" swaps the recommendations for the grid of 4 groups of 10
        View row = a.findViewById(R.id.ry_video);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_selection).getVisibility());
        a.findViewById(R.id.tv_selection).performClick();
        assertEquals(View.GONE, row.getVisibility());
        ViewGroup groups = a.findViewById(R.id.parent), episodes = a.findViewById(R.id.child);
        assertEquals(4, groups.getChildCount());
        assertEquals("31-40", ((TextView) groups.getChildAt(3).findViewById(R.id.parent_item)).getText().toString());
        assertEquals(10, episodes.getChildCount());
        a.findViewById(R.id.tv_selection).performClick();
        assertEquals(View.VISIBLE, row.getVisibility());

        // dramas, same title (this one) first, then the same sub-category; this one does nothing, another opens
        await(() -> ((RecyclerView) row).getAdapter().getItemCount() == 6);
        item(row, 0).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        item(row, 1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(pid("drama"), next.getLongExtra("filterPid", 0));
        assertEquals("12", next.getStringExtra("videoId"));
        assertTrue(a.isFinishing());
    }

    // J17 rules: the year alone (not drama/animation), no empty director, no grid for one episode; a failed
    // load shows the error with Retry
    @Test
    public void detailRulesAndLoadErrors() {
        openPlaying(pid("children"), "25", "快樂兒歌");
        assertEquals("2016", text(R.id.tv_y_info));
        assertEquals(View.GONE, a.findViewById(R.id.tv_director).getVisibility());
        controller.pause().stop().destroy();
        openPlaying(pid("movie"), "1", "逆風行動");
        assertEquals(View.GONE, a.findViewById(R.id.tv_selection).getVisibility());
        controller.pause().stop().destroy();

        open(pid("movie"), "999", "x");
        await(() -> a.findViewById(R.id.empty_view_button).getVisibility() == View.VISIBLE);
        assertEquals("視頻不存在(404)", text(R.id.empty_view_title));
        assertEquals(View.GONE, a.findViewById(R.id.rl_content).getVisibility());
        // favourite before the info loaded: the label flips, nothing is stored
        a.findViewById(R.id.tv_collection).performClick();
        assertEquals("已收藏", text(R.id.tv_collection));
        assertTrue(list(VideoInfoUtils.VIDEO_MOVIE_COLLECTION_DATA_LIST_KEY).isEmpty());
        // Retry asks again; with the server gone the network error shows
        server.stop();
        a.findViewById(R.id.empty_view_button).performClick();
        await(() -> a.findViewById(R.id.empty_view_button).getVisibility() == View.VISIBLE);
        assertFalse(text(R.id.empty_view_title).matches(".*404.*|"));
    }

    // J18: the stored episode and position are resumed on the stored route; Play pauses/resumes; full screen
    // tells how to replay; a double OK replays from the start; leaving stores the position
    @Test
    public void playResumesTheSavedPosition() {
        MMKVUtil.setValue("V2_VIDEO_CURRENT_POSITION_KEY_8", "{\"playIndex\":2,\"sparsePosition\":{\"2\":90000.0}}");
        MMKVUtil.setValue(VideoInfoUtils.VIDEO_HD_KEY, 2);
        openPlaying(pid("drama"), "8", "山河故人錄");
        assertTrue(url().endsWith("/media/8/8003/line2.wav"));
        assertNear(90000, player.getCurrentPositionWhenPlaying());
        assertEquals("山河故人錄 第3集", playerTitle());
        assertEquals("暫停", text(R.id.tv_play));

        a.findViewById(R.id.tv_play).performClick();
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PAUSE, player.getCurrentState());
        assertEquals("播放", text(R.id.tv_play));
        a.findViewById(R.id.tv_play).performClick();
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, player.getCurrentState());

        assertTrue(key(player, KeyEvent.KEYCODE_DPAD_CENTER));   // OK in the small window: full screen
        assertTrue(player.isIfCurrentIsFullscreen());
        TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast);
        assertEquals("已從 01:30 繼續播放，連按兩次確認鍵從頭播放", tip.getText().toString());

        nap(310);                                                // OK presses are timed by the wall clock
        assertTrue(key(player, KeyEvent.KEYCODE_DPAD_CENTER));   // OK in full screen: pause
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PAUSE, player.getCurrentState());
        assertTrue(key(player, KeyEvent.KEYCODE_DPAD_CENTER));   // again within 300 ms: from the start
        assertEquals(0L, VideoPlayPositionUtils.getVideoPlayPosition("8").getCurrentPositionForPlayIndex(2));
        await(() -> player.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING);
        assertTrue(player.getCurrentPositionWhenPlaying() < 1000);

        a.onBackPressed();                                      // full screen -> small window
        assertFalse(player.isIfCurrentIsFullscreen());
        assertFalse(a.isFinishing());
        play(20);
        controller.pause().stop().destroy();
        controller = null;
        assertNear(20000, VideoPlayPositionUtils.getVideoPlayPosition("8").getCurrentPositionForPlayIndex(2));
    }

    // J19: an episode pick stores the old position and plays the new one; completion plays the next;
    // the current episode and the last one's end change nothing
    @Test
    public void switchEpisodes() {
        openPlaying(pid("drama"), "11", "迷霧小鎮 第二季");
        assertTrue(url().endsWith("/11001/line3.wav"));
        play(20);
        a.findViewById(R.id.tv_selection).performClick();
        ViewGroup episodes = a.findViewById(R.id.child);
        int asked = answers(SOURCE);
        episodes.getChildAt(0).findViewById(R.id.child_item).performClick();
        idle();
        assertEquals(asked, answers(SOURCE));

        episodes.getChildAt(6).findViewById(R.id.child_item).performClick();
        awaitUrl("/11007/line3.wav");
        assertEquals("迷霧小鎮 第二季 第7集", playerTitle());
        assertNear(20000, VideoPlayPositionUtils.getVideoPlayPosition("11").getCurrentPositionForPlayIndex(0));

        play(StandardGSYVideoPlayer.STUB_DURATION / 1000);      // to the end: the next episode follows
        awaitUrl("/11008/line3.wav");
        assertEquals("迷霧小鎮 第二季 第8集", playerTitle());
        asked = answers(SOURCE);
        play(StandardGSYVideoPlayer.STUB_DURATION / 1000);      // the last one ends: nothing follows
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_AUTO_COMPLETE, player.getCurrentState());
        assertEquals(asked, answers(SOURCE));

        // the list set again replaces the menu's episode row
        VideoEpisodeBean first = new VideoEpisodeBean(), second = new VideoEpisodeBean();
        first.symbol = "1";
        second.symbol = "2";
        player.setVideoHdListData(1, 3, Arrays.asList(first, second), a);
        assertEquals(2, ((RecyclerView) player.findViewById(R.id.ry_video_selection)).getAdapter().getItemCount());
    }

    // J20: a route from the full-screen menu keeps the playing position over an older saved one, asks again
    // and tells so (the route is not stored); a play error offers the routes in VideoHDDialog, where the current
    // one does nothing
    @Test
    public void switchRoutes() {
        MMKVUtil.setValue("V2_VIDEO_CURRENT_POSITION_KEY_1", "{\"playIndex\":0,\"sparsePosition\":{\"0\":5000.0}}");
        openPlaying(pid("movie"), "1", "逆風行動");
        assertNear(5000, player.getCurrentPositionWhenPlaying());
        play(30);
        a.findViewById(R.id.tv_full_screen).performClick();
        View line1 = item(menuRow(R.id.ry_video_hd), 0);
        long at = player.getCurrentPositionWhenPlaying();
        line1.performClick();
        assertFalse(player.isVideoSetVisibility());
        assertEquals("正在切換到線路一，請稍候", ShadowToast.getTextOfLatestToast());
        awaitUrl("/1001/line1.wav");
        assertNear(at, player.getCurrentPositionWhenPlaying());
        assertEquals("已切換到線路一", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, MMKVUtil.getValue(VideoInfoUtils.VIDEO_HD_KEY, -1));

        player.setUp("broken://stream", false, "");
        player.startPlayLogic();
        idle();
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_ERROR, player.getCurrentState());
        VideoHDDialog dialog = a.mVideoHDDialog;
        assertTrue(dialog.isShowing());
        View routes = dialog.findViewById(R.id.ry_video_hd);
        int asked = answers(SOURCE);
        item(routes, 0).performClick();                          // the current route
        assertTrue(dialog.isShowing());
        assertEquals(asked, answers(SOURCE));
        item(routes, 3).performClick();
        assertFalse(dialog.isShowing());
        awaitUrl("/1001/line4.wav");

        a.startPlayLogic("", true);                              // no address: a toast, the player stays
        assertEquals("暫無播放地址", ShadowToast.getTextOfLatestToast());
        assertTrue(url().endsWith("/1001/line4.wav"));
    }

    // J21: in full screen LEFT/RIGHT move the bar by the stored step, committed 1 s after the last press;
    // UP/DOWN are swallowed; with the menu open the keys are not the player's
    @Test
    public void seekWithTheStoredStep() {
        MMKVUtil.setValue("VIDEO_FAST_FORWARD_TIME_KEY", 10000);
        openPlaying(pid("movie"), "1", "逆風行動");
        play(60);
        a.findViewById(R.id.tv_full_screen).performClick();
        int start = player.mProgressBar.getProgress();
        assertNear(60000, start);
        assertTrue(key(player, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(key(player, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(key(player, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(key(player, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(start + 20000, player.mProgressBar.getProgress());
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertEquals(CommonUtil.stringForTime(start + 20000) + " / 10:00", ((TextView) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        assertNear(start, player.getCurrentPositionWhenPlaying());
        rxUntil(() -> player.getCurrentPositionWhenPlaying() >= start + 20000);
        assertNear(start + 20000, player.getCurrentPositionWhenPlaying());
        assertFalse(preview.isShowing());

        assertTrue(key(player, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(key(player, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(start + 20000, player.mProgressBar.getProgress());
        menuRow(R.id.ry_video_hd);
        int before = player.mProgressBar.getProgress();
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(before, player.mProgressBar.getProgress());

        // after the end each committed press shows the loading view again; one net-speed poll runs at a time
        a.onBackPressed();
        play(StandardGSYVideoPlayer.STUB_DURATION / 1000);
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_AUTO_COMPLETE, player.getCurrentState());
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        rxUntil(() -> ReflectionHelpers.getField(player, "mNetSpeedDisposable") != null);
        Disposable poll = ReflectionHelpers.getField(player, "mNetSpeedDisposable");
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        rxUntil(() -> ReflectionHelpers.getField(player, "mNetSpeedDisposable") != poll);
        assertTrue(poll.isDisposed());
    }

    // J22: the full-screen menu sets speed, screen ratio and seek step, each pick closes it; UP/DOWN move
    // between its rows
    @Test
    public void menuSpeedRatioAndStep() {
        openPlaying(pid("movie"), "1", "逆風行動");
        a.findViewById(R.id.tv_full_screen).performClick();
        View hd = menuRow(R.id.ry_video_hd);
        item(hd, 2);
        assertEquals(R.id.video_hd_item_id, focused());
        assertTrue(key(a, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(R.id.video_speed_item_id, focused());
        assertTrue(key(a, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(key(a, KeyEvent.KEYCODE_DPAD_UP));                 // no episode row: routes wrap to the step row
        assertEquals(R.id.video_fast_forward_item_id, focused());

        item(player.findViewById(R.id.ry_video_speed), 5).performClick();   // 2.0x
        assertFalse(player.isVideoSetVisibility());
        long from = player.getCurrentPositionWhenPlaying();
        play(10);
        assertNear(from + 20000, player.getCurrentPositionWhenPlaying());

        item(menuRow(R.id.ry_video_screen), 5).performClick();             // 4:3
        assertFalse(player.isVideoSetVisibility());
        assertEquals(2, GSYVideoType.getShowType());

        item(menuRow(R.id.ry_video_fast_forward), 1).performClick();       // 5 s
        assertFalse(player.isVideoSetVisibility());
        assertEquals(5000, MMKVUtil.getValue("VIDEO_FAST_FORWARD_TIME_KEY", 0));
        int at = player.mProgressBar.getProgress();
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(at + 5000, player.mProgressBar.getProgress());

        menuRow(R.id.ry_video_hd);
        a.onBackPressed();                                       // Back closes the menu first, then full screen
        assertFalse(player.isVideoSetVisibility());
        assertTrue(player.isIfCurrentIsFullscreen());
    }

    // J23: the favourite toggles in the list of the video's category, with the drama labels for dramas
    @Test
    public void favouriteToggle() {
        openPlaying(pid("drama"), "8", "山河故人錄");
        assertEquals("追劇", text(R.id.tv_collection));
        a.findViewById(R.id.tv_collection).performClick();
        assertEquals("已追劇", text(R.id.tv_collection));
        List<VideoCollectionBean> tvs = list(VideoInfoUtils.VIDEO_TVS_COLLECTION_DATA_LIST_KEY);
        assertEquals(1, tvs.size());
        VideoCollectionBean b = tvs.get(0);
        assertEquals(pid("drama") + " 8 山河故人錄 http://127.0.0.1:17080/img/poster_8.png", b.filterPid + " " + b.videoId + " " + b.videoName + " " + b.imgPath);
        a.findViewById(R.id.tv_collection).performClick();
        assertEquals("追劇", text(R.id.tv_collection));
        assertTrue(list(VideoInfoUtils.VIDEO_TVS_COLLECTION_DATA_LIST_KEY).isEmpty());
        controller.pause().stop().destroy();

        openPlaying(pid("night"), "27", "深夜食記");
        a.findViewById(R.id.tv_collection).performClick();
        assertEquals("已收藏", text(R.id.tv_collection));
        assertEquals("27", list(VideoInfoUtils.VIDEO_VIP_COLLECTION_DATA_LIST_KEY).get(0).videoId);
        controller.pause().stop().destroy();

        // a stored favourite shows on opening; other categories share the movie list
        VideoInfoUtils.setVideoCollection(VideoInfoUtils.VIDEO_MOVIE_COLLECTION_DATA_LIST_KEY, new VideoCollectionBean(pid("sports"), "19", "綠茵傳奇", ""));
        openPlaying(pid("sports"), "19", "綠茵傳奇");
        assertEquals("已收藏", text(R.id.tv_collection));
        a.findViewById(R.id.tv_collection).performClick();
        assertTrue(list(VideoInfoUtils.VIDEO_MOVIE_COLLECTION_DATA_LIST_KEY).isEmpty());
    }

    // J24: history after the stored delay, an existing entry moves to the end, night is never recorded,
    // leaving first cancels
    @Test
    public void historyRecord() {
        MMKVUtil.setValue(VideoInfoUtils.VIDEO_RECORD_TIME_KEY, 15);
        String key = VideoInfoUtils.VIDEO_HISTORY_DATA_LIST_KEY;
        VideoInfoUtils.setVideoCollection(key, new VideoCollectionBean(pid("movie"), "1", "逆風行動", ""));
        VideoInfoUtils.setVideoCollection(key, new VideoCollectionBean(pid("movie"), "2", "笑傲星期天", ""));
        openPlaying(pid("movie"), "1", "逆風行動");
        rxClock.advanceTimeBy(14, TimeUnit.SECONDS);
        idle();
        assertEquals("1", list(key).get(0).videoId);
        rxUntil(() -> list(key).get(1).videoId.equals("1"));
        assertEquals(2, list(key).size());
        controller.pause().stop().destroy();

        openPlaying(pid("night"), "27", "深夜食記");
        rxClock.advanceTimeBy(30, TimeUnit.SECONDS);
        idle();
        controller.pause().stop().destroy();
        openPlaying(pid("drama"), "9", "都市獵人日記");
        controller.pause().stop().destroy();
        controller = null;
        rxClock.advanceTimeBy(30, TimeUnit.SECONDS);
        assertEquals(2, list(key).size());
    }

    // The device check: the server's deviceType 0 makes the screen stop playback 40 to 120 s in; Play then
    // asks the server but starts nothing
    @Test
    public void unregisteredDeviceStopsPlayback() {
        assertEquals(1, AppContext.isNotMineMac());
        openPlaying(pid("movie"), "1", "逆風行動");
        rxClock.advanceTimeBy(39, TimeUnit.SECONDS);
        idle();
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, player.getCurrentState());
        rxUntil(() -> player.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_NORMAL);
        assertTrue(rxClock.now(TimeUnit.SECONDS) <= 121);
        assertTrue(url().endsWith(".mp4"));
        int asked = answers(SOURCE);
        a.findViewById(R.id.tv_play).performClick();
        await(() -> answers(SOURCE) == asked + 1);
        idle();
        assertTrue(url().endsWith(".mp4"));
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_NORMAL, player.getCurrentState());
    }
}
