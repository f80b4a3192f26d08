package com.ellerix.paycenter.api.request;

import lombok.Data;

import java.io.Serializable;

/**
 * 支付宝停车缴费下单请求
 */
@Data
public class AliParkingOrderRequest implements Serializable {
    /**
     * 停车场编号
     */
    private String parkCode;
    /**
     * 平台订单号(入场时的orderNo)
     */
    private String orderNum;
    /**
     * 交易流水号
     */
    private String tradeNo;
    /**
     * 金额, 单位分
     */
    private String amount;
    /**
     * 商品描述
     */
    private String productInfo;
    /**
     * 支付宝用户id
     */
    private String userId;
    /**
     * 附加信息
     */
    private String extraInfo;
}
