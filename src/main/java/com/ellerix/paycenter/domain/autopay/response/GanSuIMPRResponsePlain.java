/*
 * Carries one response's plain fields as strings, adding order, merchant, terminal, amount, serial
 * and clearing-date values to the fields of the base response.
 */
package com.ellerix.paycenter.domain.autopay.response;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates accessors such as getTranAbbr, and equals and hashCode also compare the
 * inherited fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GanSuIMPRResponsePlain extends GanSuBaseResponsePlain {

    /**
     * 交易码
     */
    protected String TranAbbr;

    /**
     * 商户日期时间
     */
    protected String MerchantDateTime;

    /**
     * 商户订单号
     */
    protected String OrderId;

    /**
     * 商户号
     */
    protected String MerchantId;

    /**
     * 终端号
     */
    protected String TermCode;

    /**
     * 交易金额
     */
    protected String TransAmount;

    /**
     * 交易流水号
     */
    protected String TransSeqNo;

    /**
     * 清算日期
     */
    protected String ClearDate;

}
