/*
 * One-letter trade status codes; the autopay deduction stores S after a confirmed charge and E
 * after a refused one.
 */
package com.ellerix.paycenter.enumeration;

/**
 * 支付中心交易状态（account_record.status）
 */
public enum PayCenterTradeStatus {

    /** 支付成功 */
    SUCCESS("S"),
    /** 待支付 */
    WAIT("W"),
    /** 支付失败 */
    ERROR("E");

    private final String code;

    PayCenterTradeStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
