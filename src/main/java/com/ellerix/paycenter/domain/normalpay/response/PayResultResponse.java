/*
 * Payment query answer: the trade number with its status code, S, W or E.
 */
package com.ellerix.paycenter.domain.normalpay.response;

import lombok.Data;

import java.io.Serializable;

/**
 * 支付结果
 */
@Data
public class PayResultResponse implements Serializable {

    private String tradeNo;

    /**
     * PayCenterTradeStatus的code
     */
    private String tradeStatus;
}
