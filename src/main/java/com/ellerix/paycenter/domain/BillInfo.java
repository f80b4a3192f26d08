package com.ellerix.paycenter.domain;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 对账详单 bill_info
 * parkId is a primitive long, as its callers pass both a long and an Integer.
 */
@Data
public class BillInfo implements Serializable {
    private Integer id;
    private long parkId;
    private String appid;
    private String tradeTime;
    private String tradeNo;
    private String outTradeNo;
    /**
     * Totals are Double, so two totals can differ by rounding even when they look equal.
     */
    private Double thirdTotal;
    private Double platformTotal;
    private String thirdStatus;
    private String platformStatus;
    private Integer result;
    private String describe;
    /**
     * The name is spelled as it stands, so the accessors are getBillPlatfrom and setBillPlatfrom.
     */
    private Integer billPlatfrom;
    private Date createTime;
}
