package com.weltevel.tv.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.weltevel.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The rank list (nothing in the app opens it; started by its intent): the server's HD movies by score,
 * OK opening the detail screen, paging at the end of the grid, and its error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListRankActivityTest extends BrowseScreenBase {

    private VideoListRankActivity open() throws InterruptedException {
        return loaded(VideoListRankActivity.class, new Intent(app, VideoListRankActivity.class));
    }

    @Test
    public void rankListShowsTheServersRanking() throws Exception {
        VideoListRankActivity a = open();
        GridView grid = a.findViewById(R.id.ry_list);
        assertEquals(Arrays.asList("Star Scavengers", "Headwind", "After the Rain", "Sunday Laughs", "Tokyo Café"),
                opened(a, grid));

        grid.performItemClick(null, 1, 1);
        Intent detail = detail(a);
        assertEquals(1L, detail.getLongExtra("filterPid", -1));
        assertEquals("1", detail.getStringExtra("videoId"));
    }

    @Test
    public void firstPageErrorAndPaging() throws Exception {
        // the first page failing: the error view, whose retry loads it
        server.stop();
        VideoListRankActivity a = open();
        GridView grid = a.findViewById(R.id.ry_list);
        View retry = a.findViewById(R.id.empty_view_button);
        assertTrue(visible(retry));
        assertEquals(0, grid.getAdapter().getCount());
        server.start();
        retry.performClick();
        waitFor(() -> !loading(a));
        assertEquals(5, grid.getAdapter().getCount());

        // the end of the grid asks for page 2: nothing more there, the list stays
        select(grid, 4);
        waitFor(() -> !loading(a));
        assertEquals(5, grid.getAdapter().getCount());

        // a later page failing: a toast, the list stays and the loading view goes
        server.stop();
        ShadowToast.reset();
        select(grid, 4);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(5, grid.getAdapter().getCount());
        assertFalse(loading(a));
    }
}
