/*
 * Describes a vehicle entering a car park by park code, plate number, colour and entry time stored
 * as a Long.
 */
package com.ellerix.paycenter.domain.aliparking;

import lombok.Data;

import java.io.Serializable;

@Data
public class ParkingEnter implements Serializable {

    /**
     * 车场编号
     */
    private String parkCode;

    /**
     * 车牌号码
     */
    private String plateNum;

    /**
     * 进场日期 yyyyMMdd
     */
    private Long enterTime;

    /**
     * 车身颜色
     */
    private String carColor;
}
