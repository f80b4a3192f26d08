/*
 * Serializable carrier for an entry notification, giving which park, order and plate entered, when
 * it entered, and how many spaces remain.
 */
package com.ellerix.paycenter.domain.autopay.request;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * Lombok generates getters, setters and toString only, so equality stays by identity; enterTime is
 * a formatted string rather than a timestamp, and plateColor is a numeric code.
 */
@Setter
@Getter
@ToString
public class EnterNotifyRequest implements Serializable {
    /**
     * 停车场唯一号
     */
    private String parkCode;
    /**
     * 订单号
     */
    private String orderNum;
    /**
     * 车牌号码
     */
    private String plateNum;
    /**
     * 车牌颜色(1:蓝牌,2:黄,3:白牌,4:黑牌)
     */
    private Integer plateColor;
    /**
     * 进场时间( "yyyy-MM-dd HH:mm:ss")
     */
    private String enterTime;
    /**
     * 剩余车位数
     */
    private Integer freeSpace;
    /**
     * 车辆类型
     */
    private String payType;
    /**
     * 无感支付类型
     */
    private String noSenseType;
}
