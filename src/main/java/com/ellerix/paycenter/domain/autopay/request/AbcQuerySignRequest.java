package com.ellerix.paycenter.domain.autopay.request;

import lombok.Data;

/**
 * 签约协议查询
 */
@Data
public class AbcQuerySignRequest {
    /**
     * 绑定申请的合作商唯一编号
     */
    private String partnerId;

    /**
     * 绑定车牌号
     */
    private String carNo;

    /**
     * 绑定申请的唯一流水号
     */
    private String seqNo;

}
