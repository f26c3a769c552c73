package com.weltevel.tv.utils;

import static com.weltevel.tv.utils.ServerTestEnv.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.*;

import com.weltevel.tv.R;
import com.weltevel.tv.main.utils.FileUtils;
import com.weltevel.tv.splash.SplashActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.*;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The splash ad: stored with its file at one start, shown under a 3-2-1 countdown at the next, or skipped. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdUtilsTest {

    @Rule
    public final ServerTestEnv env = new ServerTestEnv();
    private final TestScheduler clock = new TestScheduler();
    private File file;

    /** The server offers one ad of this type (none if negative). */
    private void offer(int type) throws Exception {
        env.startServer(info("app_advert_list", type < 0 ? List.of() : List.of(ad(type, "img/splash_ad.png"))));
        file = new File(FileUtils.getSplashAdFolder(env.app), "splash_ad");
    }

    /** A start, the countdown on the test's clock. */
    private SplashActivity start() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        SplashActivity splash = env.splash();
        RxJavaPlugins.setComputationSchedulerHandler(null);
        return splash;
    }

    /** The countdown after the clock moves on, null if hidden. */
    private String countdown(SplashActivity splash, long seconds) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        idle();
        TextView label = splash.findViewById(R.id.tv_interval);
        return label.getVisibility() == View.VISIBLE ? label.getText().toString() : null;
    }

    @Test
    public void storedImageAdShowsWithCountdownOnTheNextStart() throws Exception {
        offer(0);
        awaitStarted(start());
        awaitDownload(file, "img/splash_ad.png");

        SplashActivity next = start();
        assertEquals("跳過  3", countdown(next, 0));
        assertEquals("跳過  2", countdown(next, 1));
        assertNull(nextStarted(next));
        waitFor(() -> ((ImageView) next.findViewById(R.id.iv_bg)).getDrawable() != null);
        assertEquals("跳過  1", countdown(next, 1));
        awaitStarted(next);
    }

    @Test
    public void adNeedsItsFileOnlyImagesAreDrawnAndEachLoginReplacesTheAds() throws Exception {
        offer(1);
        awaitStarted(start());
        awaitDownload(file, "img/splash_ad.png");

        // stored, its file gone: straight on (and fetched again)
        file.delete();
        SplashActivity missing = start();
        assertNull(countdown(missing, 0));
        awaitStarted(missing);
        awaitDownload(file, "img/splash_ad.png");

        // not an image: a countdown, no picture; this login offers no ad
        offer(-1);
        SplashActivity other = start();
        assertEquals("跳過  1", countdown(other, 2));
        awaitStarted(other);
        assertNull(((ImageView) other.findViewById(R.id.iv_bg)).getDrawable());
        SplashActivity none = start();
        assertNull(countdown(none, 0));
        awaitStarted(none);

        // a name without an extension is the file's whole name
        file.delete();
        env.startServer(info("app_advert_list", List.of(ad(0, "img/splash_ad"))));
        awaitStarted(start());
        awaitDownload(file, "img/splash_ad");
    }
}
