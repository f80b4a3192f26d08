/*
 * Maps one park_fujian row giving a park's merchant number and device number; the id comes from
 * database auto-increment.
 */
package com.ellerix.paycenter.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import lombok.Data;

import java.io.Serializable;

/**
 * 车场福建支付配置 park_fujian
 */
@Data
public class ParkFujian implements Serializable {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private String parkCode;
    private String mchNo;
    private String deviceNo;
}
