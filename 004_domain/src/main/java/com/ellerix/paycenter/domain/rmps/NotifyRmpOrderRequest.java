package com.ellerix.paycenter.domain.rmps;

import java.io.Serializable;

import lombok.Data;

@Data
public class NotifyRmpOrderRequest implements Serializable {

    /**
     * 平台订单号
     */
    private String orderNum;
    /**
     * 应支付金额
     */
    private Integer billAmount;
    /**
     * 交易流水号
     */
    private String tradeNo;
    /**
     * 支付结果
     */
    private String payResult;
    /**
     * 支付完成时间
     */
    private Long payTime;
    /**
     * 支付状态
     */
    private Integer payStatus;

}
