/*
 * Sends a JSON body by HTTP POST and returns the reply text as a string. getInstance hands out one
 * eagerly built instance, so callers that use it share a single OkHttpClient and its connection
 * pool.
 */
package com.ellerix.paycenter.tool;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp 客户端 (单例)
 */
public class OkHttpUtil {

    private static final OkHttpUtil INSTANCE = new OkHttpUtil();

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient();

    public static OkHttpUtil getInstance() {
        return INSTANCE;
    }

    /**
     * POST 报文, 返回应答内容
     */
    public String postJson(String url, String body) throws IOException {
        Request request = new Request.Builder().url(url).post(RequestBody.create(body, JSON)).build();
        // try-with-resources closes the Response, and with it its connection, once the body has
        // been read into a string. The status code is not consulted: an error reply's body is
        // returned like any other, and only transport failures surface as IOException.
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
