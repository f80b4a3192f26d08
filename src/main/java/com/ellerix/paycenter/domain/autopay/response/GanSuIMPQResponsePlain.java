/*
 * Query reply that adds merchant, order, clearing date, serial number, amount, flag and sign type
 * strings to the inherited response fields. Every value stays a string behind a simple accessor.
 * Equality includes the inherited fields, while the hand-written toString shows only the fields
 * declared here.
 */
package com.ellerix.paycenter.domain.autopay.response;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * With callSuper = true, equals and hashCode also compare the inherited fields, so two replies
 * that differ only in RespCode are not equal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GanSuIMPQResponsePlain extends GanSuBaseResponsePlain {

	protected String MerchantId;
	protected String OrderId;
	protected String ClearDate;
	protected String TransSeqNo;
	/**
	 * The amount is kept as text, so any parsing or numeric comparison is left to the code that
	 * reads it.
	 */
	protected String TransAmount;
	protected String CompFlag;
	protected String SignType;

	public String getMerchantId() {
		return MerchantId;
	}

	public String getOrderId() {
		return OrderId;
	}

	public String getClearDate() {
		return ClearDate;
	}

	public String getTransSeqNo() {
		return TransSeqNo;
	}

	public String getTransAmount() {
		return TransAmount;
	}

	public String getCompFlag() {
		return CompFlag;
	}

	public String getSignType() {
		return SignType;
	}

	public void setMerchantId(String merchantId) {
		MerchantId = merchantId;
	}

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}

	public void setClearDate(String clearDate) {
		ClearDate = clearDate;
	}

	public void setTransSeqNo(String transSeqNo) {
		TransSeqNo = transSeqNo;
	}

	public void setTransAmount(String transAmount) {
		TransAmount = transAmount;
	}

	public void setCompFlag(String compFlag) {
		CompFlag = compFlag;
	}

	public void setSignType(String signType) {
		SignType = signType;
	}

	/**
	 * This replaces the toString Lombok would generate, so RespCode, RespMsg and the other
	 * inherited fields do not appear in its output.
	 */
	@Override
	public String toString() {
		return "GanSuIMPQResponsePlain(MerchantId=" + this.getMerchantId() + ", OrderId=" + this.getOrderId() + ", ClearDate=" + this.getClearDate() + ", TransSeqNo=" + this.getTransSeqNo() + ", TransAmount=" + this.getTransAmount() + ", CompFlag=" + this.getCompFlag() + ", SignType=" + this.getSignType() + ")";
	}
}
