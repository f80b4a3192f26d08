/*
 * Carries a vehicle entry notification as plain strings, with Lombok @Data generating accessors,
 * equals, hashCode and toString.
 */
package com.ellerix.paycenter.domain.autopay.request;

import lombok.Data;

/**
 * 车牌入场请求数据
 *
 */
@Data
public class AbcEnterNotifyRequest {
    private String partnerId;                    // 合作伙伴ID
    private String parkId;                    // 运营商停车场ID
    private String carNo;                     // 车牌识别号码
    private String seqNo;                     // 车牌入场ID
    private String entryTime;                 // 入场时间
}
