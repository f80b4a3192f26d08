package com.ellerix.paycenter.domain.autopay.response;

import lombok.Getter;
import lombok.Setter;

/**
 * 银联无感支付通知的应答报文（字段名即报文字段名）
 */
@Setter
@Getter
public class CmbcUnionpayResponse {
    //应答交易码
    private String TransId;
    //应答码
    private String ResultCode;
    //应答信息
    private String ResultMsg;
    //备注，原样返回
    private String Remark;
}
