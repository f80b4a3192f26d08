/*
 * Encrypts bytes with an RSA public key given as Base64 X.509 text, using PKCS#1 v1.5 padding.
 * Input longer than one block is split into pieces, and their ciphertexts are concatenated.
 */
package com.ellerix.paycenter.tool;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA 加密
 */
public class RSAUtils {

    /**
     * 公钥加密(RSA/PKCS1), 数据超过一块时分块加密
     *
     * @param data      明文
     * @param publicKey base64的X.509公钥
     */
    public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        // trim drops surrounding whitespace only; line breaks inside the Base64 text would make
        // the basic decoder throw.
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey.trim())));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS1填充占11字节
        int block = key.getModulus().bitLength() / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Example: a 2048-bit modulus gives 256 − 11 = 245 plaintext bytes per block, so 500 bytes
        // go out as 245, 245 and 10, each becoming 256 ciphertext bytes, 768 in all. Empty data
        // yields an empty array.
        for (int i = 0; i < data.length; i += block) {
            out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
        }
        return out.toByteArray();
    }
}
