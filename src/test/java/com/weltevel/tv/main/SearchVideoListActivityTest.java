/*
 * Drives the search screen under Robolectric against the base class's local backend server, whose
 * data decides every count and title asserted here. Each action that should start a search goes
 * through searched, which records the activity's current video-list subscription, runs the action
 * and waits until a different subscription exists and loading has ended. Screens are reached as a
 * user reaches them: from the movie filter list's search button, or from Home's voice key. Voice
 * tests put the recognizer's words in a system property, and the After hook removes them and shuts
 * the recognizer helper down.
 */
package com.weltevel.tv.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.cloud.SpeechRecognizer;
import com.weltevel.tv.R;
import com.weltevel.tv.api.FilterListApiUtils;
import com.weltevel.tv.api.LoginApiUtils;
import com.weltevel.tv.api.VideoListApiUtils;
import com.weltevel.tv.iflytek.IflytekUtils;
import com.weltevel.tv.utils.MMKVUtil;

import io.reactivex.disposables.Disposable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Search: the on-screen keyboards (Latin, and Zhuyin sent as Latin initials), clear and backspace and
 * the type tabs make the keyword the server answers; empty and error views; paging. Voice: the remote's
 * voice key on Home and the mic on the search screen, with the iFlytek stand-in's words.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchVideoListActivityTest extends BrowseScreenBase {

    @After
    public void stopVoice() {
        // System properties last for the whole JVM, so words set by a voice test would otherwise
        // reach whichever test runs next.
        System.clearProperty(SpeechRecognizer.STUB_WORDS_PROPERTY);
        IflytekUtils.instance(app).onIflytekDestroy();
    }

    /** Does what starts a new search (an input change starts it 200 ms later) and waits for its answer. */
    private static void searched(SearchVideoListActivity a, Runnable action) throws InterruptedException {
        // Captured before the action so the wait can tell a new search from the one already
        // finished; waiting on loading alone could pass before the delayed request has even begun.
        // An action that starts no search never changes the subscription, so the wait cannot
        // succeed.
        Disposable before = a.getMVideoListDisposable();
        action.run();
        waitFor(() -> a.getMVideoListDisposable() != before && !loading(a));
    }

    private static GridView grid(SearchVideoListActivity a) {
        return a.findViewById(R.id.ry_video);
    }

    /**
     * Keys are adapter positions in the keyboard RecyclerView, not characters: on the Latin
     * keyboard positions 22 and 24 give "WY". All clicks run inside one searched call, so the
     * whole word is waited on once instead of once per key.
     */
    private static void type(SearchVideoListActivity a, int... keys) throws InterruptedException {
        searched(a, () -> {
            for (int key : keys) {
                clickRow(a.findViewById(R.id.ry_keyboard), key);
            }
        });
    }

    /**
     * Uses the intent the filter list's search button actually requested, so the search screen
     * gets the same extras the app passes it.
     */
    private SearchVideoListActivity openFromMovieList() throws InterruptedException {
        Intent intent = new Intent(app, FilterVideoListActivity.class);
        intent.putExtra("filterPid", FilterListApiUtils.CATEGORY_ID_LIST.get("movie"));
        FilterVideoListActivity list = start(FilterVideoListActivity.class, intent);
        list.findViewById(R.id.tv_search).performClick();
        return loaded(SearchVideoListActivity.class, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void typedKeywordFromTheListsSearchButton() throws Exception {
        SearchVideoListActivity a = openFromMovieList();
        // the list's category, no keyword yet
        assertEquals(7, grid(a).getCount());

        // The one match shows the keyword is applied within the movie category the screen was
        // opened with, where an empty keyword gave 7 results.
        type(a, 22, 24);
        assertEquals("WY", text(a, R.id.et_input));
        assertEquals(Arrays.asList("Midnight Train"), opened(a, grid(a)));

        // Position 0 is Midnight Train; the detail intent carries the movie category id 1 and that
        // video's id "5".
        grid(a).performItemClick(null, 0, 0);
        Intent detail = detail(a);
        assertEquals(1L, detail.getLongExtra("filterPid", -1));
        assertEquals("5", detail.getStringExtra("videoId"));
    }

    @Test
    public void keyboardsTabsAndPaging() throws Exception {
        SearchVideoListActivity a = openFromMovieList();
        type(a, 22, 24);

        // the All tab searches every category with the same keyword
        RecyclerView tabs = a.findViewById(R.id.ry_filter_type);
        // Eight tabs, position 0 being All; searching all categories adds Midnight Call to the
        // earlier single match.
        assertEquals(8, tabs.getAdapter().getItemCount());
        searched(a, () -> clickRow(tabs, 0));
        assertEquals(Arrays.asList("Midnight Train", "Midnight Call"), opened(a, grid(a)));

        // backspace, then clear: no keyword, the first page of everything, then the next one at its end
        searched(a, () -> a.findViewById(R.id.tv_delect).performClick());
        assertEquals("W", text(a, R.id.et_input));
        assertEquals(8, grid(a).getCount());
        searched(a, () -> a.findViewById(R.id.tv_clear).performClick());
        // With no keyword the grid holds one page of 20; selecting position 19, the last item,
        // makes the screen fetch the next page, and 28 means that page held 8.
        assertEquals(20, grid(a).getCount());
        select(grid(a), 19);
        waitFor(() -> grid(a).getCount() == 28);

        // the Zhuyin keyboard: the input is cleared, its symbols go out as Latin initials
        searched(a, () -> a.findViewById(R.id.ll_spell).performClick());
        RecyclerView keyboard = a.findViewById(R.id.ry_keyboard);
        // The Zhuyin layout has 48 keys, so the same positions now stand for different keys than
        // on the Latin one.
        assertEquals(48, keyboard.getAdapter().getItemCount());
        type(a, 2, 22, 13, 14);
        assertEquals("ㄇㄨㄒㄓ", text(a, R.id.et_input));
        assertEquals(Arrays.asList("Foggy Town", "Foggy Town S2"), opened(a, grid(a)));
    }

    @Test
    public void emptyAndErrorOfferRetry() throws Exception {
        SearchVideoListActivity a = openFromMovieList();
        View retry = a.findViewById(R.id.empty_view_button);

        // Position 25 pressed twice gives a keyword nothing matches: an empty adapter, the grid
        // hidden and the no-data title with its retry button.
        type(a, 25, 25);
        assertEquals(0, grid(a).getAdapter().getCount());
        assertFalse(visible(grid(a)));
        assertEquals(a.getString(R.string.no_data_tip), text(a, R.id.empty_view_title));
        assertTrue(visible(retry));

        server.stop();
        // The static result map is emptied too, so a result held there from an earlier search
        // cannot answer this one instead of the stopped server.
        VideoListApiUtils.TEMP_VIDEO_LIST_DATA.clear();
        searched(a, () -> a.findViewById(R.id.tv_delect).performClick());
        // The error title is the exception's text, which starts with its class name.
        assertTrue(text(a, R.id.empty_view_title).startsWith("com.weltevel.baselib.api.AppException"));
        assertTrue(visible(retry));
        server.start();
        // Retry repeats the one-character keyword left by backspace, which matches Star
        // Scavengers.
        searched(a, retry::performClick);
        assertEquals(Arrays.asList("Star Scavengers"), opened(a, grid(a)));

        // a new search failing while those results are held: the error view again
        server.stop();
        VideoListApiUtils.TEMP_VIDEO_LIST_DATA.clear();
        // This backspace empties the input, so the failing search is the one without a keyword.
        searched(a, () -> a.findViewById(R.id.tv_delect).performClick());
        assertTrue(visible(retry));
    }

    @Test
    public void voiceKeyOnHomeOpensTheSearchWithTheWords() throws Throwable {
        // Fetches the login info before Home starts, as the start sequence would.
        LoginApiUtils.getLoginInfoBean();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Two words separated by a space; the search text asserted below is both joined with no
        // space.
        System.setProperty(SpeechRecognizer.STUB_WORDS_PROPERTY, "星 期");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));

        // Only a key-down event is sent; that alone sets off recognition and the search screen
        // launch.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F11));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchVideoListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("星期", intent.getStringExtra("searchContent"));
        // -1 is the ALL category's id, so a voice search from Home covers every category.
        assertEquals(-1L, intent.getLongExtra("filterPid", 0));

        // Robolectric only records the started activity, so it is started here from that intent.
        SearchVideoListActivity a = start(SearchVideoListActivity.class, intent);
        waitFor(() -> !loading(a) && grid(a).getCount() == 2);
        assertEquals("星期", text(a, R.id.et_input));
        assertEquals(Arrays.asList("Sunday Laughs", "Friday Dinner"), opened(a, grid(a)));
    }

    @Test
    public void micReplacesTheInputAndIsOffWhenVoiceIsDisabled() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        System.setProperty(SpeechRecognizer.STUB_WORDS_PROPERTY, "迷霧");
        SearchVideoListActivity a = openFromMovieList();
        // The All tab first, so the mic's result is searched across categories; position 0 then
        // puts a character in the input for the mic to replace.
        searched(a, () -> clickRow(a.findViewById(R.id.ry_filter_type), 0));
        type(a, 0);

        searched(a, () -> a.findViewById(R.id.iv_iflytek_recognize).performClick());
        assertEquals("迷霧", text(a, R.id.et_input));
        assertEquals(Arrays.asList("Foggy Town", "Foggy Town S2"), opened(a, grid(a)));

        // the server turned voice off (app_iflytek): no mic, and the voice key only tells so
        MMKVUtil.setValue(LoginApiUtils.IFLYTEK_KEY, 0);
        SearchVideoListActivity off = openFromMovieList();
        assertFalse(visible(off.findViewById(R.id.iv_iflytek_recognize)));
        off.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F11));
        assertEquals("暂不支持语音功能！", ShadowToast.getTextOfLatestToast());
        // The input stays empty: the voice key fills in nothing, though the recognizer property is
        // still set.
        assertEquals("", text(off, R.id.et_input));
    }
}
