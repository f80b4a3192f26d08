/*
 * Holds a caller's request as plain strings: access key id, digital signature, encrypted business
 * payload and timestamp.
 */
package com.ellerix.paycenter.domain.request;

import lombok.Data;

@Data
public class ApiHzRequest {

	/**
	 * 调用方数字签名密文
	 */
	private String signatureString;

	/**
	 * 调用方的唯一标识
	 */
	private String accessKeyId;

	/**
	 * 加密后的业务入参密文
	 */
	private String encryptDataString;

	/**
	 * 时间戳
	 */
	private String timestamp;

}
