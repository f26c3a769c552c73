package com.weltevel.tv.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mmkv.MMKV;
import com.weltevel.baselib.view.QMUICommEmptyView;
import com.weltevel.stubs.server.BackendServer;
import com.weltevel.tv.R;
import com.weltevel.tv.api.FilterListApiUtils;
import com.weltevel.tv.api.VideoListApiUtils;
import com.weltevel.tv.stubs.ShadowMMKV;
import com.weltevel.tv.videodetail.VideoInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the browsing screens' tests: the replacement server, MMKV and the category lists Home loads
 * before these screens open; starting a screen, waiting for its loads, reading what it shows or opens.
 */
public abstract class BrowseScreenBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected BackendServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServerAndLoadCategories() throws Throwable {
        MMKV.initialize(app);
        server = new BackendServer(17080, new File("stubs/server/data"));
        server.start();
        FilterListApiUtils.TEMP_CATEGORY_LIST_DATA = "";
        VideoListApiUtils.TEMP_VIDEO_LIST_DATA.clear();
        FilterListApiUtils.getCategoryList();
        FilterListApiUtils.getFilterList();
    }

    @After
    public void stopAll() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        server.stop();
        ShadowMMKV.reset();
    }

    protected <T extends Activity> T start(Class<T> clazz, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(clazz, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Pauses a started screen and brings it back to the front, as leaving it for another one and returning does. */
    protected void comeBack(Activity activity) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == activity) c.pause().resume();
        }
    }

    /** Starts a list screen and waits for its first load to end. */
    protected <T extends Activity> T loaded(Class<T> clazz, Intent intent) throws InterruptedException {
        T activity = start(clazz, intent);
        waitFor(() -> !loading(activity));
        return activity;
    }

    protected static boolean loading(Activity activity) {
        return ((QMUICommEmptyView) activity.findViewById(R.id.qmui_load_view)).isLoading();
    }

    /** The detail screen's intent the screen started last. */
    protected static Intent detail(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoInfoActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the main looper while the Rx worker threads finish, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the item at a position of a leanback row, as OK on it does. */
    protected static void clickRow(RecyclerView row, int position) {
        row.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        row.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** OK on each grid item in turn: the names of the videos the detail screen is opened for. */
    protected static List<String> opened(Activity activity, AdapterView<?> grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            grid.performItemClick(null, i, i);
            names.add(detail(activity).getStringExtra("videoName"));
        }
        return names;
    }

    /** The grid's item selection, as the D-pad moving onto it does (the list screens page from there). */
    protected static void select(AdapterView<?> grid, int position) {
        grid.getOnItemSelectedListener().onItemSelected(grid, null, position, position);
    }

    protected static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
