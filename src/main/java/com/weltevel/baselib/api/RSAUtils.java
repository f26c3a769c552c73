/*
 * Decrypts a Base64 RSA/ECB/PKCS1Padding ciphertext with a private key built from the embedded
 * Base64 PKCS#8 text, and returns the plaintext as a UTF-8 string. The key is parsed lazily on the
 * first decrypt and cached in a static field; every later call reuses it but creates a fresh
 * Cipher.
 */
package com.weltevel.baselib.api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * BM 返回数据 "<AES数据>.<RSA加密的AES密钥>" 中密钥部分的解密。
 * RSA/ECB/PKCS1Padding，私钥为 PKCS#8（Base64），服务端持有对应公钥。
 */
public class RSAUtils {

    private static final String PRIVATE_KEY =
            "MIIEuwOTULVWAforqinG4z5NNSDAHVUWTAdnyxDmUlSYDlBKINE5HdSsuh/b/IV/MZAn/cub9HDSgf7nBlfVkFJJExUSC6Vu" +
            "8a+0GMprb3srS0h6vD8DBJBVSsfBEhd/d7yQCKKGDT/mp6m+SLNGHQJkiY7Gs+UDUW/S6n0ATxzgagd5HB/QPjpzEeeLg/Zn" +
            "PNVK+QtXEWF2D+frWvBVc0Vwzza0Q4FxkJYUYWNJwQTBLhaE3a9BS8koUaNWNQ3HXJNTN0M/UGHtT4y2gRKe+essRMODjPtt" +
            "ywGRLGLicsa9r8Obg/GvxmwCGOXxYw4obMATFV0Rt2lqq1IiMckMxnAuPFEf9NVoPaj/uTgSaMSr/Bc1MVLulPOZMDQHLjSg" +
            "S/hyzJFJFgTOKVMTlzRGOk2fdyAOMkjRRbxZiXoosPbArjejNA9nCPy34ST6JCFUpbRC1j9XEqtVZllOCL/Qf9TEMLFVhiqN" +
            "BOJYzDFNew1HrMA8SEU0ETkqLEmVBEa+h7Pb7lWiIbpCqMOOo8CpezcMcpEUqjHE5OP3D7Z8qHmBXVb3qekjbY5rP0EfZ9xG" +
            "IinBqB68Dmo/MbjhTI00MmB3cP1AykED6+HwJos2HE0UFocgrVzHUe8sUby3lXR+5I3mGQEtJdZZkljVFhK1MQazSePbKXI6" +
            "A1bpkQofGrCv2Z7rjHVYr4y1OaXsz7o1jR8mocWgo5dgLYtOQj2+pDRRBVlIMzZivuV/c26yQKBFnLC55K6eaFN9uS/kJg4z" +
            "o0gZ+9/mF/ncw6eDFJ66vj3MOtHaEzI1LZvovQmJWt06YrUlnJCcs00PpNxgHhBSQJoQ71vehG9QO8tFiGvtuVNew4OtBzrl" +
            "FGmBK/3Y4oAi7ngekTyY41y5owTZ+dExJ0CsSHh1yG8z7wKTvHRCOrl12BZQeJROLO2qoMLFeEexy9CxPpi03NllsRPZHd25" +
            "fBhIyT0NfjiyeTkPb1eLPvxF+CbJ3fViXTdhCTp6gMqe99q8Ob7qCv6x1EwMsDMOW6QalDQn0CVso1CnU1uZK/fNNZQD88gq" +
            "lEYBEWMmyHe9mJx5qrDWGXxsMpSv2iilHXq68x56vvSTkLY1cbiYThpiegYKKhNir+k4jmHytsQoo/eoo0pK5Qv5SUh5SaDX" +
            "4AYX049ktw+hfIcGxjfVSnYzSE5VZ3Eps2btNFKglsJQty0dwRc/gyqZjRBc6lBiREZJTbC5ZqU+Lo0M40mxSorUQzM2CYBl" +
            "2TicDEfG2SaALENTDdfy0EAGIHDVwYyfINPMF1gUW1wJFc5s65JCJzasKRxRCJlWEWJRJLawLTeNecmI9HrdFT55U4WeO1Ob" +
            "GNYlFvSrod07etbaMO4QTiZrDmPvPWk6fdAZ7Z13EWB5i8huz09EaP7sGBJ3EGMMJeA8qWbrZgHxXuvpfyJOg32QFI19Wa2M" +
            "oEnFXbkfUqSTNPhhDjgK3/qQuw2Qf4I/R+i6c39r0a9wDXIue6c817UHHElXvDWiDmlFtfWjvZD56d6FXMTudQy2pGnRYxu9" +
            "O00rig4sCtj33QbWs1GfIuC6Sh4+nMYTVC5lCZGwS2+5f/X6jxVDg+by1OhiHGIvT3Nm5IoGRNNTiGsAtjLGy7oB";

    /**
     * Null until the first successful getPrivateKey(); a parse failure leaves it null, so the next
     * call tries again.
     */
    private static PrivateKey privateKey;

    /**
     * Synchronized so that two threads decrypting at the same moment do not both parse the key;
     * the first stores it and the second finds it already set.
     */
    private static synchronized PrivateKey getPrivateKey() throws Exception {
        if (privateKey == null) {
            byte[] keyBytes = Base64.decode(PRIVATE_KEY, Base64.DEFAULT);
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        }
        return privateKey;
    }

    /**
     * @param data Base64 密文
     * @return 明文（AES 密钥）
     */
    public static String decryptByPrivateKey(String data) throws Exception {
        // A new Cipher is made per call because Cipher instances keep state and are not meant to
        // be shared across threads; a wrong key or damaged ciphertext makes doFinal throw a
        // GeneralSecurityException, which AppException.network maps to -10021.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, getPrivateKey());
        byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
