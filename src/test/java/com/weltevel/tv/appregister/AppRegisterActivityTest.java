/*
 * Opens the invite screen through ServerTestEnv from Home's phone icon, after a confirm dialog. It
 * waits until the invite code and both QR images appear, then decodes each QR with ZXing and
 * compares its text. The second test hides the icon with app_enable 0 and puts a bad path first in
 * the bm URL list. It then checks the toast, the missing code and the fallback QR content.
 */
package com.weltevel.tv.appregister;

import static com.weltevel.tv.utils.ServerTestEnv.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.*;

import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.weltevel.tv.*;
import com.weltevel.tv.main.MainActivity;
import com.weltevel.tv.main.utils.VideoInfoUtils;
import com.weltevel.tv.utils.ServerTestEnv;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

/** Phone registration from Home's phone icon: this device's invite code and the app QR codes. */
@RunWith(RobolectricTestRunner.class)
public class AppRegisterActivityTest {

    @Rule
    public final ServerTestEnv env = new ServerTestEnv();

    /**
     * Strips the label line and returns null while the text doesn't yet start with it, which lets
     * waitFor poll until the code arrives.
     */
    private static String code(AppRegisterActivity screen) {
        String text = ((TextView) screen.findViewById(R.id.app_inviteCode)).getText().toString();
        String prefix = screen.getString(R.string.new_app_invitecode) + "\n";
        return text.startsWith(prefix) ? text.substring(prefix.length()) : null;
    }

    private static boolean drawn(AppRegisterActivity screen, int id) {
        return ((ImageView) screen.findViewById(id)).getDrawable() != null;
    }

    /**
     * Feeds the ImageView bitmap's pixels to ZXing as a luminance source. decode throws when no QR
     * code is found, which fails the test.
     */
    private static String qr(AppRegisterActivity screen, int id) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void phoneIconShowsInviteCodeAndAppQrCodes() throws Throwable {
        MainActivity main = env.home(info("app_enable", 1));
        // the VOD config as the start caches it
        VideoInfoUtils.setVODUrls();
        main.findViewById(R.id.iv_main_phone_select).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming must close the dialog and start the register screen, which nextStarted takes
        // from Home.
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());

        AppRegisterActivity screen = env.start(AppRegisterActivity.class, nextStarted(main));
        waitFor(() -> code(screen) != null && drawn(screen, R.id.android_ewm) && drawn(screen, R.id.ios_ewm));
        assertTrue(code(screen).matches("\\d{6}"));
        assertEquals("http://127.0.0.1:17080/files/android", qr(screen, R.id.android_ewm));
        assertEquals("http://127.0.0.1:17080/files/ios", qr(screen, R.id.ios_ewm));
    }

    @Test
    public void phoneIconOnlyWithAppEnableAndErrorToasts() throws Throwable {
        // app_enable 0 in the login info keeps the phone icon GONE.
        assertEquals(View.GONE, env.home(info("app_enable", 0)).findViewById(R.id.iv_main_phone_select).getVisibility());
        // the server's own error ends the loop over the addresses
        AppContext.getBmApiUrls().add(0, AppContext.getBmApiUrls().get(0) + "nothing/");
        AppRegisterActivity refused = env.start(AppRegisterActivity.class, new Intent(env.app, AppRegisterActivity.class));
        waitFor(() -> "接口不存在(404)(-10021)".equals(ShadowToast.getTextOfLatestToast()) && drawn(refused, R.id.ios_ewm));
        assertNull(code(refused));
        // no VOD config cached: no Android address, the default iOS one
        assertFalse(drawn(refused, R.id.android_ewm));
        assertEquals("http://www.vodsite.example", qr(refused, R.id.ios_ewm));
    }
}
