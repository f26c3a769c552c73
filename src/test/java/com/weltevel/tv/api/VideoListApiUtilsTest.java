/*
 * Before each test this starts the local server on port 17080 over the data directory and empties
 * the static category string and video cache. It then loads the category and filter lists, so
 * every test reads freshly filled static maps. The tests request pages by category id, filter id
 * and strings and page number, or by keyword. They compare totals and title order with the
 * server's data.
 */
package com.weltevel.tv.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.tencent.mmkv.MMKV;
import com.weltevel.stubs.server.BackendServer;
import com.weltevel.tv.api.bean.FilterBean;
import com.weltevel.tv.api.bean.VideoBean;
import com.weltevel.tv.api.bean.VideoListBean;
import com.weltevel.tv.main.bean.KeyboardBean;
import com.weltevel.tv.utils.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Category/filter lists and video lists from the replacement backend, fetched by the app's own API
 * classes: the server's matching page for a filter set and for a search keyword.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListApiUtilsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Throwable {
        MMKV.initialize(RuntimeEnvironment.getApplication());
        server = new BackendServer(17080, new File("stubs/server/data"));
        server.start();
        // These are static and outlive a test, so without this reset one test's cached data could
        // carry into the next.
        FilterListApiUtils.TEMP_CATEGORY_LIST_DATA = "";
        VideoListApiUtils.TEMP_VIDEO_LIST_DATA.clear();
        FilterListApiUtils.getCategoryList();
        FilterListApiUtils.getFilterList();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void filteredVideoList() throws Throwable {
        // The symbol doubles as the assertion message, so a missing category names itself.
        for (String symbol : Arrays.asList("movie", "drama", "variety", "animation", "sports", "documentary", "microfilm", "children", "night")) {
            assertTrue(symbol, FilterListApiUtils.CATEGORY_ID_LIST.get(symbol) != null);
        }
        long movie = FilterListApiUtils.CATEGORY_ID_LIST.get("movie");
        long drama = FilterListApiUtils.CATEGORY_ID_LIST.get("drama");
        // Fills TYPE_FILTER_LIST and AREA_FILTER_LIST for movies. The action type and the Japan
        // area are then picked from them by symbol and by English name.
        FilterListApiUtils.initFilterList(movie);
        FilterBean action = Stream.of(FilterListApiUtils.TYPE_FILTER_LIST).filter(b -> "action".equals(b.symbol)).findFirst().get();
        FilterBean japan = Stream.of(FilterListApiUtils.AREA_FILTER_LIST).filter(b -> "Japan".equals(b.en)).findFirst().get();

        assertEquals(Arrays.asList("逆風行動", "午夜列車", "火線救援"), titles(VideoListApiUtils.getVideoList(movie, action.id, "", "", "", "", 0, 1)));
        // Adding the area's sim value to the action filter narrows three titles to one.
        assertEquals(Arrays.asList("午夜列車"), titles(VideoListApiUtils.getVideoList(movie, action.id, japan.sim, "", "", "", 0, 1)));
        VideoListBean hd = VideoListApiUtils.getVideoList(movie, -1, "", "", "", "", 1, 1);
        assertEquals(5, hd.video_total);
        assertEquals(Arrays.asList("迷霧小鎮 第二季"), titles(VideoListApiUtils.getVideoList(drama, -1, "韓國", "2024", "懸疑", "", 0, 1)));

        // all categories, 20 a page
        VideoListBean page2 = VideoListApiUtils.getVideoList(-1, -1, "", "", "", "", 0, 2);
        // 28 matches at 20 a page leave 8 on page 2.
        assertEquals(28, page2.video_total);
        assertEquals(8, page2.video_list.size());
        // Poster paths arrive as full URLs under the local server's image path.
        assertTrue(page2.video_list.get(0).pic.startsWith("http://127.0.0.1:17080/img/"));
    }

    @Test
    public void searchByKeyword() throws Throwable {
        long all = FilterListApiUtils.CATEGORY_ID_LIST.get("ALL");
        ArrayList<KeyboardBean> zhuyin = new ArrayList<>(StringUtils.getPNKeyboardList());

        // Zhuyin initials typed on the keyboard become pinyin initials
        VideoListBean initials = VideoListApiUtils.getVideoList(1, all, "ㄇㄨㄒㄓ", zhuyin);
        // Both seasons match the same initials, in the order the server returns them.
        assertEquals(2, initials.video_total);
        assertEquals(Arrays.asList("迷霧小鎮", "迷霧小鎮 第二季"), titles(initials));

        // a title word, as voice input gives it
        assertEquals(Arrays.asList("笑傲星期天", "星期五的晚餐"), titles(VideoListApiUtils.getVideoList(1, all, "星期", zhuyin)));

        // within one category
        long movie = FilterListApiUtils.CATEGORY_ID_LIST.get("movie");
        assertEquals(Arrays.asList("午夜列車"), titles(VideoListApiUtils.getVideoList(1, movie, "WYLC", zhuyin)));
        // Limited to movies, this keyword finds nothing, so the category id restricts the keyword
        // search.
        assertEquals(0, VideoListApiUtils.getVideoList(1, movie, "mwxz", zhuyin).video_total);
    }

    /**
     * Keeps the server's order, so every titles comparison also checks ordering.
     */
    private static List<String> titles(VideoListBean bean) {
        return Stream.of(bean.video_list).map((VideoBean v) -> v.title).collect(Collectors.toList());
    }
}
