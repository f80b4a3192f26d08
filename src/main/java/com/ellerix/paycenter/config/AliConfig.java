package com.ellerix.paycenter.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 支付宝配置, bound from paycenter.ali.*. The gateway URL is a static that the url setting fills
 * (setUrl), as the callers read AliConfig.URL.
 */
@Data
@Component
@ConfigurationProperties(prefix = "paycenter.ali")
public class AliConfig {

    /**
     * 支付宝网关
     */
    public static String URL;
    public static String FORMAT = "json";
    public static String CHARSET = "UTF-8";
    public static String SIGNTYPE = "RSA2";

    /**
     * 支付宝停车缴费异步通知地址
     */
    private String parkingNotifyUrl;

    /**
     * 支付宝停车缴费支付完成跳转页
     */
    private String paySuccess;

    /**
     * 路内无感支付结果通知地址
     */
    private String autoPaySuccess;

    /**
     * 支付宝停车缴费用户页(SPI)
     */
    private String spiUrl;

    /**
     * Binding calls this instance setter, which fills the static URL. Until then URL is null for
     * every caller.
     */
    public void setUrl(String url) {
        AliConfig.URL = url;
    }
}
