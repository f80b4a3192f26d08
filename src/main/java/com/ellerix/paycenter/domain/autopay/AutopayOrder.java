package com.ellerix.paycenter.domain.autopay;

import lombok.Data;

import java.io.Serializable;

/**
 * 无感支付订单 autopay_order: 车辆的一次停车 (入场通知写入, 离场通知更新)
 */
@Data
public class AutopayOrder implements Serializable {
    /**
     * Times are strings in yyyy-MM-dd HH:mm:ss, so text order matches time order only while that
     * exact format holds.
     */
    private Integer id;
    private String parkCode;
    /** 停车场系统订单号 */
    private String orderNum;
    private String plateNum;
    /** 入场时间 yyyy-MM-dd HH:mm:ss */
    private String enterTime;
    /** 出场时间 yyyy-MM-dd HH:mm:ss */
    private String exitTime;
    /** 1: 在场, 0: 已离场 */
    private Integer status;
    /** 1: 已开通无感支付 (银联签约推送), 0: 未开通 */
    private Integer openStatus;
}
