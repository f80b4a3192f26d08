package com.ellerix.paycenter.domain.aliparking;

import lombok.Data;

import java.io.Serializable;

/**
 * 车场请求参数
 */
@Data
public class ParkingCreate implements Serializable {

    /**
     * 车场编号
     */
    private String parkCode;

    /**
     * 车场地址
     */
    private String parkAddress;

    /**
     * 车场类型
     * 1 室内
     * 2 室外
     * 3 混合
     */
    private String parkType;

    /**
     * 纬度
     */
    private String latitude;

    /**
     * 经度
     */
    private String longitude;

    /**
     * 车场电话
     */
    private String parkPhone;

    /**
     * 有值状态支付类型
     * 用","分割
     * 1,无需校验现场返回
     * 2,普通支付返回
     * 3,直接免密
     */
    private String payType = "1,2,3";

    /**
     * 车场名称
     */
    private String parkName;

    private String poi;
}
