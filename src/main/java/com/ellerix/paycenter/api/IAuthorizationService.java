/*
 * Declares the authorization contract. It builds WeChat and Alipay authorization links per park,
 * with overloads that take an explicit redirect target, and WeChat red-packet and Yz variants. It
 * exchanges an OAuth code for a WeChat openId or Alipay userId, looks up a caller's secret by pid
 * and a park's Ccb public key, and checks a request's signature.
 */
package com.ellerix.paycenter.api;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;

/**
 * 授权服务: 微信/支付宝授权链接, 用户标识, 调用方密钥与验签
 */
public interface IAuthorizationService {

    ObjectResponse<String> getAuthLink4Wx(String parkCode);

    ObjectResponse<String> getRedpackAuthLink4Wx(String parkCode, Integer redpackModel, String redirectUrl);

    ObjectResponse<String> getYzAuthLink4Wx(String redirectUrl);

    ObjectResponse<String> getAuthLink4Ali(String parkCode);

    ObjectResponse<String> getAuthLink4Wx(String parkCode, String redirectUrl);

    ObjectResponse<String> getAuthLink4Ali(String parkCode, String redirectUrl);

    ObjectResponse<String> getWxOpenId(String wxCode, String parkCode);

    ObjectResponse<String> getAliUserId(String aliCode, String parkCode);

    ObjectResponse<String> getSecurityByPid(String pid);

    ObjectResponse<String> getCcbPubKey(String parkCode);

    Boolean verifySign(PayCenterBaseRequest baseRequest);
}
