/*
 * Input for an Alipay parking auto-deduction: which park and plate, the subject, the amount in
 * cents, the trade number, and the serial number obtained at entry.
 */
package com.ellerix.paycenter.domain.aliparking;

import lombok.Data;

import java.io.Serializable;

/**
 * 支付宝停车缴费代扣请求
 */
@Data
public class ParkingAutoPay implements Serializable {

    private String parkCode;

    private String plateNum;

    /**
     * 订单标题
     */
    private String subject;

    /**
     * 交易流水号, 与车场编号拼成商户订单号
     */
    private String tradeNo;

    /**
     * 扣费金额, 单位分
     */
    private Integer amount;

    private String plateColor;

    /**
     * 入场时支付宝返回的流水号
     */
    private String serialNo;
}
