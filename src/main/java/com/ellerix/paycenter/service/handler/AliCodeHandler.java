/*
 * Exchanges an Alipay OAuth authorization code for the buyer's user id through the Alipay SDK.
 * Each call builds a new signed client from the caller's app id, private key and Alipay public
 * key, plus the gateway, format, charset and sign type from AliConfig.
 */
package com.ellerix.paycenter.service.handler;

import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.request.AlipaySystemOauthTokenRequest;
import com.alipay.api.response.AlipaySystemOauthTokenResponse;
import com.ellerix.paycenter.config.AliConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 支付宝授权码换取用户
 */
public class AliCodeHandler {

    private static final Logger log = LoggerFactory.getLogger(AliCodeHandler.class);

    /**
     * 用授权码换取access_token, 返回其user_id; 失败返回空串
     */
    public static String getAccAndUserid(String code, String appId, String privateKey, String aliPublicKey) {
        AlipayClient client = new DefaultAlipayClient(AliConfig.URL, appId, privateKey, AliConfig.FORMAT, AliConfig.CHARSET, aliPublicKey, AliConfig.SIGNTYPE);
        AlipaySystemOauthTokenRequest request = new AlipaySystemOauthTokenRequest();
        request.setCode(code);
        request.setGrantType("authorization_code");
        try {
            AlipaySystemOauthTokenResponse response = client.execute(request);
            // A failed response and a thrown AlipayApiException both reach the empty-string return
            // below, so callers detect failure by an empty result rather than by an exception.
            if (response.isSuccess()) {
                return response.getUserId();
            }
            log.warn("<支付宝授权码获取userId>失败,返回信息:{}", response.getSubMsg());
        } catch (AlipayApiException e) {
            log.error("<支付宝授权码获取userId>异常e=", e);
        }
        return "";
    }
}
