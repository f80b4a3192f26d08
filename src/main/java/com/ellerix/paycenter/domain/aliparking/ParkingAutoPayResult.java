/*
 * Carries the outcome of an automatic parking payment: Alipay user, trade number, payment time,
 * advanced amount as a String, and a repayment link.
 */
package com.ellerix.paycenter.domain.aliparking;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class ParkingAutoPayResult  implements Serializable {

    /**
     *  支付宝会员的2088开头纯16位数字
     */
    private String userId;

    /**
     *  支付宝交易号
     */
    private String zfbTradeNo;

    /**
     *  支付时间
     */
    private Date payTime;

    /**
     *  垫资金额
     */
    private String advanceAmount;

    /**
     * 支付宝代付链接
     */
    private String alipayRepaymentUrl;

}
