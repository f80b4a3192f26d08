/*
 * Despite the name, carries a single bill line rather than a summary: order ids, trade time,
 * device, amount and state, all as strings.
 */
package com.ellerix.paycenter.domain.request;

import lombok.Data;

import java.io.Serializable;

@Data
public class AppHzPayBillBaseResult implements Serializable {
    /**
     * A fixed serial version keeps Java serialization stable while the fields stay unchanged.
     */
    private static final long serialVersionUID = -7687458652694204034L;

    /**
     *支付订单号
     * */
    private   String transactionId;
    /**
     * 交易时间
     * **/
    private   String tradeTime;
    /**
     * 公众账号id
     **/
    private   String appId;
    /**
     *交易号
     **/
    private  String TradeNo;
    /**
     * 设备号
     **/
    private   String deviceInfo;
    /**
     * 商户订单号
     **/
    private   String outTradeNo;
    /**
     * 订单金额 **
     */
    private String totalFee;
    /**
     * 交易状态 **
     */
    private String tradeState;
}
