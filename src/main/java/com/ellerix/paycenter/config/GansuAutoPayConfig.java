/*
 * Exposes a single setting that callers read through the Lombok getter getUrl; it stays null when
 * the property is missing.
 */
package com.ellerix.paycenter.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 甘肃银行无感支付（金善捷）网关地址, paycenter.gansu-autopay.url; 与甘肃银行聚合支付的 GanSuConfig 无关
 */
@Data
@Component
@ConfigurationProperties(prefix = "paycenter.gansu-autopay")
public class GansuAutoPayConfig {

    private String url;
}
