/**
 * Stand-in for the maker's common library (com.ellerix.commonbase), which cannot be had: the MD5
 * signature of a request (e.g. PayCenterBaseRequest). The signed string is the request's non-empty
 * properties except {@code sign}, sorted by name, joined as {@code name=value} with {@code &}, then
 * {@code &key=<secretKey>}; a value that is not a string (bizContent) is its JSON with sorted keys.
 * The signature is the MD5 of that string, compared case-insensitively with the {@code sign} property.
 * Example: pid=P1&serviceName=refund&bizContent={"parkCode":"A","tradeNo":"1"} gives
 * MD5("bizContent={"parkCode":"A","tradeNo":"1"}&pid=P1&serviceName=refund&key=SECRET").
 */
package com.ellerix.commonbase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class SignTools {

    /** 签名字段名 */
    public static final String SIGN_FIELD = "sign";

    public static boolean verifyMD5Sign(Object request, String secretKey) {
        Object sign = ((JSONObject) JSON.toJSON(request)).get(SIGN_FIELD);
        return sign != null && getMD5Sign(request, secretKey).equalsIgnoreCase(sign.toString());
    }

    /** 请求的 MD5 签名 (大写), 规则见类注释 */
    public static String getMD5Sign(Object request, String secretKey) {
        Map<String, Object> fields = sorted(JSON.toJSON(request));
        String content = fields.entrySet().stream()
                .filter(e -> !SIGN_FIELD.equals(e.getKey()) && e.getValue() != null && !"".equals(e.getValue()))
                .map(e -> e.getKey() + "=" + (e.getValue() instanceof String ? e.getValue() : JSON.toJSONString(e.getValue())))
                .collect(Collectors.joining("&"));
        return MD5encryptTool.getMD5(content + "&key=" + secretKey);
    }

    /** maps (at every depth) with their keys sorted */
    @SuppressWarnings("unchecked")
    private static <T> T sorted(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), sorted(v)));
            return (T) map;
        }
        if (value instanceof List) {
            return (T) ((List<?>) value).stream().map(SignTools::sorted).collect(Collectors.toList());
        }
        return (T) value;
    }
}
