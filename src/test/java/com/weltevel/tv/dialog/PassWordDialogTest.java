/*
 * Tests the parental password dialogs on a TV-sized SettingActivity. D-pad right on the password
 * row opens SetPassWordDialog, which writes the new password to MMKV under secret_channel_pw only
 * when the current one matches. InputPassWordDialog takes digits from both its keypad grid and the
 * remote. At four characters it checks them: on a match it dismisses and calls the OK listener,
 * counted in oks, and on a mismatch it clears the field and shows a toast. Each test gets a fresh
 * screen and MMKV state.
 */
package com.weltevel.tv.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.leanback.widget.VerticalGridView;

import com.tencent.mmkv.MMKV;
import com.weltevel.tv.R;
import com.weltevel.tv.set.SettingActivity;
import com.weltevel.tv.stubs.ShadowMMKV;
import com.weltevel.tv.utils.MMKVUtil;
import com.weltevel.tv.view.VerifyCodeView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The parental password: changed from its settings row, asked for by InputPassWordDialog shown
 * as Home's night tile and the secret favourites tab show it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class PassWordDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;
    /**
     * Counts OK callbacks across every input dialog a test shows; a count of 1 means exactly one
     * password was accepted.
     */
    private final AtomicInteger oks = new AtomicInteger();

    @Before
    public void setUp() {
        MMKV.initialize(app);
        controller = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        ShadowMMKV.reset();
    }

    private InputPassWordDialog showInput() {
        InputPassWordDialog dialog = new InputPassWordDialog(activity);
        // The method reference returns the new count, which the listener discards; only the count
        // matters.
        dialog.setOKListener(oks::incrementAndGet);
        dialog.show();
        // Idling lets the keypad grid bind its rows before keypad() looks them up.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static void digits(Dialog dialog, String digits) {
        for (char c : digits.toCharArray()) {
            // Digit keycodes are consecutive, so '2' gives KEYCODE_0 + 2, which is KEYCODE_2; a
            // non-digit character would give an unrelated key.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + c - '0'));
        }
        ShadowLooper.idleMainLooper();
    }

    private static void keypad(Dialog dialog, int... positions) {
        // Positions 0 to 8 are digits 1 to 9; for example, 0 gives '1' and 7 gives '8'.
        VerticalGridView keypad = dialog.findViewById(R.id.ry_keyboard);
        for (int p : positions) {
            keypad.findViewHolderForAdapterPosition(p).itemView.performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    private static String entered(Dialog dialog) {
        return ((VerifyCodeView) dialog.findViewById(R.id.et_input)).getText().toString();
    }

    @Test
    public void settingsRowChangesThePasswordOnlyWithTheCurrentOne() {
        // requestFocus must succeed so the D-pad key that follows reaches this row and opens the
        // set dialog.
        assertTrue(activity.findViewById(R.id.pwd_setting).findViewById(R.id.item_parent).requestFocus());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SetPassWordDialog && dialog.isShowing());

        // a wrong current password: its toast, the dialog stays, nothing stored
        ((EditText) dialog.findViewById(R.id.et_input)).setText("1234");
        ((EditText) dialog.findViewById(R.id.et_input1)).setText("2468");
        dialog.findViewById(R.id.tv_confirm).performClick();
        // A wrong current password only toasts, the same message the input dialog uses.
        assertEquals("密碼錯誤，請重新輸入", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The "none" fallback shows the key was never written.
        assertEquals("none", MMKVUtil.getValue("secret_channel_pw", "none"));

        ((EditText) dialog.findViewById(R.id.et_input)).setText("1818");
        // The new-password field still holds 2468 from before; only the current password changed,
        // to the default one.
        dialog.findViewById(R.id.tv_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("2468", MMKVUtil.getValue("secret_channel_pw", "none"));

        // the password dialog now asks for the new one; the old one is refused
        InputPassWordDialog input = showInput();
        // The old password is refused once the new one is stored: after four digits the dialog
        // stays open.
        digits(input, "1818");
        assertTrue(input.isShowing());
        digits(input, "2468");
        assertFalse(input.isShowing());
        assertEquals(1, oks.get());
    }

    @Test
    public void inputDialogTakesTheKeypadAndTheRemoteDigits() {
        InputPassWordDialog dialog = showInput();
        // keypad: 1..9, 0, then delete (10); delete on an empty field keeps it empty
        keypad(dialog, 10, 0, 7, 9);
        // Delete on the empty field, then 1, 8, 0 gives "180".
        assertEquals("180", entered(dialog));
        keypad(dialog, 10);
        // Delete removes the last character.
        assertEquals("18", entered(dialog));

        // a fourth character that makes a wrong password: cleared, its toast, still asking
        digits(dialog, "22");
        // "18" plus "22" makes four characters, "1822", which is wrong, so the field is emptied.
        assertEquals("", entered(dialog));
        assertEquals("密碼錯誤，請重新輸入", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, oks.get());

        // the keypad and the remote mixed: the default password
        keypad(dialog, 0);
        digits(dialog, "81");
        keypad(dialog, 7);
        assertFalse(dialog.isShowing());
        assertEquals(1, oks.get());
    }
}
