/*
 * Sends a URL-encoded form POST and returns the response body decoded as a UTF-8 string.
 */
package com.ellerix.paycenter.client;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * HTTP 客户端
 */
public class HttpUtil {

    /** 表单 POST (UTF-8), 返回响应体 */
    public static String doPost(String url, Map<String, Object> params) throws IOException {
        // Each value becomes text through String.valueOf, so a null value is sent as the literal
        // text null and an Integer 100 is sent as 100.
        List<NameValuePair> form = params.entrySet().stream()
                .map(e -> new BasicNameValuePair(e.getKey(), String.valueOf(e.getValue())))
                .collect(Collectors.toList());
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
        // A new client is created for every call and is closed together with the response by
        // try-with-resources; an IOException from the connection or from reading the body
        // propagates to the caller.
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(post)) {
            return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        }
    }
}
