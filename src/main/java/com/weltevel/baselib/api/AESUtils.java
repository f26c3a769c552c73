package com.weltevel.baselib.api;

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
            return AESV2Utils.aesDecrypt(KEY, iv, sign);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
}
