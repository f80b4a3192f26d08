/*
 * Per-park UnionPay autopay settings: merCode is sent as MerCode, and secretKey signs requests and
 * verifies replies.
 */
package com.ellerix.paycenter.domain.autopay;

import lombok.Data;

import java.io.Serializable;

/**
 * 车场银联无感支付配置 park_unionpay
 */
@Data
public class ParkUnionpay implements Serializable {
    private Integer id;
    private String parkCode;
    private String merCode;
    private String secretKey;
}
