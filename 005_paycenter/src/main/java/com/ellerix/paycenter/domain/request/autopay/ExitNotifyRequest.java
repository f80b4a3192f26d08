package com.ellerix.paycenter.domain.request.autopay;

import com.ellerix.common.annotation.NotNull;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * Exit notification. paidPrice is a String holding fen, so it must be parsed before any
 * arithmetic. noSenseType is "1", "2" or "3", as a string.
 */
@Setter
@Getter
@ToString
public class ExitNotifyRequest implements Serializable {
    /**
     * 停车场唯一编号
     */
    @NotNull
    private String parkCode;
    /**
     * 订单号
     */
    @NotNull
    private String orderNum;
    /**
     * 车牌号码
     */
    @NotNull
    private String plateNum;
    /**
     * 出场时间( "yyyy-MM-dd HH:mm:ss")
     */
    @NotNull
    private String exitTime;
    /**
     * 支付总费用, 单位：分
     */
    @NotNull
    private String paidPrice;
    /**
     * 无感支付出场类型
*                			1：出场缴费，车辆入场，未支付，在有效通行时间内离场
*                			2：出场免费，车辆入场，不需缴费就直接离场。
*                			3：出场还有未支付金额，车辆入场，支付部分费用，未支付的费用在出场时前，支付完成才能出场
     */
    @NotNull
    private String noSenseType;
}
