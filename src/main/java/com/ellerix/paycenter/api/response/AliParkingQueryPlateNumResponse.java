/*
 * Returns the plate number and Alipay user id found by an Alipay parking query.
 */
package com.ellerix.paycenter.api.response;

import lombok.Data;

import java.io.Serializable;

/**
 * 支付宝停车缴费查询车牌结果
 */
@Data
public class AliParkingQueryPlateNumResponse implements Serializable {
    private String plateNum;
    /**
     * 支付宝用户id
     */
    private String userId;
}
