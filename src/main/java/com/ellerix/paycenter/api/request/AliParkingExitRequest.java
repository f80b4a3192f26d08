/*
 * Serializable data holder for a vehicle leaving a car park, carrying the park, the plate, the
 * order and both the entry and exit times.
 */
package com.ellerix.paycenter.api.request;

import lombok.Data;

import java.io.Serializable;

@Data
public class AliParkingExitRequest implements Serializable {
    /**
     * 停车场编号
     */
    private String parkCode;
    /**
     * 车牌
     */
    private String plateNum;

    /**
     * 出场时间，毫秒级时间戳
     */
    private Long exitTime;

    /**
     * 入场时间，毫秒级时间戳
     */
    private Long enterTime;
    /**
     * 平台订单号
     */
    private String orderNo;
    /**
     * 停车场名称
     */
    private String parkName;
}
