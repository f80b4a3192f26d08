package com.ellerix.paycenter.domain.rmps;

import lombok.Data;

import java.io.Serializable;

/**
 * 融合支付订单通知请求
 */
@Data
public class NotifyRmpOrderRequest implements Serializable {

    /** 订单号 */
    private String orderNum;
    /** 订单金额 */
    private Integer billAmount;
    /** 交易号 */
    private String tradeNo;
    /** 支付结果 */
    private String payResult;
    /** 支付时间 */
    private Long payTime;
    /** 支付状态 1:未支付 2:支付成功 3:支付失败 */
    private Integer payStatus;
    /** 支付方式 */
    private Integer payWay;
}
