/*
 * Shows the language and About dialogs on a TV-sized SettingActivity. Choosing a language stores
 * its type, starts Splash as a new cleared task, kills the process and calls System.exit. NoExit
 * turns that exit into a SecurityException the test can catch. The test then puts the system
 * locale back, as a fresh process would have it, and checks that a new screen follows the stored
 * language. Every built screen is destroyed afterwards, and the default Locale and the MMKV shadow
 * are restored.
 */
package com.weltevel.tv.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.LocaleList;
import android.os.Process;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.tencent.mmkv.MMKV;
import com.weltevel.baselib.languagelib.MultiLanguageUtil;
import com.weltevel.tv.R;
import com.weltevel.tv.set.SettingActivity;
import com.weltevel.tv.splash.SplashActivity;
import com.weltevel.tv.stubs.ShadowMMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The app-language and About dialogs. Nothing in the app opens them: they run from show() on a
 * screen, as a caller would show them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class LanguageAboutDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every screen() adds its controller here, so tearDown destroys each screen a test built,
     * including the second one after the restart.
     */
    private final ArrayList<ActivityController<SettingActivity>> controllers = new ArrayList<>();
    /**
     * Captured when the test instance is built, before any test changes it; it is restored in
     * tearDown and serves as the system locale for the simulated restart.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        // MMKV must be initialised before the screens and MultiLanguageUtil read or write stored
        // values.
        MMKV.initialize(app);
    }

    @After
    public void tearDown() {
        for (ActivityController<SettingActivity> c : controllers) {
            c.pause().stop().destroy();
        }
        Locale.setDefault(locale);
        // Resets the MMKV shadow, so the language stored by one test does not reach the next.
        ShadowMMKV.reset();
    }

    private SettingActivity screen() {
        // setup() takes the screen through create, start and resume, so dialogs can be shown on
        // it.
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup();
        controllers.add(c);
        return c.get();
    }

    private static VerticalGridView shown(Dialog dialog) {
        // Idling after show lets the grid bind its rows; without it
        // findViewHolderForAdapterPosition returns null.
        dialog.show();
        ShadowLooper.idleMainLooper();
        return dialog.findViewById(R.id.ry_menu_item);
    }

    private static boolean marked(VerticalGridView grid, int position) {
        // True when the row's icon was created from ic_check_s, that is, the row shows as chosen.
        ImageView check = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_image);
        return shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.ic_check_s;
    }

    /** The dialog ends the process after the restart; the test JVM refuses the System.exit. */
    private static final class NoExit extends SecurityManager {
        /**
         * Left empty so every other check passes, including removing this manager in the finally
         * block; only exits are refused.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The message carries the status, which lets the test check for "exit 0".
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void languageDialogStoresTheLanguageAndRestartsTheApp() {
        SettingActivity screen = screen();
        LanguagueDialog dialog = new LanguagueDialog(screen);
        VerticalGridView grid = shown(dialog);
        // Nine languages are offered; with nothing stored, entry 0 is the one marked.
        assertEquals(9, grid.getAdapter().getItemCount());
        assertTrue(marked(grid, 0));

        // setSecurityManager is deprecated for removal in recent JDKs, hence the suppressed
        // warning; the manager is installed only around the click and removed in finally.
        System.setSecurityManager(new NoExit());
        try {
            grid.findViewHolderForAdapterPosition(4).itemView.performClick();
            // Reached only if the click returned without trying to exit.
            fail("the process goes on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertFalse(dialog.isShowing());
        // The stored type equals the clicked position, 4.
        assertEquals(4, MultiLanguageUtil.getLanguageType());
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Exactly these two flags, so the restarted Splash replaces the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // ShadowProcess records the killProcess call on this process's pid.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // as in the restarted process (system locale again), every screen runs in the stored language
        Locale.setDefault(locale);
        // The configuration is reset to the saved locale, so any Japanese shown next comes from
        // the stored type and not from the locale left over from before.
        Configuration config = app.getResources().getConfiguration();
        config.setLocales(new LocaleList(locale));
        app.getResources().updateConfiguration(config, app.getResources().getDisplayMetrics());
        SettingActivity next = screen();
        // Stored type 4 yields the "ja" locale on a newly created screen.
        assertEquals("ja", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        VerticalGridView grid2 = shown(new LanguagueDialog(next));
        // The check moves from entry 0 to entry 4.
        assertTrue(marked(grid2, 4) && !marked(grid2, 0));
    }

    @Test
    public void aboutDialogShowsTheVersion() {
        AboutMeDialog dialog = new AboutMeDialog(screen());
        dialog.show();
        assertTrue(dialog.isShowing());
        // The About text is the title string followed by the version in parentheses.
        assertEquals(app.getString(R.string.about_me_title) + "(v2.5.5)",
                ((TextView) dialog.findViewById(R.id.tv_about_me)).getText().toString());
    }
}
