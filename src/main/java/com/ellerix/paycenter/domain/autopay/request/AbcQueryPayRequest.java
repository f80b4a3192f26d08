/*
 * Carries a payment query as plain strings, with Lombok @Data generating accessors, equals,
 * hashCode and toString.
 */
package com.ellerix.paycenter.domain.autopay.request;

import lombok.Data;

@Data
public class AbcQueryPayRequest {
	private String partnerId;           // 合作伙伴ID
	private String parkId;              // 运营商停车场ID
	private String carNo;               // 车牌识别号码
	private String seqNo;               // 车牌出场ID
	private String orgSeqNo;            // 车牌出场ID的原 ID
}
