/*
 * Carries a vehicle exit notice of centre code, order ID, plate number, exit time, amount paid and
 * exit type, all as strings. The getters and setters are written by hand, and Lombok @ToString
 * builds toString from the fields. Each field carries the project's own @NotNull annotation, but
 * the class itself checks nothing.
 */
package com.ellerix.paycenter.domain.autopay.request;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.ToString;

import java.io.Serializable;

/**
 * The generated toString includes every field, so the plate number and order ID appear in the
 * string it returns.
 */
@ToString
public class ExitNotifyRequest implements Serializable {

    /**
     * This annotation comes from com.ellerix.commonbase, and the setters below still accept null.
     */
    @NotNull
    private String parkCode; //中心编号
    @NotNull
    private String orderNum; //订单Id
    @NotNull
    private String plateNum; //车牌号
    @NotNull
    private String exitTime; //出场时间
    /**
     * The paid amount is kept as a string, so its unit and format depend on the sender.
     * 支付总费用, 单位：分
     */
    @NotNull
    private String paidPrice; //实付金额
    /**
     * 无感支付出场类型
     * 1：出场缴费，车辆入场，未支付，在有效通行时间内离场
     * 2：出场免费，车辆入场，不需缴费就直接离场。
     * 3：出场还有未支付金额，车辆入场，支付部分费用，未支付的费用在出场时前，支付完成才能出场
     */
    @NotNull
    private String noSenseType;//信用免密码类型

    public void setParkCode(String parkCode) {
        this.parkCode = parkCode;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public void setExitTime(String exitTime) {
        this.exitTime = exitTime;
    }

    /**
     * The value is stored as given, with no parsing or range check, so empty or non-numeric text
     * passes through.
     */
    public void setPaidPrice(String paidPrice) {
        this.paidPrice = paidPrice;
    }

    /**
     * Only the values 1, 2 and 3 are described on the field, but any other string is stored
     * without complaint.
     */
    public void setNoSenseType(String noSenseType) {
        this.noSenseType = noSenseType;
    }

    public String getParkCode() {
        return this.parkCode;
    }

    public String getOrderNum() {
        return this.orderNum;
    }

    public String getPlateNum() {
        return this.plateNum;
    }

    public String getExitTime() {
        return this.exitTime;
    }

    public String getPaidPrice() {
        return this.paidPrice;
    }

    public String getNoSenseType() {
        return this.noSenseType;
    }
}
