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
    private IvParameterSpec dps;

    public static AesUtil getInstance() {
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

    public AesUtil(String str) {
        try {
            this.skeySpec = new SecretKeySpec(str.getBytes(), "AES");
            this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            this.dps = new IvParameterSpec(str.getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public byte[] encode(String str) {
        try {
            this.cipher.init(Cipher.ENCRYPT_MODE, skeySpec, dps);
            return this.cipher.doFinal(str.getBytes());
        } catch (Exception e) {
            return null;
        }
    }

    public String decode(byte[] bArr) {
        try {
            this.cipher.init(Cipher.DECRYPT_MODE, skeySpec, dps);
            return new String(this.cipher.doFinal(bArr));
        } catch (Exception e) {
            return null;
        }
    }
}
