/*
 * Trades a WeChat web-authorization code for the user's openId. It sends a GET with appid, secret,
 * code and grant_type to the sns/oauth2/access_token path under WxConfig.oauthUrl, logs the raw
 * reply and maps it onto WechatAccessToken.
 */
package com.ellerix.paycenter.service.handler;

import cn.hutool.http.HttpUtil;

import com.ellerix.commonbase.JsonTools;
import com.ellerix.paycenter.config.WxConfig;
import com.ellerix.paycenter.domain.response.wechat.WechatAccessToken;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微信网页授权: 授权码换取用户openId (接口地址为 paycenter.wx.oauth-url)
 */
public class WeiXinCodeHandler {

    private static final Logger log = LoggerFactory.getLogger(WeiXinCodeHandler.class);

    /**
     * 授权码换取openId, 失败时为空
     */
    public static String getWeiXinUserInfo(String code, String appId, String appSecret) {
        Map<String, Object> params = new HashMap<>();
        params.put("appid", appId);
        params.put("secret", appSecret);
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        String result = HttpUtil.get(WxConfig.oauthUrl + "/sns/oauth2/access_token", params);
        log.info("<微信授权码换取openId> appId:{}, 响应:{}", appId, result);
        WechatAccessToken accessToken = JsonTools.toBean(result, WechatAccessToken.class);
        // The empty string comes back only when toBean yields null; any reply that maps returns
        // its openid field as it is.
        return accessToken == null ? "" : accessToken.getOpenid();
    }
}
