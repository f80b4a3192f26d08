/*
 * Carries an auto-pay query result, payer id, order number and trade status, with Lombok @Data
 * generating accessors.
 */
package com.ellerix.paycenter.domain.aliparking;

import lombok.Data;

import java.io.Serializable;

@Data
public class ParkingAutoPayQueryResult implements Serializable {

    /**
     *  支付宝会员的2088开头纯16位数字
     */
    private String buyerId;

    /**
     *  订单号
     */
    private String bizTradeNo;

    /**
     * 1:成功，0：失败
     */
    private Long tradeStatus;

}
