/*
 * Carries one response's plain fields as strings, like GanSuIMPRResponsePlain but with a channel
 * clearing date and no terminal code.
 */
package com.ellerix.paycenter.domain.autopay.response;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hashing also compare the fields inherited from the base class.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GanSuIMSPResponsePlain extends GanSuBaseResponsePlain {

    /**
     * 交易码
     */
    protected String TranAbbr;

    /**
     * 商户日期时间
     */
    protected String MerchantDateTime;

    /**
     * 渠道清算日期
     */
    protected String ClearDate;

    /**
     * 商户订单号
     */
    protected String OrderId;

    /**
     * 商户号
     */
    protected String MerchantId;

    /**
     * 交易金额
     */
    protected String TransAmount;

    /**
     * 交易流水号
     */
    protected String TransSeqNo;

}
