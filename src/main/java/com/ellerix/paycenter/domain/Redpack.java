package com.ellerix.paycenter.domain;

import lombok.Data;

import java.io.Serializable;

/**
 * 红包 redpack
 */
@Data
public class Redpack implements Serializable {
    private Integer id;
    /** 停车场唯一id */
    private String parkCode;
    /** 平台交易流水号 */
    private String tradeNo;
    /** 微信商户订单号 (mch_billno) */
    private String outTradeNo;
    /**
     * prePayId is the value RedpackDao.selectByPreId looks up.
     */
    private String prePayId;
    /** 微信红包状态 (SENDING/SENT/FAILED/RECEIVED/RFUND_ING/REFUND) */
    private String status;
    /** 金额, 单位分 */
    private Integer amount;
    private String sendName;
    private String unionId;
    private String remark;
    /** 红包模式, 2使用平台微信配置, 其余使用车场配置 */
    private Integer redpackModel;
}
