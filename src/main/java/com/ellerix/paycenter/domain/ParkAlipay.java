/*
 * Maps one park_alipay row: a park's Alipay app id, partner id, app private key and Alipay public
 * key, its notify, return and quit addresses, and its sign type and parent id.
 */
package com.ellerix.paycenter.domain;

import lombok.Data;

import java.io.Serializable;

/**
 * 车场支付宝配置 park_alipay
 */
@Data
public class ParkAlipay implements Serializable {
    private Integer id;
    private String parkCode;
    private Integer signType;
    private Integer parentId;
    private String appId;
    private String partnerId;
    private String privateKey;
    private String aliPublicKey;
    private String notifyUrl;
    private String returnUrl;
    private String quitUrl;
}
