/*
 * Holds a response's result, order, amount, trace, error and signature fields, all kept as
 * strings.
 */
package com.ellerix.paycenter.domain.autopay.response;

import lombok.Data;

import java.io.Serializable;

/**
 * Lombok generates accessors named after the upper-case fields, such as getRESULT.
 */
@Data
public class CcbUnionpayUndefinedResponse implements Serializable {

    //状态码
    private String RESULT;
    //订单号
    private String ORDERID;
    //总金额
    private String AMOUNT;
    //跟踪ID
    private String TRACEID;
    //错误编号
    private String ERRORCODE;
    //错误信息
    private String ERRORMSG;
    //签名
    private String SIGN;
}
