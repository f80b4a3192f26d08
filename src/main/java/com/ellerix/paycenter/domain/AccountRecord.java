/*
 * Maps one account_record row: a park's trade with its platform and outside trade numbers, type,
 * status and income, the payer's openId or userId, and the trade, payment and creation times.
 */
package com.ellerix.paycenter.domain;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 交易流水 account_record
 */
@Data
public class AccountRecord implements Serializable {
    private Integer id;
    private String parkCode;
    private String tradeNo;
    private String outTradeNo;
    private String tradeType;
    private String terminalType;
    private Integer payScene;
    private Integer income;
    private String status;
    private Date tradeDate;
    private Date payTime;
    private Date createTime;
    private String openId;
    private String userId;
    private String centerInfo;
    private String centerSeqId;
}
