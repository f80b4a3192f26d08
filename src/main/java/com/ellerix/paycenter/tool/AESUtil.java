/*
 * Prepares parameters for the App interface: it joins them in sorted order and encrypts the string
 * with AES.
 */
package com.ellerix.paycenter.tool;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * App(星河停车)接口的参数排序与AES加密
 */
public class AESUtil {

    /**
     * 按参数名字典序排列, 拼成 name=value&name=value (空值不参与)
     */
    public static String dictionariesSorting(JSONObject json) {
        // TreeMap sorts keys in natural String order, which is case-sensitive. For example, {b:2,
        // a:1, c:""} becomes "a=1&b=2". Null values and empty strings are dropped, and other
        // values are converted to strings.
        return new TreeMap<>(json).entrySet().stream()
                .filter(e -> e.getValue() != null && !"".equals(e.getValue()))
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining("&"));
    }

    /**
     * AES/ECB/PKCS5Padding 加密, 密钥为key的UTF-8字节(16/24/32位), 密文为十六进制大写(可直接放在URL中)
     */
    public static String encryptEcbMode(String data, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key bytes are used directly. A UTF-8 length other than 16, 24 or 32 bytes throws
        // InvalidKeyException.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        // Passing false to encodeHexString gives upper-case hex.
        return Hex.encodeHexString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), false);
    }
}
