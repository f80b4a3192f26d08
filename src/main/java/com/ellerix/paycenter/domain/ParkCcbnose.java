/*
 * Has the same fields as ParkCcb but maps the separate park_ccbnose table, so the two
 * configurations are stored independently.
 */
package com.ellerix.paycenter.domain;

import lombok.Data;

import java.io.Serializable;

/**
 * 车场建行无感支付配置 park_ccbnose
 */
@Data
public class ParkCcbnose implements Serializable {
    private Integer id;
    private String parkCode;
    private String merchantId;
    private String posId;
    private String branchId;
    private String merchantType;
    private String pubKey;
}
