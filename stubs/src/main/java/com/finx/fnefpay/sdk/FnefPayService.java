/**
 * Stand-in for the Fujian rural commercial bank's payment SDK (com.finx.fnefpay.sdk), which cannot be
 * had: sends one transaction (MPQR, MPCX, ...) to the bank. The fields go as a JSON object, signed:
 * Sign = MD5 (upper-case hex) of the non-empty fields but Sign, sorted by name, name=value joined with
 * "&", then "&key=" + fnefpay.signKey (a nested object is its JSON). The bank's JSON reply comes back
 * as a map.
 */
package com.finx.fnefpay.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;

public class FnefPayService {

    public static Map<String, Object> requestFnefPay(Map<String, Object> contentData, String encoding) throws IOException {
        SDKConfig config = SDKConfig.getConfig();
        JSONObject request = new JSONObject(new TreeMap<>(contentData));
        request.put("Sign", sign(request, config.getSignKey(), encoding));
        LogUtil.writeLog("请求报文: " + request.toJSONString());
        HttpURLConnection conn = (HttpURLConnection) new URL(config.getUrl()).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        conn.setRequestProperty("Content-Type", "application/json;charset=" + encoding);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(request.toJSONString().getBytes(Charset.forName(encoding)));
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String reply = body.toString(Charset.forName(encoding));
            LogUtil.writeLog("应答报文: " + reply);
            return JSON.parseObject(reply);
        }
    }

    /** 签名, 规则见类注释 */
    public static String sign(Map<String, Object> fields, String key, String encoding) {
        String content = new TreeMap<>(fields).entrySet().stream()
                .filter(e -> !"Sign".equals(e.getKey()) && e.getValue() != null && !"".equals(e.getValue()))
                .map(e -> e.getKey() + "=" + (e.getValue() instanceof Map ? JSON.toJSONString(new TreeMap<>((Map<?, ?>) e.getValue())) : e.getValue()))
                .collect(Collectors.joining("&"));
        return DigestUtils.md5Hex((content + "&key=" + key).getBytes(Charset.forName(encoding))).toUpperCase();
    }
}
