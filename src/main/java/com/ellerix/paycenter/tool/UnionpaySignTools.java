/*
 * Computes and checks the MD5 signature of UnionPay no-sense pay messages, keyed by a park secret.
 * verifySign recomputes the signature over the same map, which works because sign skips the Sign
 * entry it is checking.
 */
package com.ellerix.paycenter.tool;

import com.ellerix.commonbase.MD5encryptTool;

import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * 银联无感支付报文签名: 除 Sign 外的非空字段按名排序, name=value 以 & 连接, 再接 &key=车场密钥 (park_unionpay.secret_key),
 * 取 MD5 (大写十六进制), 放在字段 Sign 中
 */
public class UnionpaySignTools {

    public static final String SIGN_FIELD = "Sign";

    public static String sign(Map<String, ?> map, String secretKey) {
        String content = new TreeMap<>(map).entrySet().stream()
                .filter(e -> !SIGN_FIELD.equals(e.getKey()) && e.getValue() != null && !"".equals(e.getValue()))
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining("&"));
        // Example: {MerCode=M1, CarNo=A1, Sign=x} with key k hashes CarNo=A1&MerCode=M1&key=k.
        return MD5encryptTool.getMD5(content + "&key=" + secretKey);
    }

    public static boolean verifySign(Map<String, Object> map, String secretKey) {
        Object sign = map.get(SIGN_FIELD);
        // A missing Sign gives false. The comparison ignores case, so a lowercase hex signature
        // still matches.
        return sign != null && sign(map, secretKey).equalsIgnoreCase(sign.toString());
    }
}
