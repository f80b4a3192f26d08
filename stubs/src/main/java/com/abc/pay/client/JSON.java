/** Stand-in for the ABC (农行) TrustPay payment SDK, which cannot be had: the bank's reply to a request, read by key. */
package com.abc.pay.client;

import com.alibaba.fastjson.JSONObject;

public class JSON {

    private final String text;
    private final JSONObject values;

    public JSON(String text) {
        this.text = text;
        this.values = JSONObject.parseObject(text);
    }

    /** The reply's value under the key, null where the reply has none. */
    public String GetKeyValue(String key) {
        return values.getString(key);
    }

    @Override
    public String toString() {
        return text;
    }
}
