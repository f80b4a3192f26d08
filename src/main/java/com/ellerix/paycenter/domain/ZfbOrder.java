/*
 * Row of zfb_order: an Alipay parking order for one plate at one park, holding enter and exit
 * times as Long values, Alipay serial and trade numbers, status codes, amount and four timestamps.
 */
package com.ellerix.paycenter.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 支付宝停车订单 zfb_order
 */
@Data
public class ZfbOrder implements Serializable {
    /**
     * MyBatis-Plus leaves id to the database auto-increment on insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer id;
    private String parkCode;
    private String orderNum;
    private String plateNum;
    private String plateColor;
    private Long enterTime;
    private Long exitTime;
    private String zfbSeriNo;
    private Integer payType;
    private Integer status;
    private Integer bizType;
    private Integer amount;
    private String tradeNo;
    private String userId;
    private String outTradeNo;
    private String zfbTradeNo;
    private String content;
    private Date orderTime;
    private Date payTime;
    private Date createTime;
    private Date updateTime;
}
