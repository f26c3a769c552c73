/*
 * Decrypts the fallback address list through AESV2Utils with a fixed key. Any failure is printed
 * and turned into "".
 */
package com.weltevel.tv.utils;

import com.weltevel.baselib.api.AESV2Utils;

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
            // AESV2Utils takes the key, then the iv, then the ciphertext, so sign and iv are
            // swapped relative to this method's parameters.
            return AESV2Utils.aesDecrypt(KEY, iv, sign);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
}
