/*
 * Serializable Lombok @Data bean carrying merchant, POS, branch, order, authorization, amount and
 * remark values, all as unparsed strings, with accessors named after the upper-case fields.
 */
package com.ellerix.paycenter.domain.autopay.request;

import lombok.Data;

import java.io.Serializable;

@Data
public class CcbUnionpayUndefinedRequest implements Serializable {
    private String MERCHANTID;
    /**
     * Unlike the pre-query request, this one carries POSID alongside TERMNO1 and TERMNO2.
     */
    private String POSID;
    private String BRANCHID;
    private String ccbParam;
    private String TXCODE;
    private String MERFLAG;
    private String TERMNO1;
    private String TERMNO2;
    private String ORDERID;
    /**授权号*/
    private String AUTHNO;
    /**支付金额*/
    private String AMOUNT;
    private String PROINFO;
    /**备注1*/
    private String REMARK1;
    /**备注2*/
    private String REMARK2;
}
