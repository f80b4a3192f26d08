/*
 * Serializable carrier for an exit payment request, giving the park, trade, plate, entry and exit
 * times, fees and the exit type.
 */
package com.ellerix.paycenter.domain.autopay.request;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * Every field except orderNum carries the project's NotNull annotation; Lombok adds getters,
 * setters and toString but no equals or hashCode, and both fees are strings in fen that callers
 * must parse.
 */
@Setter
@Getter
@ToString
public class ExitpayRequest implements Serializable {
    /**
     * 停车场编号
     */
    @NotNull
    private String parkCode;
    /**
     * 平台传入的订单号
     */
    @NotNull
    private String tradeNo;
    /**
     * 车牌号码
     */
    @NotNull
    private String plateNum;
    /**
     * 入场时间( "yyyy-MM-dd HH:mm:ss")
     */
    @NotNull
    private String enterTime;
    /**
     * 出场时间( "yyyy-MM-dd HH:mm:ss")
     */
    @NotNull
    private String exitTime;
    /**
     * 停车总费用, 单位：分
     */
    @NotNull
    private String totalPrice;
    /**
     * 未支付总费用, 单位：分
     */
    @NotNull
    private String unpayPrice;
    /**
     * 无感支付出场类型
     * 1：出场缴费，车辆入场，未支付，在有效通行时间内离场
     * 2：出场免费，车辆入场，不需缴费就直接离场。
     * 3：出场还有未支付金额，车辆入场，支付部分费用，未支付的费用在出场时前，支付完成才能出场
     */
    @NotNull
    private String noSenseType;
    /**
     * 停车场系统订单号
     */
    private String orderNum;
}
