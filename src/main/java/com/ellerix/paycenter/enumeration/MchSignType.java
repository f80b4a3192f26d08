/*
 * Two merchant sign types with Integer codes, ordinary merchant 1 and special merchant 2, read
 * through getType.
 */
package com.ellerix.paycenter.enumeration;

/**
 * 商户签约类型（park_weixin/park_alipay.sign_type），特约商户使用上级商户的配置
 * 取值为小整数：调用方以 == 比较 Integer
 */
public enum MchSignType {

    普通商户(1),
    特约商户(2);

    private final Integer type;

    MchSignType(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }
}
