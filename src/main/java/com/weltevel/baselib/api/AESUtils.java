package com.weltevel.baselib.api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * UB 登录配置返回内容的解密：data.sign 为 Base64 密文，data.iv 为 16 位向量。
 * AES/CBC/PKCS5Padding，密钥与服务端约定。
 */
public class AESUtils {

    private static final String KEY = "JeyDojuKiz0fNid4";

    /**
     * 解密失败返回 ""，调用处按「解密出错」处理。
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
