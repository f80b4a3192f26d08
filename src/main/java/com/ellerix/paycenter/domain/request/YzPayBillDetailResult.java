package com.ellerix.paycenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/**
 * 云纵对账单的一条流水
 */
@Data
public class YzPayBillDetailResult implements Serializable {
    /** 云纵交易号 */
    private String transactionId;
    /** 交易时间 */
    private String tradeTime;
    /** 商户号 */
    private String appId;
    /** 商户订单号 */
    private String outTradeNo;
    /** 订单金额 (元) */
    private String totalFee;
    /** 交易状态 */
    private String tradeState;
    /** 支付方式-支付类型 */
    private String deviceInfo;
}
