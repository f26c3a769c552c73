/*
 * Drives Home's Live and Replay tiles against the local test server and checks the download screen
 * they open. home() loads Home with login info offering two companion apps, and live() taps the
 * Live tile and builds the screen from the intent it recorded. Each test serves bytes under
 * files/live.apk and polls the main looper for the outcome: an install intent whose content
 * matches the served bytes, a toast, or the failure label. The last test checks that a loading
 * dialog requested off the main thread is not left showing after dismissal.
 */
package com.weltevel.tv.ubapp;

import static com.weltevel.tv.utils.ServerTestEnv.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.weltevel.tv.R;
import com.weltevel.tv.dialog.DialogUtils;
import com.weltevel.tv.dialog.LoadingDailog;
import com.weltevel.tv.main.MainActivity;
import com.weltevel.tv.main.utils.FileUtils;
import com.weltevel.tv.utils.ServerTestEnv;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.Map;

/** Home's Live and Replay tiles and the companion-app download screen. */
@RunWith(RobolectricTestRunner.class)
public class UBAppDownActivityTest {

    /**
     * The package name in the Live config; archive(LIVE) writes it into the manifest so the
     * downloaded archive passes the package-name check.
     */
    private static final String LIVE = "com.ubdata.live";

    /**
     * Gives each test a fresh server data dir and storage setup, and destroys the test's
     * activities afterwards.
     */
    @Rule
    public final ServerTestEnv env = new ServerTestEnv();

    /** Home offering Live (version 3) and Replay without a download address. */
    private MainActivity home() throws Throwable {
        // Replay's url is empty, which produces the empty-address toast in the second test. Live's
        // url is relative to the server root, where serve() writes files under files/.
        MainActivity main = env.home(info("app_ublive_update", Map.of("pName", LIVE, "versionCode", 3, "url", "files/live.apk"),
                "app_replay_updata", Map.of("pName", "com.ubdata.back", "versionCode", 3, "url", "")));
        // the tiles get the config with the notices
        waitFor(() -> main.findViewById(R.id.marqueeView).getVisibility() == View.VISIBLE);
        return main;
    }

    /**
     * The click only records the intent on Home's shadow; the download screen exists once it is
     * built from that intent here.
     */
    private UBAppDownActivity live(MainActivity main) {
        main.findViewById(R.id.item_live).performClick();
        return env.start(UBAppDownActivity.class, nextStarted(main));
    }

    private static String text(UBAppDownActivity down, int id) {
        return ((TextView) down.findViewById(id)).getText().toString();
    }

    @Test
    public void liveAppIsDownloadedCheckedAndInstalled() throws Throwable {
        // The served bytes are kept so they can be compared with what the install intent's content
        // URI yields.
        byte[] apk = archive(LIVE);
        env.serve("live.apk", apk);
        UBAppDownActivity down = live(home());
        // The test waits for the screen to finish before it reads the install intent from the
        // screen's shadow.
        waitFor(down::isFinishing);
        Intent install = nextStarted(down);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // Reads the archive back through the content resolver, as an installer would, and checks
        // it byte for byte.
        assertArrayEquals(apk, env.app.getContentResolver().openInputStream(install.getData()).readAllBytes());
        // the total is the served file's length, which okdownload asks the server for
        assertTrue(text(down, R.id.tv_progressBar).matches("下载进度：.* / " + java.util.regex.Pattern.quote(FileUtils.formatFileSize(apk.length))));
    }

    @Test
    public void installedAppStartsWhenNewEnoughElseTheDownloadChecksIt() throws Throwable {
        MainActivity main = home();
        ComponentName launcher = new ComponentName(LIVE, LIVE + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager pm = shadowOf(env.app.getPackageManager());
        // Version 3 equals the offered versionCode, so the tile should open the installed app's
        // launcher. Version 2 is older, so the tile opens the download screen instead.
        for (int installed : new int[]{3, 2}) {
            PackageInfo info = new PackageInfo();
            info.packageName = LIVE;
            info.versionCode = installed;
            pm.installPackage(info);
            // A launcher activity with a MAIN/LAUNCHER filter lets the package manager resolve a
            // launch intent for the package.
            pm.addActivityIfNotPresent(launcher);
            pm.addIntentFilterForActivity(launcher, filter);
            main.findViewById(R.id.item_live).performClick();
            assertEquals(installed == 3 ? launcher : new ComponentName(env.app, UBAppDownActivity.class), nextStarted(main).getComponent());
        }

        main.findViewById(R.id.item_replay).performClick();
        assertEquals("下载地址为空！", ShadowToast.getTextOfLatestToast());
        // The empty url gives a toast only, so no activity is started.
        assertNull(nextStarted(main));

        // Where the downloaded archive lands; every rejected download below must delete it.
        File apk = new File(FileUtils.getUpdateApkPath(env.app, false));
        UBAppDownActivity down = live(main);
        // Nothing is served at files/live.apk yet, so this first download fails and the screen
        // shows its retry label.
        waitFor(() -> "下载失败，请重新点击升级".equals(text(down, R.id.tv_update)));
        // not an archive (the parsable one last, see UpdateUtilsTest)
        env.serve("live.apk", "not an archive".getBytes());
        live(main);
        awaitToast("无法获取安装包信息");
        assertFalse(apk.exists());
        // the failed screen's label, tapped as it says, downloads again
        ShadowToast.reset();
        down.findViewById(R.id.tv_update).performClick();
        awaitToast("无法获取安装包信息");

        // The archive is valid, but its package name differs, so the download is rejected with no
        // install intent.
        env.serve("live.apk", archive("com.ubdata.uvod"));
        UBAppDownActivity wrong = live(main);
        awaitToast("包名不一致，更新失败！");
        assertFalse(apk.exists());
        assertNull(nextStarted(wrong));
    }

    @Test
    public void loadingDialogAskedFromAnotherThreadStaysClosedAfterDismiss() throws Exception {
        Activity activity = env.start(Activity.class, new Intent(env.app, Activity.class));
        // Joining makes sure the show request has been made before dismiss is called on the main
        // thread.
        Thread show = new Thread(() -> DialogUtils.getInstance().showLoadingDailog(activity));
        show.start();
        show.join();
        DialogUtils.getInstance().dismissLoadingDailog();
        // Runs anything the background thread posted to the main looper, so a late show would be
        // visible to the assertion.
        idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDailog && ShadowDialog.getLatestDialog().isShowing());
    }
}
