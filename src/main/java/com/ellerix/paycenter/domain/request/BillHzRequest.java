/*
 * Carries the bill date and merchant number for a bill request through hand-written getters and
 * setters.
 */
package com.ellerix.paycenter.domain.request;

import lombok.ToString;

/**
 * Only toString is generated, so equals and hashCode stay identity-based.
 */
@ToString
public class BillHzRequest {

	public void setBillDate(String billDate) {
		this.billDate = billDate;
	}

	public void setMerchantNo(String merchantNo) {
		this.merchantNo = merchantNo;
	}

	/**
	 *账单时间
	 */
	private String billDate;

	/**
	 * 商户号
	 */
	private String merchantNo;

	public String getBillDate() {
		return billDate;
	}

	public String getMerchantNo() {
		return merchantNo;
	}
}
