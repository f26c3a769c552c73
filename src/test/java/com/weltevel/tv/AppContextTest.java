/*
 * Reads the state that AppContext's startup leaves in the Robolectric application. It checks the
 * instance getter, both API URL lists matched in order against the res arrays, and
 * Exo2PlayerManager as the player. It also checks that AppManager tracks an activity from creation
 * until destroy.
 */
package com.weltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.weltevel.baselib.AppManager;
import com.weltevel.tv.main.NetProxyErrorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/** AppContext's start, as the manifest names it: URL lists from res, the Exo player, the activity tracker. */
@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Test
    public void onCreateLoadsTheUrlListsAndTracksActivities() {
        // Robolectric creates the manifest's application class and runs its onCreate before the
        // test, so this cast only holds while that class is AppContext.
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        assertSame(app, AppContext.getInstance());
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.ub_api_urls)), AppContext.getUbApiUrls());
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.bm_api_urls)), AppContext.getBmApiUrls());
        assertTrue(PlayerFactory.getPlayManager() instanceof Exo2PlayerManager);

        ActivityController<NetProxyErrorActivity> screen = Robolectric.buildActivity(NetProxyErrorActivity.class).setup();
        assertTrue(AppManager.getManager().isExistActivity(NetProxyErrorActivity.class));
        screen.pause().stop().destroy();
        // Destroying the screen must drop it from AppManager, so both registration and removal are
        // checked.
        assertFalse(AppManager.getManager().isExistActivity(NetProxyErrorActivity.class));
    }
}
