/*
 * Maps one park_weixin row: a park's WeChat app id and secret, merchant and sub-merchant ids, API
 * key, certificate path, payment and refund notify addresses, and its sign type and parent id.
 */
package com.ellerix.paycenter.domain;

import lombok.Data;

import java.io.Serializable;

/**
 * 车场微信支付配置 park_weixin
 */
@Data
public class ParkWeixin implements Serializable {
    private Integer id;
    private Integer parkId;
    private String parkCode;
    private Integer signType;
    private Integer parentId;
    private String appId;
    private String appSecret;
    private String mchId;
    private String subMchId;
    private String apiKey;
    private String certPath;
    private String notifyUrl;
    private String refundNotifyUrl;
}
