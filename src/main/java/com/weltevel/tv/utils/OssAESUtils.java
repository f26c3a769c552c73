package com.weltevel.tv.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * OSS 备用地址列表的解密：sign 为 Base64 密文，iv 为 16 位向量。
 * AES/CBC/PKCS5Padding，密钥与服务端约定（与登录配置的密钥不同）。
 */
public class OssAESUtils {

    private static final String KEY = "2lRQXIc0dtbPMHls";

    /**
     * 解密失败返回 ""。
     */
    public static String aesDecrypt(String sign, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.decode(sign, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
}
