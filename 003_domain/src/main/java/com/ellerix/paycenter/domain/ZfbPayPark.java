package com.ellerix.paycenter.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 车场支付宝停车配置 zfb_pay_park
 */
@Data
public class ZfbPayPark implements Serializable {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private String parkCode;
    private String aliParkId;
    private Date updateTime;
}
