/*
 * Input for creating an order: caller pid, park, trade number, price as a string of cents, the
 * SelectTradeType code, optional payer fields (payCode, openId, userId), product and extra info,
 * center info and a return URL.
 */
package com.ellerix.paycenter.domain.normalpay.request;

import lombok.Data;

import java.io.Serializable;

/**
 * 统一下单请求
 */
@Data
public class UnifiedOrderRequest implements Serializable {

    private String pid;

    private String parkCode;

    private String tradeNo;

    /**
     * 金额, 单位分
     */
    private String price;

    /**
     * 下单类型, SelectTradeType的code
     */
    private String selectTradeType;

    /**
     * 付款码
     */
    private String payCode;

    private String openId;

    private String userId;

    private String productInfo;

    /**
     * 附加信息(JSON: plateNum, enterTime)
     */
    private String extraInfo;

    private String centerInfo;

    private String retUrl;
}
