/*
 * A JUnit rule that prepares the Robolectric app for tests that talk to a local HTTP backend, and
 * tears that setup down afterwards. before() sets storage, free space, permissions and the file
 * provider, then fills a data directory with the catalogue. Tests write files with serve(), start
 * the server with login-info overrides, and start activities through start(). start() records each
 * controller so after() can pause, stop and destroy them, then restore the shared URL list, the
 * MMKV shadow and the RxJava hooks. Static helpers build login-info JSON and test archives, and
 * poll the main looper until a condition holds or 15 seconds pass.
 */
package com.weltevel.tv.utils;

import static java.nio.charset.StandardCharsets.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;

import androidx.core.content.FileProvider;

import com.google.gson.*;
import com.tencent.mmkv.MMKV;
import com.weltevel.stubs.server.BackendServer;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.api.LoginApiUtils;
import com.weltevel.tv.main.MainActivity;
import com.weltevel.tv.main.utils.PermsUtils;
import com.weltevel.tv.splash.SplashActivity;
import com.weltevel.tv.stubs.ShadowMMKV;

import org.junit.rules.ExternalResource;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.zip.*;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * The replacement server on its own data dir (any file at /files/), external storage mounted with free space, the start
 * permissions granted, okdownload's provider made from the manifest as Android does at start.
 */
public class ServerTestEnv extends ExternalResource {

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * A snapshot of the static API URL list taken at construction. after() restores it because a
     * test may change that shared list.
     */
    private final List<String> bm = new ArrayList<>(AppContext.getBmApiUrls());
    /**
     * Every controller created by start(), so that after() can take each one down.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private BackendServer server;
    /**
     * The server's data directory for this test, under the app's cache dir.
     */
    private File data;

    @Override
    protected void before() throws Throwable {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);  // free space, which okdownload checks before a ranged download
        shadowOf(app).grantPermissions(PermsUtils.Companion.getInitPerms());
        // FileProvider keeps its roots per process, but each test has its own external storage dir
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Acquiring a client makes the provider be created from its manifest entry. The client is
        // closed at once because only that creation is needed.
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".com.liulishuo.okdownload").close();
        data = new File(app.getCacheDir(), "server");
        new File(data, "files").mkdirs();
        // Files.copy refuses an existing target, so this relies on a fresh cache dir for each
        // test. The source path is relative to the working directory.
        Files.copy(new File("stubs/server/data/catalogue.json").toPath(), new File(data, "catalogue.json").toPath());
    }

    @Override
    protected void after() {
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        if (server != null) server.stop();
        AppContext.getBmApiUrls().clear();
        AppContext.getBmApiUrls().addAll(bm);
        ShadowMMKV.reset();
        RxJavaPlugins.reset();
    }

    /**
     * Builds a JSON object from alternating keys and values. For example, info("a", Map.of("b",
     * 1)) gives {"a":{"b":1}}, because Gson turns each value into a JSON tree so maps and lists
     * nest. An odd argument count throws when the last key has no value.
     */
    public static JsonObject info(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], new Gson().toJsonTree(pairs[i + 1]));
        return o;
    }

    /** An ad with the same file for every locale. */
    public static Map<String, Object> ad(int type, String url) {
        return Map.of("type", type, "url", url, "enUrl", url, "jpUrl", url);
    }

    /**
     * Stops any running server first so a test can restart with new overrides. The port is fixed,
     * and awaitDownload's URL depends on it.
     */
    public void startServer(JsonObject loginInfoOverrides) throws Exception {
        if (server != null) server.stop();
        server = new BackendServer(17080, data, loginInfoOverrides);
        server.start();
    }

    public void serve(String name, byte[] bytes) throws IOException {
        // Overwrites any earlier file of that name, so a test can change what the same url returns
        // between downloads.
        Files.write(new File(data, "files/" + name).toPath(), bytes);
    }

    /** An archive whose manifest names pkg: the build's linked resources, package renamed (same length). */
    public static byte[] archive(String pkg) throws IOException {
        Properties build = new Properties();
        build.load(ServerTestEnv.class.getResourceAsStream("/com/android/tools/test_config.properties"));
        // The manifest is searched for the name's UTF-16LE bytes. Mapping each byte to one
        // ISO-8859-1 char lets String.replace work byte for byte, and getBytes(ISO_8859_1)
        // restores the bytes exactly. The names must have the same length so the binary file's
        // offsets still hold; for example, "com.ubdata.live" and "com.ubdata.uvod" both have 15
        // chars.
        String from = new String("com.ubdata.uvod".getBytes(UTF_16LE), ISO_8859_1), to = new String(pkg.getBytes(UTF_16LE), ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The source is the build's linked resource archive, whose path Robolectric's test config
        // names under android_resource_apk.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(build.getProperty("android_resource_apk")));
             ZipOutputStream zip = new ZipOutputStream(out)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] b = in.readAllBytes();
                if (e.getName().equals("AndroidManifest.xml")) b = new String(b, ISO_8859_1).replace(from, to).getBytes(ISO_8859_1);
                // Each entry is given only its name, so sizes and checksums are recomputed for the
                // possibly changed bytes.
                zip.putNextEntry(new ZipEntry(e.getName()));
                zip.write(b);
            }
        }
        return out.toByteArray();
    }

    public <T extends Activity> T start(Class<T> clazz, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        ActivityController<T> controller = Robolectric.buildActivity(clazz, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    public SplashActivity splash() {
        return start(SplashActivity.class, new Intent(app, SplashActivity.class));
    }

    /** Home after the login info, as the splash screen leaves it. */
    public MainActivity home(JsonObject loginInfoOverrides) throws Throwable {
        startServer(loginInfoOverrides);
        MMKV.initialize(app);
        // Fetches the login info before Home is built, so Home's setup already sees it.
        LoginApiUtils.getLoginInfoBean();
        return start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    public static Intent nextStarted(Activity activity) {
        // Consumes the intent, so each call returns the next one, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    public static Intent awaitStarted(Activity activity) throws InterruptedException {
        // Peeking leaves the intent in place, so the returned intent is the same one the wait saw.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return nextStarted(activity);
    }

    public static void idle() {
        // Runs the tasks that are due now on the main looper; posted work only runs through calls
        // like this one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (15 s max). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // Idles before the first check so already-posted tasks run, then sleeps 10 ms between
        // checks so background downloads and the server can progress. Once the deadline passes,
        // the assert reports the timeout.
        for (idle(); !condition.getAsBoolean() && System.currentTimeMillis() < end; idle()) Thread.sleep(10);
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static void awaitToast(String start) throws InterruptedException {
        // String.valueOf turns a missing toast into "null", so startsWith doesn't throw before the
        // first toast.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start));
    }

    public static void awaitDownload(File file, String path) throws Exception {
        // Fetches the file from the running server to learn its length, then waits until the local
        // copy reaches exactly that length.
        int length = new java.net.URL("http://127.0.0.1:17080/" + path).openStream().readAllBytes().length;
        waitFor(() -> file.length() == length);
    }
}
