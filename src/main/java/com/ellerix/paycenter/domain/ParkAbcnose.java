/*
 * Maps one park_abcnose row: a park's partner and merchant ids plus the pfx certificate path and
 * its password.
 */
package com.ellerix.paycenter.domain;

import lombok.Data;

import java.io.Serializable;

/**
 * 车场农行无感支付配置 park_abcnose
 */
@Data
public class ParkAbcnose implements Serializable {
    private Integer id;
    private String parkCode;
    private String partnerId;
    private String merchantId;
    private String pfxPath;
    private String pfxPWD;
}
