/*
 * Maps one park_gansu_sign row recording a plate's signing with a merchant: the sign type, sign
 * number and status, all kept as strings. The id is assigned by auto-increment.
 */
package com.ellerix.paycenter.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import lombok.Data;

import java.io.Serializable;

/**
 * 甘肃银行无感支付签约信息 park_gansu_sign
 */
@Data
public class ParkGansuSign implements Serializable {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private String merchantId;
    private String plateNum;
    private String signType;
    private String signNo;
    private String signStatus;
}
