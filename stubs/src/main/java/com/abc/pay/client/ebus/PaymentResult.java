/**
 * Stand-in for the ABC (农行) TrustPay payment SDK, which cannot be had: the bank's pay-result notice.
 * MSG is the Base64 of {"Message": the result as JSON, "Signature": the bank's SHA1withRSA signature of
 * it}; the result counts only when the bank's certificate confirms the signature.
 */
package com.abc.pay.client.ebus;

import com.abc.pay.client.TrustPayCert;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class PaymentResult {

    private JSONObject values = new JSONObject();

    public PaymentResult(String msg) {
        try {
            JSONObject notice = JSONObject.parseObject(new String(Base64.getDecoder().decode(msg), StandardCharsets.UTF_8));
            String message = notice.getString("Message");
            if (TrustPayCert.verify(message, notice.getString("Signature"))) {
                values = JSONObject.parseObject(message);
            }
        } catch (Exception e) {
            // not a notice of the bank: no values
        }
    }

    /** Paid: a notice of the bank with ReturnCode 0000. */
    public boolean isSuccess() {
        return "0000".equals(values.getString("ReturnCode"));
    }

    public String getValue(String key) {
        return values.getString(key);
    }
}
