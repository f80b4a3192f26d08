package com.ellerix.paycenter.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Bound from paycenter.wx.*. Unset properties leave fields null. The static OAuth host binds through
 * its setter at the end.
 */
@Component
@ConfigurationProperties(prefix = "paycenter.wx")
@Data
public class WxConfig {
    private String baseUnifiedOrderNotifyUrl;
    private String baseRefundNotifyUrl;
    /**
     * Null when unset, so check it before unboxing to boolean.
     */
    private Boolean useSandboxEnv;
    /**
     * 微信支付接口地址 (WxPayConfig.payBaseUrl)
     */
    private String payBaseUrl;

    /**
     * 微信网页授权接口地址 (sns/oauth2/access_token 所在的主机)
     */
    public static String oauthUrl;

    public void setOauthUrl(String oauthUrl) {
        WxConfig.oauthUrl = oauthUrl;
    }
}
