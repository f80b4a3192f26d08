/*
 * Maps one park_ccb row: a park's Ccb merchant, POS and branch ids, its merchant type and its
 * public key.
 */
package com.ellerix.paycenter.domain;

import lombok.Data;

import java.io.Serializable;

/**
 * 车场建行支付配置 park_ccb
 */
@Data
public class ParkCcb implements Serializable {
    private Integer id;
    private String parkCode;
    private String merchantId;
    private String posId;
    private String branchId;
    private String merchantType;
    private String pubKey;
}
