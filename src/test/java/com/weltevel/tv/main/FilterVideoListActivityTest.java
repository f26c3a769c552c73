package com.weltevel.tv.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.open.androidtvwidget.view.FrameMainLayout;
import com.open.androidtvwidget.view.ShowTvSelectView;
import com.weltevel.tv.R;
import com.weltevel.tv.api.FilterListApiUtils;
import com.weltevel.tv.api.VideoListApiUtils;
import com.weltevel.tv.view.ImgLightLayout2;
import com.weltevel.tv.view.LightImageView;
import com.weltevel.tv.view.VideoFilterLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A category's list, opened as a Home tile opens it: the server's page under "<label>  共N部", the left
 * column and the filter panel changing the request, OK opening the detail screen; the night category's
 * tag and mosaic rows; error, empty and paging paths; the focus widgets of the view packages.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterVideoListActivityTest extends BrowseScreenBase {

    /** filterPid is the category's id, put as a Long object (Home's openCategoryVideoListActivity). */
    private FilterVideoListActivity open(String symbol) throws InterruptedException {
        Intent intent = new Intent(app, FilterVideoListActivity.class);
        intent.putExtra("filterPid", FilterListApiUtils.CATEGORY_ID_LIST.get(symbol));
        return loaded(FilterVideoListActivity.class, intent);
    }

    private static GridView grid(FilterVideoListActivity a) {
        return a.findViewById(R.id.ry_video);
    }

    /** Clicks an entry of the left column or of a filter panel row, and waits for the list it asks for. */
    private static void choose(FilterVideoListActivity a, RecyclerView row, int position) throws InterruptedException {
        clickRow(row, position);
        waitFor(() -> !loading(a));
    }

    @Test
    public void movieTileShowsTheServersPageAndOkOpensTheDetail() throws Exception {
        FilterVideoListActivity a = open("movie");
        assertEquals("電影", text(a, R.id.tv_data_type));
        assertEquals("全部  共7部", text(a, R.id.tv_type_name));
        assertEquals(Arrays.asList("Headwind", "Sunday Laughs", "After the Rain", "Star Scavengers", "Midnight Train",
                "Tokyo Café", "Fireline"), opened(a, grid(a)));

        grid(a).performItemClick(null, 4, 4);
        Intent detail = detail(a);
        assertEquals(1L, detail.getLongExtra("filterPid", -1));
        assertEquals("5", detail.getStringExtra("videoId"));
        assertEquals("http://127.0.0.1:17080/img/poster_5.png", detail.getStringExtra("videoImgPath"));
    }

    @Test
    public void leftColumnAndFilterPanelChangeTheRequest() throws Exception {
        FilterVideoListActivity a = open("movie");
        RecyclerView column = a.findViewById(R.id.ry_all_type);
        // All, Hot, HD, New, Updated, then the server's sub-categories of movies
        assertEquals(9, column.getAdapter().getItemCount());
        choose(a, column, 5);
        assertEquals("Action  共3部", text(a, R.id.tv_type_name));
        assertEquals(Arrays.asList("Headwind", "Midnight Train", "Fireline"), opened(a, grid(a)));
        choose(a, column, 1);
        assertEquals(Arrays.asList("Star Scavengers", "Headwind", "Sunday Laughs", "After the Rain", "Midnight Train",
                "Tokyo Café", "Fireline"), opened(a, grid(a)));
        choose(a, column, 2);
        assertEquals("高清  共5部", text(a, R.id.tv_type_name));

        // the filter panel: type, area and year; the mosaic row is the night category's only
        a.findViewById(R.id.tv_choose).performClick();
        VideoFilterLayout panel = a.findViewById(R.id.video_filter);
        assertTrue(visible(panel));
        assertFalse(visible(panel.ry_filter_mosaic));
        assertEquals(5, panel.ry_filter_type.getAdapter().getItemCount());
        choose(a, panel.ry_filter_area, 4);
        assertEquals(Arrays.asList("Midnight Train", "Tokyo Café"), opened(a, grid(a)));
        choose(a, panel.ry_filter_type, 3);
        assertEquals(Arrays.asList("Tokyo Café"), opened(a, grid(a)));
        choose(a, panel.ry_filter_date, 7);
        assertEquals("Romance - Japan - 2018  共1部", text(a, R.id.tv_type_name));
        choose(a, panel.ry_filter_date, 6);
        assertEquals(0, grid(a).getCount());

        // the left column clears the panel: a year picked after it is the only filter
        choose(a, column, 0);
        a.findViewById(R.id.tv_choose).performClick();
        choose(a, panel.ry_filter_date, 7);
        assertEquals("2018  共1部", text(a, R.id.tv_type_name));
    }

    @Test
    public void nightCategoryFiltersByTagAndMosaic() throws Exception {
        FilterVideoListActivity a = open("night");
        assertEquals("午夜場", text(a, R.id.tv_data_type));
        assertEquals(2, grid(a).getCount());
        a.findViewById(R.id.tv_choose).performClick();
        VideoFilterLayout panel = a.findViewById(R.id.video_filter);
        assertTrue(visible(panel.ry_filter_mosaic));

        // the VIP tags take the type row
        choose(a, panel.ry_filter_type, 2);
        assertEquals(Arrays.asList("Midnight Call"), opened(a, grid(a)));
        choose(a, panel.ry_filter_mosaic, 2);
        assertEquals(0, grid(a).getCount());
        choose(a, panel.ry_filter_mosaic, 1);
        assertEquals(Arrays.asList("Midnight Call"), opened(a, grid(a)));

        // an entry of the left column drops the panel's tag and mosaic
        choose(a, a.findViewById(R.id.ry_all_type), 0);
        assertEquals(2, grid(a).getCount());
    }

    /** The focus widgets, built as code or an inflater builds them, drawn and selected. */
    @Test
    public void focusWidgetsShowTheirEffects() {
        ShowTvSelectView frame = new ShowTvSelectView(app);     // built in code: the default shadow and border
        frame.setSelected(true);

        // two reflecting layouts each reflect their own content
        AttributeSet reflecting = Robolectric.buildAttributeSet().addAttribute(R.attr.reflectionEnable, "true").build();
        List<View> reflected = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            FrameMainLayout layout = new FrameMainLayout(app, reflecting) {
                @Override
                public void drawReflection(Canvas canvas) {
                    reflected.add(this);
                    super.drawReflection(canvas);
                }
            };
            layout.layout(0, 0, 100, 300);
            layout.draw(new Canvas(Bitmap.createBitmap(100, 600, Bitmap.Config.ARGB_8888)));
        }
        assertEquals(2, reflected.size());

        // a selected light image sweeps its band from -1 to 1 (the animations here run at once)
        LightImageView image = new LightImageView(app);
        image.setSelected(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, (float) ReflectionHelpers.getField(image, "mShimmerTranslate"), 0f);

        // an inflated light layout gives its light child the layout's height
        ImgLightLayout2 card = new ImgLightLayout2(app);
        View light = new View(app);
        light.setId(R.id.iv_light);
        card.addView(light, 60, 10);
        ReflectionHelpers.callInstanceMethod(card, "onFinishInflate");  // as the inflater does after the children
        card.measure(View.MeasureSpec.makeMeasureSpec(355, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        card.layout(0, 0, 355, 200);
        assertEquals(200, light.getHeight());
    }

    @Test
    public void errorsEmptyAndPaging() throws Exception {
        // the first page failing: the error view, whose retry loads it
        server.stop();
        FilterVideoListActivity a = open("drama");
        View retry = a.findViewById(R.id.empty_view_button);
        assertTrue(visible(retry));
        assertEquals(0, grid(a).getCount());
        server.start();
        retry.performClick();
        waitFor(() -> !loading(a));
        assertEquals(6, grid(a).getCount());

        // the end of the grid asks for page 2 (nothing more: the list stays); a second load meanwhile is refused
        select(grid(a), 5);
        select(grid(a), 5);
        assertEquals(a.getString(R.string.video_load_no_ops_tip), ShadowToast.getTextOfLatestToast());
        waitFor(() -> !loading(a));
        assertEquals(6, grid(a).getCount());

        // a later page failing: a toast, the list stays (answers are cached per query until Home closes)
        VideoListApiUtils.TEMP_VIDEO_LIST_DATA.clear();
        server.stop();
        ShadowToast.reset();
        select(grid(a), 5);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(6, grid(a).getCount());
        assertFalse(loading(a));

        // an empty first page: the empty view with retry
        server.start();
        a.findViewById(R.id.tv_choose).performClick();
        choose(a, ((VideoFilterLayout) a.findViewById(R.id.video_filter)).ry_filter_date, 9);
        assertEquals(0, grid(a).getCount());
        assertTrue(visible(retry));
    }
}
