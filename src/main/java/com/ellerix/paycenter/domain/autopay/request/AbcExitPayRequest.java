package com.ellerix.paycenter.domain.autopay.request;

import lombok.Data;

/**
 * 车辆出场请求数据
 *
 */
@Data
public class AbcExitPayRequest {
    private String partnerId;               // 合作伙伴 ID
    private String parkId;                  // 运营商停车场 ID
    private String merchantId;              // 该停车场/车位对应的农行商户号
    private String carNo;                   // 车牌识别号码
    /**
     * entrySeqNo matches the seqNo of the entry notification, linking this exit to its entry
     * record.
     */
    private String entrySeqNo;              // 车牌入场ID
    private String seqNo;                   // 车牌出场ID
    private String payType;                 // 支付方式
    private String payTime;                 // 支付时间
    /**
     * Amounts stay Strings here; payTotal and payAmt are kept separately, so they may differ.
     */
    private String payTotal;                // 消费总金额
    private String payAmt;                  // 支付金额
    private String entryTime;               // 入场时间
    private String exitTime;                 // 出场时间
}
