/*
 * Holds one parking order record with its Alipay payment details; Lombok @Data generates the
 * accessors, equals, hashCode and toString, and Serializable allows instances to be serialized.
 */
package com.ellerix.paycenter.domain.aliparking;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class ParkingOrderSync implements Serializable{
    private String userId;        //    支付宝user_id
    private String parkCode;      //    商户车场编号
    private String parkName;      //    商户车场名称
    private String plateNum;      //    车牌号
    private String orderNo;       //    订单号
    private Integer status;       //    订单状态
    private Date orderTime;       //    订单生成时间
    private String zfbOrderNo;    //    支付宝订单号
    private Date payTime;         //    缴费时间
    private Integer payType;      //    缴费方式
    private Integer amount;       //    停车费用
    /**
     * Entry and exit times are Long timestamps, unlike orderTime and payTime, which are Date
     * objects.
     */
    private Long enterTime;       //    入场时间（unix时间戳）
    private Long exitTime;        //    出场时间（unix时间戳）

}
