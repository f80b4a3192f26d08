package com.ellerix.paycenter.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Bound from paycenter.wx.*. Unset properties leave fields null.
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
}
