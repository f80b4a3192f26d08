/*
 * Turns a parameter map into a detached RSA signature string. sign builds the canonical string,
 * decodes the key and signs in one call; pemBody cleans the key text for it and can also be used
 * on its own.
 */
package com.ellerix.paycenter.tool;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * 云纵网关签名: 除 sign 外的非空参数按名排序, 以 name=value 用 & 连接, 用商户私钥签名后 Base64.
 * signType RSA2 为 SHA256WithRSA, RSA 为 SHA1WithRSA; privateKey 为 PKCS#8 PEM 文本.
 */
public class SignatureHelper {

    public static String sign(Map<String, Object> params, String privateKey, String signType) {
        // TreeMap orders keys by String.compareTo, so uppercase names sort before lowercase ones;
        // e.g. {b=2, a=1, sign=x, c=""} becomes a=1&b=2. Values are written with their toString,
        // and a null key makes the TreeMap constructor throw.
        String content = new TreeMap<>(params).entrySet().stream()
                .filter(e -> !"sign".equals(e.getKey()) && e.getValue() != null && !"".equals(e.getValue()))
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining("&"));
        // pemBody runs outside the try, so a null key surfaces as a NullPointerException rather
        // than as the wrapped IllegalStateException.
        String base64 = pemBody(privateKey);
        try {
            // Any signType other than exactly RSA2, including null or lowercase rsa2, selects
            // SHA1WithRSA.
            Signature signature = Signature.getInstance("RSA2".equals(signType) ? "SHA256WithRSA" : "SHA1WithRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64))));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException("云纵签名失败", e);
        }
    }

    /** PEM 文本的 Base64 正文 (去掉其前的说明行、BEGIN/END 行与空白) */
    public static String pemBody(String pem) {
        // The (?s) flag lets .* cross lines: the first alternative removes everything through the
        // last BEGIN marker, the second everything from END onward. Text without markers only
        // loses its whitespace.
        return pem.replaceAll("(?s).*-----BEGIN [A-Z ]+-----|-----END.*", "").replaceAll("\\s", "");
    }
}
