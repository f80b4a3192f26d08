/*
 * Report of a payment an app already collected: park, trade number, trade type code, price in
 * cents and center info.
 */
package com.ellerix.paycenter.domain.normalpay.request;

import lombok.Data;

import java.io.Serializable;

/**
 * APP已收款的缴费流水
 */
@Data
public class HzfiedOrderRequest implements Serializable {

    private String parkCode;

    private String tradeNo;

    private String selectTradeType;

    /**
     * 金额, 单位分
     */
    private Integer price;

    private String centerInfo;
}
