/*
 * Holds the settings for one external service, and shares its host URLs and API method names
 * through static fields that callers read directly through the class. The static URLs stay null
 * until Spring binds this bean and calls the setters below, so any code that reads them must run
 * after the context has started. Two sets of method names are kept, one prefixed yt. and one
 * prefixed yz.
 */
package com.ellerix.paycenter.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * The instance fields bind from paycenter.yz.*, and so do the static host URLs (through the setters
 * at the end). The API names are hard-coded and unaffected by configuration.
 */
@Data
@Component
@ConfigurationProperties(prefix = "paycenter.yz")
public class YzConfig {

    /**
     * This is null until setOpenIdUrl runs during binding. Every reader sees one shared value, so
     * a second instance of this bean would overwrite it.
     */
    public static String openIdUrl;
    public static String PLATE_BANNER_URL;
    public static String SYT_BANNER_URL;
    public static String PAY_BANNER_URL;

    public static String payUrl;
    public static String V2_URL;
    /**
     * These protocol versions have defaults, unlike the URLs, but they are not final and can still
     * be reassigned at runtime.
     */
    public static String version = "1.0";
    public static String version2 = "2.0";
    public static String charset = "UTF-8";
    public static String signType = "RSA2";  //生成签名方式
    public static String TRADE_PAY = "yt.trade.common";
    public static String QUERY_PAY = "yt.trade.query";
    public static String CREATE_PARK = "yt.parking.create";
    public static String INPUT_PARK = "yt.mch.openpay";
    public static String INPUT_QUERY = "yt.mch.state.query";
    public static String AUTH_OPEN = "yt.third.userid";

    public static String authApiName = "yz.auth.openid";
    public static String microApiName = "yz.trade.pay";
    public static String jsApiName = "yz.trade.jspay";

    public static String createApiName = "yz.parking.create";
    public static String queryStatusName = "yz.mch.state.query";

    public static String getLinkApiName = "yz.mch.openpay";

    public static String queryApiName = "yz.trade.query";
    public static String closeApiName = "yz.trade.close";
    public static String billApiName = "yz.trade.data.download";

    private String serviceName;

    private String notifyUrl;

    private String webNotifyUrl;

    private String publicKeyPath;

    private String privateKeyPath;

    private Boolean useSandboxEnv;

    public void setOpenIdUrl(String openIdUrl) {
        YzConfig.openIdUrl = openIdUrl;
    }

    public void setPlateBannerUrl(String plateBannerUrl) {
        YzConfig.PLATE_BANNER_URL = plateBannerUrl;
    }

    public void setSytBannerUrl(String sytBannerUrl) {
        YzConfig.SYT_BANNER_URL = sytBannerUrl;
    }

    public void setPayBannerUrl(String payBannerUrl) {
        YzConfig.PAY_BANNER_URL = payBannerUrl;
    }

    public void setPayUrl(String payUrl) {
        YzConfig.payUrl = payUrl;
    }

    public void setV2Url(String v2Url) {
        YzConfig.V2_URL = v2Url;
    }

}
