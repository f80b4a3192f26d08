package com.ellerix.paycenter.domain.autopay.request;

import lombok.Data;

/**
 * 金善捷发起支付请求参数父类
 */
@Data
public class GanSuBaseRequest {
    /**
     * 交易码（IXXX）
     */
    protected String transName;

    /**
     * 加密明文
     */
    protected String Plain;

    /**
     * 签名
     */
    protected String Signature;
}
