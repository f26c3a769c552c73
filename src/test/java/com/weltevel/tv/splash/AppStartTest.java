/*
 * Runs the app's real start under Robolectric against a local backend server on port 17080, which
 * serves the stub data files and can take overrides for its login info answer. Activities are
 * built through start so tearDown can close every controller, and the static API url lists are
 * copied when the test instance is built and restored afterwards, since tests point entries at a
 * dead port. Background work is awaited with waitFor, which sleeps and runs the main looper until
 * a condition holds. Expected categories and notices are read from catalogue.json, so the
 * assertions follow the server's data.
 */
package com.weltevel.tv.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltevel.baselib.view.MarqueeView;
import com.weltevel.stubs.server.BackendServer;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.api.FilterListApiUtils;
import com.weltevel.tv.api.LoginApiUtils;
import com.weltevel.tv.collection.VideoCollectionActivity;
import com.weltevel.tv.collection.VideoListCollectionActivity;
import com.weltevel.tv.dialog.AppRegisterDialog;
import com.weltevel.tv.dialog.InputPassWordDialog;
import com.weltevel.tv.main.FilterVideoListActivity;
import com.weltevel.tv.main.MainActivity;
import com.weltevel.tv.main.utils.PermsUtils;
import com.weltevel.tv.set.SettingActivity;
import com.weltevel.tv.stubs.ShadowMMKV;
import com.weltevel.tv.ubapp.UBAppDownActivity;
import com.weltevel.tv.utils.MMKVUtil;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The app's start: the launcher activity from the manifest, its start permissions, MMKV and the
 * splash-ad step, the login info from the replacement server, then Home with the server's
 * categories and notices; what Home's tiles and side icons open; and the error dialogs the start
 * and Home's category load fall back to.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copied before any test edits the shared lists; tearDown puts these back.
     */
    private final ArrayList<String> ubUrls = new ArrayList<>(AppContext.getUbApiUrls());
    private final ArrayList<String> bmUrls = new ArrayList<>(AppContext.getBmApiUrls());
    private final ArrayList<ActivityController<?>> controllers = new ArrayList<>();
    private BackendServer server;

    @Before
    public void setUp() {
        // Home loads the category lists only when they are not cached yet
        FilterListApiUtils.TEMP_CATEGORY_LIST_DATA = "";
        FilterListApiUtils.ALL_CATEGORY_LIST.clear();
        FilterListApiUtils.AREA_FILTER_LIST.clear();
        FilterListApiUtils.CATEGORY_ID_LIST.clear();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        // server is still null when a test fails before startServer.
        if (server != null) server.stop();
        AppContext.getUbApiUrls().clear();
        AppContext.getUbApiUrls().addAll(ubUrls);
        AppContext.getBmApiUrls().clear();
        AppContext.getBmApiUrls().addAll(bmUrls);
        ShadowMMKV.reset();
    }

    private void startServer(JsonObject loginInfoOverrides) throws Exception {
        server = new BackendServer(17080, new File("stubs/server/data"), loginInfoOverrides);
        server.start();
    }

    private static JsonObject catalogue() throws Exception {
        // A relative path, so it resolves against the working directory, as the server's data
        // directory does.
        try (FileReader reader = new FileReader("stubs/server/data/catalogue.json")) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Runs the main looper while the Rx worker threads finish, until the condition holds (10 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Runs the looper once before the first check so work already posted counts; after the
        // deadline the assertion fails with "timed out".
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private <T extends Activity> T start(Class<T> clazz, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, as a launch would.
        ActivityController<T> controller = Robolectric.buildActivity(clazz, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** The launcher activity from the manifest's MAIN/LAUNCHER filter, started as the launcher does. */
    @SuppressWarnings("unchecked")
    private Activity startFromLauncher() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving through the package manager makes the test follow whichever activity the
        // manifest marks as launcher, instead of naming the class.
        ActivityInfo info = app.getPackageManager().resolveActivity(launcher, 0).activityInfo;
        launcher.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The cast holds because a resolved activity class is an Activity subclass.
        return start((Class<? extends Activity>) Class.forName(info.name), launcher);
    }

    /** Answers the start permission request the splash screen made. */
    private void answerStartPermissions(Activity splash, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The splash screen must have asked for exactly the app's start permissions, in the same
        // order.
        assertEquals(Arrays.asList(PermsUtils.Companion.getInitPerms()), Arrays.asList(request.requestedPermissions));
        // Granted in the shadow app as well, so later permission checks agree with the result
        // delivered below.
        if (grant) shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Delivered by hand, since Robolectric records permission requests without answering them.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static MainActivity homeLoaded(MainActivity main) throws InterruptedException {
        // Home counts as loaded once the area filters have arrived and the notice marquee is
        // visible.
        waitFor(() -> FilterListApiUtils.AREA_FILTER_LIST.size() > 0
                && main.findViewById(R.id.marqueeView).getVisibility() == View.VISIBLE);
        return main;
    }

    @Test
    public void launcherStartReachesHomeWithTheServersData() throws Exception {
        startServer(null);
        Activity splash = startFromLauncher();
        assertTrue(splash instanceof SplashActivity);
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The label is the app name, then (V, the package's versionName and ).
        assertEquals(app.getString(R.string.app_name) + "(V" + version + ")", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());

        // nothing but the permission request before the start permissions are granted
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(splash).getAction());
        Thread.sleep(100);
        // A short sleep and a looper run give background start work a chance to launch something;
        // nothing may appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).peekNextStartedActivity());
        answerStartPermissions(splash, true);

        // no stored splash ad: no countdown, straight on to the login info and then Home
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(View.GONE, splash.findViewById(R.id.tv_interval).getVisibility());
        Intent toHome = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), toHome.getComponent().getClassName());
        // The splash finishes itself once Home is started.
        assertTrue(splash.isFinishing());
        // Stored as 0 here because the probed sites do not answer; the next test sees 1 when they
        // do.
        assertEquals(0, MMKVUtil.getValue("IS_FOREIGN_KEY", -1));

        // Robolectric only records the started activity, so Home is built from that intent.
        MainActivity main = homeLoaded(start(MainActivity.class, toHome));

        // the server's top categories, by symbol, and ALL
        JsonObject catalogue = catalogue();
        int top = 0;
        for (JsonElement e : catalogue.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("pid").getAsInt() == 0) {
                top++;
                // Each category with pid 0 must be in the map under its symbol with its id; the
                // symbol is the failure message.
                assertEquals(c.get("symbol").getAsString(), (Long) c.get("id").getAsLong(),
                        FilterListApiUtils.CATEGORY_ID_LIST.get(c.get("symbol").getAsString()));
            }
        }
        // The map holds exactly the top categories plus ALL, which is -1.
        assertEquals(top + 1, FilterListApiUtils.CATEGORY_ID_LIST.size());
        assertEquals(-1L, (long) FilterListApiUtils.CATEGORY_ID_LIST.get("ALL"));
        assertTrue(FilterListApiUtils.AREA_FILTER_LIST.size() > 0);

        // the notices (Robolectric's locale is English), five rounds of them, in the marquee
        JsonArray notices = catalogue.getAsJsonObject("login_info").getAsJsonArray("app_notices");
        MarqueeView marquee = main.findViewById(R.id.marqueeView);
        // Each notice is added five times, so three notices would give fifteen children.
        assertEquals(notices.size() * 5, marquee.getChildCount());
        assertEquals(notices.get(0).getAsJsonObject().get("enNotice").getAsString(),
                ((TextView) marquee.getChildAt(0)).getText().toString());

        // side icons: history, favourites, settings, and phone registration (app_enable 1)
        for (int id : new int[]{R.id.iv_main_look_back_select, R.id.iv_main_collect_select, R.id.iv_main_set_select, R.id.iv_main_phone_select}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        // the probed sites did not answer: the night tile stays hidden; the server has a microfilm category
        assertEquals(View.GONE, main.findViewById(R.id.item_vip).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.v_bg_main_cantonese).getVisibility());
    }

    @Test
    public void tilesAndSideIconsOpenTheirScreens() throws Throwable {
        JsonObject live = new JsonObject();
        live.addProperty("pName", "com.example.live");
        live.addProperty("versionCode", 3);
        live.addProperty("url", "files/live.apk");
        JsonObject overrides = new JsonObject();
        // The login info gets an app_ublive_update entry: a package name, versionCode 3 and a
        // relative file url.
        overrides.add("app_ublive_update", live);
        // the server also answers the probed sites (port 80): the night tile shows
        System.setProperty("stub.probe.port", "80");
        try {
            startServer(overrides);
        } finally {
            // Cleared right after the server starts, in finally so a failed start cannot leave it
            // set for later tests.
            System.clearProperty("stub.probe.port");
        }
        MMKV.initialize(app);
        // No splash in this test: MMKV is initialized and the login info fetched directly, which
        // now stores IS_FOREIGN_KEY as 1.
        LoginApiUtils.getLoginInfoBean();
        assertEquals(1, MMKVUtil.getValue("IS_FOREIGN_KEY", -1));
        MainActivity main = homeLoaded(start(MainActivity.class, new Intent(app, MainActivity.class)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.item_vip).getVisibility());

        int[] tiles = {R.id.item_movie, R.id.item_tvs, R.id.item_variety, R.id.item_cartoon, R.id.item_sport,
                R.id.item_children, R.id.item_documentary, R.id.item_cantonese};
        // Parallel to tiles: item_cantonese opens microfilm; each intent's filterPid must equal
        // the map's id for that symbol.
        String[] symbols = {"movie", "drama", "variety", "animation", "sports", "children", "documentary", "microfilm"};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            Intent intent = nextStarted(main);
            assertEquals(symbols[i], FilterVideoListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(symbols[i], FilterListApiUtils.CATEGORY_ID_LIST.get(symbols[i]), intent.getSerializableExtra("filterPid"));
        }

        // night: the parental password first (default 1818), then its list
        main.findViewById(R.id.item_vip).performClick();
        // Nothing starts before the password is entered.
        assertNull(nextStarted(main));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InputPassWordDialog && dialog.isShowing());
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_8}) {
            // Digits go straight to the dialog's onKeyDown; the fourth one closes it and opens the
            // list with no confirm step.
            dialog.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        Intent night = nextStarted(main);
        assertEquals(FilterVideoListActivity.class.getName(), night.getComponent().getClassName());
        assertEquals(FilterListApiUtils.CATEGORY_ID_LIST.get("night"), night.getSerializableExtra("filterPid"));

        // side icons: history with its key, favourites and settings without; phone asks first
        main.findViewById(R.id.iv_main_look_back_select).performClick();
        Intent history = nextStarted(main);
        assertEquals(VideoListCollectionActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("V2_VIDEO_HISTORY_DATA_LIST_KEY", history.getStringExtra("key"));
        main.findViewById(R.id.iv_main_collect_select).performClick();
        Intent collect = nextStarted(main);
        assertEquals(VideoCollectionActivity.class.getName(), collect.getComponent().getClassName());
        assertFalse(collect.hasExtra("key"));
        main.findViewById(R.id.iv_main_set_select).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.iv_main_phone_select).performClick();
        // Phone registration shows AppRegisterDialog instead of starting an activity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppRegisterDialog);
        assertNull(nextStarted(main));

        // live, offered and not installed: its download screen; replay, not offered: a toast only
        main.findViewById(R.id.item_live).performClick();
        Intent down = nextStarted(main);
        assertEquals(UBAppDownActivity.class.getName(), down.getComponent().getClassName());
        assertEquals("com.example.live", down.getStringExtra("UB_APP_PACKAGE_NAME_URL"));
        // The download url is the server's address joined with the override's relative url.
        assertEquals("http://127.0.0.1:17080/files/live.apk", down.getStringExtra("UB_APP_DOWN_URL"));
        main.findViewById(R.id.item_replay).performClick();
        assertNull(nextStarted(main));
        assertEquals("敬請期待！", ShadowToast.getTextOfLatestToast());

        // a category the server did not give: the microfilm tile does nothing
        FilterListApiUtils.CATEGORY_ID_LIST.remove("microfilm");
        main.findViewById(R.id.item_cantonese).performClick();
        assertNull(nextStarted(main));
    }

    @Test
    public void startFailures() throws Exception {
        // start permissions denied: the app settings dialog, and the start goes no further
        startServer(null);
        Activity denied = startFromLauncher();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(denied).getAction());
        answerStartPermissions(denied, false);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // The settings holder activity from easypermissions is the only thing started after the
        // denial; a second read finds nothing.
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), nextStarted(denied).getComponent().getClassName());
        assertNull(nextStarted(denied));

        // the UB list points at a dead port: the OSS address list (from the server) mends it, and the start goes on
        AppContext.getUbApiUrls().clear();
        AppContext.getUbApiUrls().add("http://127.0.0.1:1/ub/");
        // Granted beforehand, so this splash goes straight on without a request.
        shadowOf(app).grantPermissions(PermsUtils.Companion.getInitPerms());
        Activity splash = startFromLauncher();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // The dead first entry has been replaced with the server's address.
        assertEquals("http://127.0.0.1:17080/ub/", AppContext.getUbApiUrls().get(0));

        // the server down: one OSS try, then the error dialog; Retry with the server back reaches Home
        server.stop();
        Activity again = startFromLauncher();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        // The dialog shows the error name with its code, and offers both Retry and Exit, whose id
        // comes from the com.ubdata.uvod library's resources.
        assertEquals("LOGIN_NETWORK_DATA_PARSER_ERROR(-10403)", ((TextView) error.findViewById(R.id.tv_info)).getText().toString());
        assertEquals(View.VISIBLE, error.findViewById(R.id.tv_ry).getVisibility());
        assertEquals(View.VISIBLE, error.findViewById(com.ubdata.uvod.R.id.tv_exit).getVisibility());
        // A fresh server on the same port before Retry; the dialog closes at once and the start
        // runs again to Home.
        startServer(null);
        error.findViewById(R.id.tv_ry).performClick();
        assertFalse(error.isShowing());
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());

        // Exit closes the splash screen
        server.stop();
        Activity third = startFromLauncher();
        // The error dialog from the previous step is excluded, so this waits for the third
        // splash's own dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != error
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(com.ubdata.uvod.R.id.tv_exit).performClick();
        assertTrue(third.isFinishing());
        // Exit finishes the splash without starting anything.
        assertNull(nextStarted(third));
    }

    @Test
    public void homeCategoryLoadFailureOffersRetryAndExit() throws Throwable {
        startServer(null);
        MMKV.initialize(app);
        // Login info is loaded first, so only the BM category request can fail.
        LoginApiUtils.getLoginInfoBean();
        AppContext.getBmApiUrls().clear();
        AppContext.getBmApiUrls().add("http://127.0.0.1:1/bm/");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_ry) != null);
        Dialog error = ShadowDialog.getLatestDialog();
        // no OSS refresh on Home: the error shows at once
        assertEquals("LOGIN_NETWORK_DATA_PARSER_ERROR(-10403)", ((TextView) error.findViewById(R.id.tv_info)).getText().toString());
        // The list still holds its one dead entry: no replacement address was fetched.
        assertEquals(1, AppContext.getBmApiUrls().size());

        // The real first BM url is restored before Retry, so the same Home loads the categories;
        // night's id 9 comes from the server's data.
        AppContext.getBmApiUrls().set(0, bmUrls.get(0));
        error.findViewById(R.id.tv_ry).performClick();
        waitFor(() -> FilterListApiUtils.AREA_FILTER_LIST.size() > 0);
        assertEquals(9L, (long) FilterListApiUtils.CATEGORY_ID_LIST.get("night"));

        // failing again, Exit closes Home
        FilterListApiUtils.ALL_CATEGORY_LIST.clear();
        // The category holders are emptied again so the second Home loads instead of reusing the
        // first load.
        FilterListApiUtils.TEMP_CATEGORY_LIST_DATA = "";
        AppContext.getBmApiUrls().set(0, "http://127.0.0.1:1/bm/");
        MainActivity second = start(MainActivity.class, new Intent(app, MainActivity.class));
        waitFor(() -> ShadowDialog.getLatestDialog() != error && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_ry) != null);
        ShadowDialog.getLatestDialog().findViewById(com.ubdata.uvod.R.id.tv_exit).performClick();
        // Exit finishes Home itself.
        assertTrue(second.isFinishing());
    }
}
