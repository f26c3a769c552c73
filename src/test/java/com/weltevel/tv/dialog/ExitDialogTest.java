/*
 * Tests the exit dialog that Home shows on Back. Each test logs in through the test server with
 * two exit ads, only the first of which gets downloaded. back() sends the dialog's Rx work to
 * trampoline and to the test clock, so its 15-second auto-close moves only when the test advances
 * the clock. The tests check that the images load, where the focus starts, that confirm finishes
 * Home, and that think-again dismisses the dialog so the next Back shows the following ad.
 */
package com.weltevel.tv.dialog;

import static com.weltevel.tv.utils.ServerTestEnv.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.ImageView;

import com.weltevel.tv.R;
import com.weltevel.tv.main.MainActivity;
import com.weltevel.tv.main.utils.FileUtils;
import com.weltevel.tv.utils.ServerTestEnv;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.*;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.*;

/** Back on Home: the exit dialog with the QR images and the stored exit ads, turned by one each time. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    /**
     * A JUnit rule, so its setup and teardown run around each test; info, ad, awaitStarted,
     * awaitDownload, waitFor and idle come from it through the static import.
     */
    @Rule
    public final ServerTestEnv env = new ServerTestEnv();
    /**
     * A TestScheduler moves only on advanceTimeBy, so the dialog's close timer fires at a time the
     * test chooses.
     */
    private final TestScheduler clock = new TestScheduler();

    /** Home after a start whose login offers two exit ads, the second one's file not to be had. */
    private MainActivity home() throws Exception {
        env.startServer(info("app_advert_exit_list", List.of(ad(0, "img/exit_a.png"), ad(0, "files/exit_b.png"))));
        MainActivity main = env.start(MainActivity.class, awaitStarted(env.splash()));
        // Only the first ad's file is awaited, under the name exit_a in the exit ad folder; the
        // dialog can draw only that ad.
        awaitDownload(new File(FileUtils.getSplashExitAdFolder(env.app), "exit_a"), "img/exit_a.png");
        return main;
    }

    /** Back, the dialog's timer on the test's clock. */
    private Dialog back(MainActivity main) {
        // The handlers are set only while onBackPressed runs, so only the dialog subscribes with
        // them; the timer scheduled then stays on clock after the reset.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        main.onBackPressed();
        RxJavaPlugins.reset();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog && dialog.isShowing());
        return dialog;
    }

    private static boolean drawn(Dialog dialog, int id) {
        return ((ImageView) dialog.findViewById(id)).getDrawable() != null;
    }

    @Test
    public void backOffersExitAndConfirmLeavesHome() throws Exception {
        MainActivity main = home();
        Dialog dialog = back(main);
        // Polls until the two QR images and the ad image all hold a drawable, since they load
        // asynchronously.
        waitFor(() -> drawn(dialog, R.id.iv_image) && drawn(dialog, R.id.iv_image1) && drawn(dialog, R.id.iv_ad_img));
        // Focus starts on think-again, so OK on the remote keeps the user in the app by default.
        assertTrue(dialog.findViewById(R.id.tv_think).isFocused());

        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void adNeedsItsFileThinkAgainStaysAndItClosesAfter15s() throws Exception {
        MainActivity main = home();
        Dialog first = back(main);
        waitFor(() -> drawn(first, R.id.iv_ad_img));
        first.findViewById(R.id.tv_think).performClick();
        assertFalse(first.isShowing() || main.isFinishing());

        // the list has turned: the second ad, without its file
        Dialog second = back(main);
        waitFor(() -> drawn(second, R.id.iv_image) && drawn(second, R.id.iv_image1));
        assertFalse(drawn(second, R.id.iv_ad_img));

        // Still showing at 14.9 s and gone at 15.0 s, which pins the close to the last 100 ms;
        // idle() lets main-thread work from the timer run before each check.
        clock.advanceTimeBy(14900, TimeUnit.MILLISECONDS);
        idle();
        assertTrue(second.isShowing());
        clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
        idle();
        assertFalse(second.isShowing());
    }
}
