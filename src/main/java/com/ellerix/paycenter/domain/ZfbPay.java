/*
 * Service-provider Alipay settings: app id, the base64 app private key for signing, the Alipay
 * public key for checking replies, the partner pid and the signature type name.
 */
package com.ellerix.paycenter.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import lombok.Data;

import java.io.Serializable;

/**
 * 支付宝停车服务商配置 zfb_pay
 */
@Data
public class ZfbPay implements Serializable {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private String appId;
    /**
     * 应用私钥(base64 PKCS#8)
     */
    private String privateKey;
    /**
     * 支付宝公钥(base64 X.509)
     */
    private String aliPublicKey;
    /**
     * 服务商pid
     */
    private String partnerId;
    private String signType;
}
