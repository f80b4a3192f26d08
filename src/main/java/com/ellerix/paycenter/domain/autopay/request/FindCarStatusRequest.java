/*
 * Serializable holder of three strings naming a car park, an order and a plate; Lombok generates
 * its accessors and toString.
 */
package com.ellerix.paycenter.domain.autopay.request;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

@Getter
@Setter
@ToString
public class FindCarStatusRequest implements Serializable {
    /**
     * 车场编号
     */
    private String parkCode;
    /**
     * 订单号
     */
    private String orderNum;
    /**
     * 车牌号
     */
    private String plateNum;
}
