/*
 * Plain result of a payment query: response code and description, then car number, payment type,
 * time, total and actual amount, all kept as strings.
 */
package com.ellerix.paycenter.domain.autopay.response;

import lombok.Data;

/**
 * Data generates getters, setters, equals, hashCode and toString over all seven fields.
 */
@Data
public class AbcQueryPayResponse {
    /**
     * 应答代码 Y0000 成功； 订单查询返回状态Y0000代表抵消，不管是完全抵消还是部分抵消都是此返回码
     */
    private String resultCode;

    /**
     * 应答描述
     */
    private String resultDes;

    /**
     * 车辆编号
     */
    private String carNo;

    /**
     * 支付方式
     */
    private String payType;

    /**
     * 支付时间
     */
    private String payTime;

    /**
     * 支付总金额
     */
    private String payTotal;

    /**
     * 实际支付金额
     */
    private String payAmt;
}
