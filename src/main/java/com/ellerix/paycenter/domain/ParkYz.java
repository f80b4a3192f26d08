/*
 * Maps one park_yz row recording a park's Yz onboarding: merchant and sub-merchant ids, the Alipay
 * park id, the notify address, a status code and the creation time. The id is assigned by
 * auto-increment.
 */
package com.ellerix.paycenter.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 车场云纵进件信息 park_yz
 */
@Data
public class ParkYz implements Serializable {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer parkId;
    private String parkCode;
    private String mchId;
    private String subMchid;
    private String aliParkId;
    private String notifyUrl;
    private Integer status;
    private Date createTime;
}
