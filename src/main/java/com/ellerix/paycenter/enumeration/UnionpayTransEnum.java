/*
 * Pairs each UnionPay autopay operation with its request and response TransId; the two factories
 * match incoming codes against getRequestTransId, and handlers reply with getResponseTransId.
 */
package com.ellerix.paycenter.enumeration;

/**
 * 银联无感支付的交易码 (TransId), 请求和应答各一个.
 * 银行的交易码不在代码中: 这里取的是自定的简单交易码, 接入银行时换成银行给出的交易码.
 */
public enum UnionpayTransEnum {

    签约状态推送("SIGN_NOTIFY", "SIGN_NOTIFY_RESP"),
    车辆场内状态查询("CAR_STATUS_QUERY", "CAR_STATUS_QUERY_RESP"),
    /**
     * The deduction service sends this one; the notification factories do not map it.
     */
    无感支付扣费("EXIT_PAY", "EXIT_PAY_RESP");

    private final String requestTransId;

    private final String responseTransId;

    UnionpayTransEnum(String requestTransId, String responseTransId) {
        this.requestTransId = requestTransId;
        this.responseTransId = responseTransId;
    }

    public String getRequestTransId() {
        return requestTransId;
    }

    public String getResponseTransId() {
        return responseTransId;
    }
}
