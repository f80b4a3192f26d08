/*
 * Describes a vehicle leaving a car park by park code, plate, colour and Long exit time, plus a
 * serial number like ParkingEnterResponse's.
 */
package com.ellerix.paycenter.domain.aliparking;

import lombok.Data;

import java.io.Serializable;

@Data
public class ParkingExit implements Serializable {

    /**
     * 车场编号
     */
    private String parkCode;

    /**
     * 车牌号码
     */
    private String plateNum;

    /**
     * 出场时间 yyyyMMdd
     */
    private Long exitTime;

    /**
     * 车身颜色
     */
    private String carColor;

    /**
     *  现场流水号
     */
    private String serialNo;
}
