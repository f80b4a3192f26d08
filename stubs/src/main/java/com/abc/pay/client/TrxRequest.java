/**
 * Stand-in for the ABC (农行) TrustPay payment SDK, which cannot be had: what its requests share, the
 * order fields (dicOrder), the order items (orderitems) and the request fields (dicRequest), posted as
 * JSON to the bank's address that the merchant's parameters name (TrustPayServerURL, a setting).
 */
package com.abc.pay.client;

import cn.hutool.http.HttpUtil;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class TrxRequest {

    public final LinkedHashMap<String, String> dicOrder = new LinkedHashMap<>();
    public final LinkedHashMap<Integer, Map> orderitems = new LinkedHashMap<>();
    public final LinkedHashMap<String, String> dicRequest = new LinkedHashMap<>();

    /** Sends the request for the merchant whose parameters are given (MerchantID, TrustPayServerURL) and reads the reply. */
    public JSON extendPostRequest(Map<String, String> para) {
        JSONObject body = new JSONObject(true);
        body.put("TrxType", getClass().getSimpleName());
        body.put("MerchantID", para.get("MerchantID"));
        body.put("Order", dicOrder);
        body.put("OrderItems", orderitems);
        body.put("Request", dicRequest);
        return new JSON(HttpUtil.post(para.get("TrustPayServerURL"), body.toJSONString()));
    }
}
