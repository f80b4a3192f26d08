package com.ellerix.paycenter.api.request;

import lombok.Data;

import java.io.Serializable;

/**
 * 支付宝停车缴费无感扣费请求
 */
@Data
public class AliParkingAutoPayRequest implements Serializable {
    /**
     * 停车场编号
     */
    private String parkCode;
    /**
     * 平台订单号(入场时的orderNo)
     */
    private String orderNo;
    /**
     * 车牌
     */
    private String plateNum;
    /**
     * 交易流水号
     */
    private String tradeNo;
    /**
     * 扣费金额, 单位分
     */
    private Integer amount;
}
