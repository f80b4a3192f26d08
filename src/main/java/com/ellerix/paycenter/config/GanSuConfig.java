package com.ellerix.paycenter.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Spring binds the instance fields from paycenter.gs.* (notifyUrl, isTestEnv). The static
 * constants and names below are fixed in code and ignored by binding.
 */
@Data
@Component
@ConfigurationProperties(prefix = "paycenter.gs")
public class GanSuConfig {

    public static final String SIGN_TYPE = "MD5";
    public static final String BODY = "停车费";
    public static final String IP = "0.0.0.0";

    /**
     * These are non-final statics, so any reassignment changes them for every caller in the JVM.
     */
    public static String authApiName = "unified.trade.native";
    public static String microApiName = "unified.trade.micropay";
    public static String wxJsApiName = "pay.weixin.jspay";
    public static String aliJsApiName = "pay.alipay.jspay";
    public static String queryName = "unified.trade.query";

    private String notifyUrl;

    /**
     * Boolean stays null when the property is absent, so unboxing it directly would throw.
     */
    private Boolean isTestEnv;
}
