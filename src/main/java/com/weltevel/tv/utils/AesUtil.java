/*
 * Wraps one AES/CBC/PKCS5Padding cipher, keyed from device properties, that turns strings into
 * bytes and back. getInstance builds the shared instance on first use: it hashes the brand, the
 * model, the first five MAC characters and a request constant with AppUtils.calcMD5Lim2. The
 * 16-character result goes to the constructor, which uses its bytes for both the key and the IV.
 * encode and decode re-initialise the single Cipher before each call and return null on any
 * failure.
 */
package com.weltevel.tv.utils;

import com.weltevel.tv.AppContext;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    private static AesUtil instance = null;
    private static final String REQ_KEY = "REQ_KEY_PLACEHOLDER";
    public static final String RES_KEY = "RES_KEY_PLACEHOLDER";
    private SecretKeySpec skeySpec;
    private Cipher cipher;
    private IvParameterSpec ivSpec;

    public static AesUtil getInstance() {
        // Created lazily, once. If key derivation throws, for example on a MAC shorter than five
        // characters, the error is logged and an instance is still created.
        if (instance == null) {
            String key = "";
            try {
                key =
                        AppUtils.calcMD5Lim2(AppContext.getAppBrand() + AppContext.getAppModel() + AppContext.getAppMac().substring(0, 5) + REQ_KEY);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            instance = new AesUtil(key);
        }
        return instance;
    }

    public AesUtil(String key) {
        try {
            // calcMD5Lim2 returns 16 hex characters, so key.getBytes() is 16 bytes and AES-128 is
            // used; the same bytes also serve as the 16-byte IV that CBC requires.
            this.skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            this.ivSpec = new IvParameterSpec(key.getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public byte[] encode(String text) {
        try {
            this.cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            return this.cipher.doFinal(text.getBytes());
        } catch (Exception e) {
            return null;
        }
    }

    public String decode(byte[] encrypted) {
        try {
            this.cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
            // Decodes with the platform default charset, matching text.getBytes() in encode.
            return new String(this.cipher.doFinal(encrypted));
        } catch (Exception e) {
            return null;
        }
    }
}
