/*
 * Per-park Alipay parking settings linking the local parkCode to the Alipay park id, the receiving
 * account, the park merchant pid and the business type.
 */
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
    /**
     * Filled by database auto-increment on insert, as IdType.AUTO requests.
     */
    @TableId(type = IdType.AUTO)
    private Integer id;
    private String parkCode;
    private String aliParkId;
    /**
     * 车场收款支付宝账号
     */
    private String zfbAccount;
    /**
     * 车场商户pid
     */
    private String sidePartnerId;
    /**
     * 1 场库, 2 路内
     */
    private Integer bizType;
    private Date updateTime;
}
