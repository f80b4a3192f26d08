/*
 * Holds one record from a payment or reconciliation query, with every value kept as a string,
 * including the amount in fen; Lombok generates its accessors.
 */
package com.ellerix.paycenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/**
 * 
 * 查询支付结果返回
 */
@Data
public class CcbPayBillBaseResult implements Serializable{
	/**
	 * Deserialization rejects a stream whose id differs from this one.
	 */
	private static final long serialVersionUID = -7687458652694204034L;
	
	/**停车场唯一ID**/
	private String parkCode;
	/**支付完成时间**/
	private String tradeTime;
	/**商户公众账号ID**/
	private String appId;
	/**建行支付流水号**/
	private String TradeNo;
	/**建行支付设备号***/
	private String deviceInfo;
	/**商户支付单号(商户交易凭证)**/
	private String outTradeNo;
	/**应付总额 / 订单金额（单位：分）**/
	private String totalFee; 
	/**SUCCESS：支付成功**/
	private String tradeState;
}
