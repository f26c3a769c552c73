/*
 * Exercises the update offer that the splash screen shows when the server's app_update entry has a
 * versionCode above the build's. splash() starts the server with that entry and opens the splash
 * screen, and updateDialog() waits for the update dialog. The tests tap its update label, then
 * wait for the install intent, a toast or the label's text. The last test calls FileUtils.moveFile
 * directly with a source in /dev/shm.
 */
package com.weltevel.tv.utils;

import static com.weltevel.tv.utils.ServerTestEnv.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.weltevel.tv.R;
import com.weltevel.tv.dialog.UpateDialog;
import com.weltevel.tv.main.MainActivity;
import com.weltevel.tv.main.utils.FileUtils;
import com.weltevel.tv.splash.SplashActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** The app update offered at the start: the dialog, the download, the package check, the install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateUtilsTest {

    @Rule
    public final ServerTestEnv env = new ServerTestEnv();

    /**
     * The versionCode is compared with the build's own, 255 per the second test. A forceFlag of 1
     * makes the dialog impossible to dismiss.
     */
    private SplashActivity splash(int versionCode, int forceFlag) throws Exception {
        env.startServer(info("app_update", Map.of("versionCode", versionCode, "forceFlag", forceFlag,
                "title", "發現新版本", "text", "修正問題", "url", "files/update.apk")));
        return env.splash();
    }

    private static Dialog updateDialog() throws InterruptedException {
        // The dialog appears only after the login request returns, so the test polls rather than
        // checks once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpateDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionIsDownloadedCheckedAndInstalled() throws Exception {
        byte[] apk = archive("com.ubdata.uvod");
        env.serve("update.apk", apk);
        // 256 is one above the build's 255, so the update is offered. A forceFlag of 0 leaves it
        // optional.
        SplashActivity splash = splash(256, 0);
        Dialog dialog = updateDialog();
        assertEquals("發現新版本", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("修正問題（如果更新失败请到应用市场下载更新）", ((TextView) dialog.findViewById(com.ubdata.uvod.R.id.tv_content)).getText().toString());
        // A stale file in the download folder, which the update is expected to delete.
        File old = new File(FileUtils.getDownloadApkPath(env.app), "old.apk");
        old.createNewFile();
        dialog.findViewById(R.id.tv_update).performClick();
        Intent install = awaitStarted(splash);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The URI names the download_apk root and a file named after the package with an _n.apk
        // suffix.
        assertEquals("content://com.ubdata.uvod.fileProvider/download_apk/com.ubdata.uvod_n.apk", install.getDataString());
        // the installer reads the served archive through the provider; the folder was emptied
        assertArrayEquals(apk, env.app.getContentResolver().openInputStream(install.getData()).readAllBytes());
        assertFalse(old.exists());
        // The progress bar must have moved during the download.
        assertTrue(((ProgressBar) dialog.findViewById(R.id.rectProgressBar)).getProgress() > 0);
    }

    @Test
    public void offeredOnlyWhenNewerForceFlagHoldsItAndOtherArchivesAreDeleted() throws Exception {
        // the build's own versionCode: on to Home
        assertEquals(MainActivity.class.getName(), awaitStarted(splash(255, 1)).getComponent().getClassName());

        SplashActivity splash = splash(256, 1);
        Dialog dialog = updateDialog();
        // With the flag set to 1, cancel is hidden and back leaves the dialog open.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_cancel).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // not an archive (Robolectric keeps the first archive it parsed at a path: the parsable one comes last)
        TextView update = dialog.findViewById(R.id.tv_update);
        // Where the download lands; each rejected archive must be deleted from here.
        File apk = new File(FileUtils.getUpdateApkPath(env.app, false));
        env.serve("update.apk", "not an archive".getBytes());
        update.performClick();
        awaitToast("无法获取安装包信息");
        assertFalse(apk.exists());

        // A valid archive for another package, so the dialog's label takes the mismatch message
        // and no install intent is started.
        env.serve("update.apk", archive("com.ubdata.live"));
        update.performClick();
        awaitToast("包名不一致，更新失败！");
        assertEquals("包名不一致，更新失败！", update.getText().toString());
        assertFalse(apk.exists());
        assertNull(nextStarted(splash));
    }

    @Test
    public void archiveMovedAcrossStorageVolumesIsCopied() throws Exception {
        // /dev/shm is usually a separate tmpfs on Linux, so the move crosses filesystems. The test
        // checks that the content arrives and the source is removed.
        File from = File.createTempFile("update", ".tmp", new File("/dev/shm")), to = new File(FileUtils.getUpdateApkPath(env.app, true));
        Files.write(from.toPath(), new byte[]{1, 2, 3});
        assertTrue(FileUtils.moveFile(from.getPath(), to.getPath()));
        assertEquals(3, to.length());
        assertFalse(from.exists());
    }
}
