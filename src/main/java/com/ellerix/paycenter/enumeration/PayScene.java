/*
 * Payment scene codes; only 1 is defined here, and autopay uses its own constant 2.
 */
package com.ellerix.paycenter.enumeration;

/**
 * 支付场景（account_record.pay_scene），无感支付为 2
 */
public enum PayScene {

    主动支付(1);

    private final Integer value;

    PayScene(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
