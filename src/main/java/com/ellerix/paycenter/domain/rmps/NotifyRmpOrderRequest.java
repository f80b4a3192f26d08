package com.ellerix.paycenter.domain.rmps;

import java.io.Serializable;

import lombok.Data;

/**
 * 融合支付订单通知请求
 */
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
     * 支付状态 1:未支付 2:支付成功 3:支付失败
     */
    private Integer payStatus;
    /**
     * 支付方式
     */
    private Integer payWay;

}
