/*
 * Maps one park_gansu_nose row: a park's merchant id, the file paths to its public and private
 * keys, and the private key's password. The id is assigned by auto-increment.
 */
package com.ellerix.paycenter.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import lombok.Data;

import java.io.Serializable;

/**
 * 车场甘肃银行无感支付配置 park_gansu_nose
 */
@Data
public class ParkGansuNose implements Serializable {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private String parkCode;
    private String merchantId;
    private String publicKeyPath;
    private String privateKeyPath;
    private String privateKeyPwd;
}
