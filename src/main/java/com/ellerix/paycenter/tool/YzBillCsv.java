package com.ellerix.paycenter.tool;

import lombok.Data;

/**
 * 云纵对账单的一行 (CSV 标题行即属性名)
 */
@Data
public class YzBillCsv {
    /** 交易时间 */
    private String time;
    /** 商户号 */
    private String mchId;
    /** 商户订单号 */
    private String tradeNo;
    /** 云纵交易号 */
    private String transactionId;
    /** 交易金额 (元) */
    private String price;
    /** 支付方式 WECHAT / ALIPAY */
    private String payWay;
    /** 支付类型 CODEPAY / JSAPIPAY */
    private String payType;
}
