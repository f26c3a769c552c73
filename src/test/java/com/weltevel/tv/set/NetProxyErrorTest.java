/*
 * Checks proxy detection on real activities: Home and Settings are started through start, which
 * keeps each controller so tearDown can pause, stop and destroy them all. A backend server on port
 * 17080 serves the stub data, and proxy use is simulated by setting the JVM's http.proxyHost and
 * http.proxyPort before sending a connectivity broadcast. The same broadcast is first sent without
 * a proxy to show it alone changes nothing.
 */
package com.weltevel.tv.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.weltevel.stubs.server.BackendServer;
import com.weltevel.tv.R;
import com.weltevel.tv.main.MainActivity;
import com.weltevel.tv.main.NetProxyErrorActivity;
import com.weltevel.tv.stubs.ShadowMMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

/**
 * The proxy error screen: Home's network receiver sees the connection go through a proxy
 * (http.proxyHost/http.proxyPort) and hands the screen on top to openNetProxyErrorActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class NetProxyErrorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ArrayList<ActivityController<?>> controllers = new ArrayList<>();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // MMKV must be initialized before any activity reads its settings.
        MMKV.initialize(app);
        server = new BackendServer(17080, new File("stubs/server/data"));
        server.start();
    }

    @After
    public void tearDown() {
        // Proxy properties are JVM-wide, so without clearing them every later test would see a
        // proxy.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        server.stop();
        ShadowMMKV.reset();
    }

    private <T extends Activity> T start(Class<T> clazz, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(clazz, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    @Test
    public void proxyConnectionLeavesOnlyTheErrorScreen() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.iv_main_set_select).performClick();
        // Home is paused and stopped as it would be under Settings, leaving Settings the resumed
        // screen on top.
        controllers.get(0).pause().stop();
        SettingActivity settings = start(SettingActivity.class, shadowOf(main).getNextStartedActivity());

        // no proxy: the screens stay
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast delivery is posted to the main looper, so it must run before anything is
        // checked.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(main.isFinishing() || settings.isFinishing());

        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8888");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // Both screens finish, and the error screen is started from Settings, the one on top.
        assertTrue(main.isFinishing() && settings.isFinishing());
        Intent error = shadowOf(settings).getNextStartedActivity();
        assertEquals(NetProxyErrorActivity.class.getName(), error.getComponent().getClassName());

        // the error screen's own resume checks again: no second error screen
        NetProxyErrorActivity screen = start(NetProxyErrorActivity.class, error);
        // Its resume runs the proxy check again with the properties still set; nothing more may be
        // started.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The version label is the app name followed by (V and the version).
        assertEquals("UBLIVE(V2.5.5)", ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
        screen.findViewById(R.id.tv_exit).performClick();
        assertTrue(screen.isFinishing());
    }
}
