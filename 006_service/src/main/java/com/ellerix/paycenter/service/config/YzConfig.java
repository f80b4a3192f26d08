package com.ellerix.paycenter.service.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Only the instance fields bind from paycenter.yz.*. The static URLs and API names are hard-coded
 * and unaffected by configuration.
 */
@Data
@Component
@ConfigurationProperties(prefix = "paycenter.yz")
public class YzConfig {

    public static String openIdUrl = "http://opengate.yunzongnet.com/auth/openid";
    public static String PLATE_BANNER_URL = "https://ac.yunzongnet.com/api/getAc/516312037043785728";
    public static String SYT_BANNER_URL = "https://ac.yunzongnet.com/api/getAc/516312175422226432";
    public static String PAY_BANNER_URL = "https://ac.yunzongnet.com/api/getAc/516312537487167488";

    public static String payUrl = "http://opengate.yunzongnet.com/gateway.do";
    public static String V2_URL = "https://po.yunzongnet.com/api/v2/gateway";
    public static String version = "1.0";
    public static String version2 = "2.0";
    public static String chartSet = "UTF-8";
    /**
     * Value of the signType static, not the binding of any property.
     */
    public static String signType = "RSA2";  //生成签名方式
    public static String TRADE_PAY = "yt.trade.common";
    public static String QUERY_PAY = "yt.trade.query";
    public static String CREATE_PARK = "yt.parking.create";
    public static String INPUT_PARK = "yt.mch.openpay";
    public static String INPUT_QUERY = "yt.mch.state.query";
    public static String AUTH_OPEN = "yt.third.userid";

    /**
     * Mutable statics are shared by every instance and thread, so reassigning one affects all
     * requests.
     */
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

    /**
     * Key paths come only from configuration and are null when unset.
     */
    private String publicKeyPath;

    private String privateKeyPath;

    /**
     * Null when unset, so check it before unboxing to boolean.
     */
    private Boolean useSandboxEnv;

}
