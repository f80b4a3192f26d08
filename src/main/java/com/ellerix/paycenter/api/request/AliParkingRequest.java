/*
 * Carries the park details pushed to Alipay; latitude and longitude are strings, and parkType
 * takes the codes 1 to 3.
 */
package com.ellerix.paycenter.api.request;

import lombok.Data;

import java.io.Serializable;

/**
 * 车场信息同步到支付宝
 */
@Data
public class AliParkingRequest implements Serializable {
    private String parkCode;
    private String parkName;
    private String parkPhone;
    private String parkAddress;
    /**
     * 车场类型: 1 室内, 2 室外, 3 室内+室外
     */
    private Integer parkType;
    private String latitude;
    private String longitude;
    /**
     * 高德地图poi
     */
    private String poi;
}
