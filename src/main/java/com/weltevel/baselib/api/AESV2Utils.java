/*
 * Decrypts Base64 AES/CBC/PKCS5Padding text with a UTF-8 key and IV; the two-argument form reuses
 * the key as the IV.
 */
package com.weltevel.baselib.api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * BM 返回数据部分的解密。密钥为 RSA 解出的 16 位字符串，向量同密钥；
 * AES/CBC/PKCS5Padding，密文为 Base64（不含 "."）。
 */
public class AESV2Utils {

    public static String aesDecrypt(String key, String data) throws Exception {
        return aesDecrypt(key, key, data);
    }

    /**
     * 通用解密：AES/CBC/PKCS5Padding，Base64 密文（登录配置与 OSS 地址列表亦用此法，各自密钥）。
     */
    public static String aesDecrypt(String key, String iv, String data) throws Exception {
        // The key and IV are the UTF-8 bytes of the strings, so a 16-character ASCII key gives
        // AES-128 and a 16-byte IV; any other length makes init throw.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
