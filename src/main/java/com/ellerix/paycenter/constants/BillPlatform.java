/*
 * Maps each bill platform to the integer stored in bill and bill_info. The codes 1 to 5 are
 * persisted, so changing one misreads rows already stored.
 */
package com.ellerix.paycenter.constants;

/**
 * 对账平台（bill/bill_info.bill_platfrom）
 */
public enum BillPlatform {

    /** 微信 */
    WX(1),
    /** 支付宝 */
    ALI(2),
    /** 建设银行 */
    CCB(3),
    /** APP */
    APP(4),
    /** 云纵 */
    YZ(5);

    private final Integer code;

    BillPlatform(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
