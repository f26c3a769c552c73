/*
 * Static helpers with no shared state: a blank-string check, a 16-character MD5-based hex string,
 * a locale check, and QR-code rendering. In the rendering path, drawTwodimensioncode delegates to
 * encodeAsBitmap, which takes a character-set hint from guessAppropriateEncoding and copies
 * ZXing's BitMatrix into ARGB pixels.
 */
package com.weltevel.tv.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppUtils {

    /**
     * 判空
     */
    public static boolean isNull(String str) {
        // Whitespace-only strings count as empty; for example, "  " returns true.
        return str == null || "".equals(str.trim());
    }

    /**
     * Hashes the string's platform-default bytes; calcMD5 then shortens the digest.
     */
    public static String calcMD5Lim2(String key) {
        return calcMD5(key.getBytes());
    }

    public static String calcMD5(byte[] bytes) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Returns an empty string when no MD5 provider is available.
            return "";
        }
        md.update(bytes);
        byte[] m = md.digest();
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < m.length; i++) {
            int val = m[i] & 0xff;
            // Pads single-digit bytes so each byte becomes two hex characters (0x0a becomes "0a"),
            // making the full digest 32 characters long.
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toString(val, 16));
        }
        // Keeps characters 8 to 23, the hex of digest bytes 4 to 11, which gives a 16-character
        // string.
        return hexValue.substring(8, 24);
    }

    /**
     * 绘制二维码图
     */
    public static Bitmap drawTwodimensioncode(String uri) {
        Bitmap mBitmap = null;
        Log.i(GSYVideoManager.TAG, "uri: " + uri);
        try {
            // Requests a fixed 200x200 image; returns null if encoding fails.
            mBitmap = encodeAsBitmap(uri, BarcodeFormat.QR_CODE, 200, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mBitmap;
    }

    private static Bitmap encodeAsBitmap(String str, BarcodeFormat format, int desiredWidth, int desiredHeight) throws WriterException {
        final int WHITE = 0xFFFFFFFF;
        final int BLACK = 0xFF000000;

        Bitmap mBitmap = null;
        Map<EncodeHintType, String> hints = null;
        // A CHARACTER_SET hint is passed only when some character needs it; otherwise hints stays
        // null and ZXing uses its default.
        String encoding = guessAppropriateEncoding(str);
        if (encoding != null) {
            hints = new HashMap<EncodeHintType, String>(2);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix matrix = writer.encode(str, format, desiredWidth, desiredHeight, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Row-major fill: pixel (x, y) sits at index y*width + x and is set black where the
            // matrix bit is on.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return mBitmap;
    }

    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            // A character above 0xFF cannot be encoded in Latin-1, so UTF-8 is chosen; a Chinese
            // character, for instance, triggers this.
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    public static Boolean isEng() {
        try {
            // Returns false for Chinese or on error, and true for any other language.
            if (TextUtils.equals(Locale.getDefault().getLanguage(), "zh")) {
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
