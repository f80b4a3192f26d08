/*
 * Mutable request body built with the code "IMSP", which the constructor passes to
 * GanSuBaseRequestPlain; callers fill its fields through the setters and read them back through
 * the getters. Every field is a String, amounts and the date-time included, so nothing here
 * parses, formats or range-checks them. Currency and SignType start with defaults that a setter
 * can replace, and the nested MerTransDetail groups nine Sub-prefixed strings of its own.
 */
package com.ellerix.paycenter.domain.autopay.request;

import com.ellerix.paycenter.domain.autopay.constant.GanSuApiConstant;
import lombok.Data;

/**
 * 预授权销售交易
 */
public class GanSuIMSPRequestPlain extends GanSuBaseRequestPlain {
	
	protected String MerchantDateTime;
	
	protected String OrderId;
	
	protected String MerchantId;
	
	protected String TransAmount;
	
	protected String TransActAmount;
	
	/**
	 * Defaults to "CNY"; setCurrency(null) leaves the getter returning null, not the default.
	 */
	protected String Currency = "CNY";
	
	protected String SignNo;
	
	/**
	 * Starts at GanSuApiConstant.SIGN_TYPE_PARK_FEE like the IMSQ request, but setSignType can
	 * replace it, unlike the final field in GanSuPPCTRequestPlain.
	 */
	protected String SignType = GanSuApiConstant.SIGN_TYPE_PARK_FEE;
	
	protected String PayInfo1;
	
	protected String PayInfo2;
	
	protected String Comments;
	
	protected String TermCode;
	
	/**
	 * A single String, not a list of MerTransDetail; this class neither builds nor checks its
	 * contents.
	 */
	protected String MerTransList;
	
	public GanSuIMSPRequestPlain() {
		super("IMSP");
	}
	
	public String getMerchantDateTime() {
		return this.MerchantDateTime;
	}
	
	public String getOrderId() {
		return this.OrderId;
	}
	
	public String getMerchantId() {
		return this.MerchantId;
	}
	
	public String getTransAmount() {
		return this.TransAmount;
	}
	
	public String getTransActAmount() {
		return this.TransActAmount;
	}
	
	public String getCurrency() {
		return this.Currency;
	}
	
	public String getSignNo() {
		return this.SignNo;
	}
	
	public String getSignType() {
		return this.SignType;
	}
	
	public String getPayInfo1() {
		return this.PayInfo1;
	}
	
	public String getPayInfo2() {
		return this.PayInfo2;
	}
	
	public String getComments() {
		return this.Comments;
	}
	
	public String getTermCode() {
		return this.TermCode;
	}
	
	public String getMerTransList() {
		return this.MerTransList;
	}
	
	public void setMerchantDateTime(String MerchantDateTime) {
		this.MerchantDateTime = MerchantDateTime;
	}
	
	public void setOrderId(String OrderId) {
		this.OrderId = OrderId;
	}
	
	public void setMerchantId(String MerchantId) {
		this.MerchantId = MerchantId;
	}
	
	public void setTransAmount(String TransAmount) {
		this.TransAmount = TransAmount;
	}
	
	public void setTransActAmount(String TransActAmount) {
		this.TransActAmount = TransActAmount;
	}
	
	public void setCurrency(String Currency) {
		this.Currency = Currency;
	}
	
	public void setSignNo(String SignNo) {
		this.SignNo = SignNo;
	}
	
	public void setSignType(String SignType) {
		this.SignType = SignType;
	}
	
	public void setPayInfo1(String PayInfo1) {
		this.PayInfo1 = PayInfo1;
	}
	
	public void setPayInfo2(String PayInfo2) {
		this.PayInfo2 = PayInfo2;
	}
	
	public void setComments(String Comments) {
		this.Comments = Comments;
	}
	
	public void setTermCode(String TermCode) {
		this.TermCode = TermCode;
	}
	
	public void setMerTransList(String MerTransList) {
		this.MerTransList = MerTransList;
	}
	
	@Data
	public static class MerTransDetail {

		protected String SubMerSeqNo;

		protected String ProductInfo;

		protected String SubTransAmt;

		protected String SubMerDate;

		protected String SubMerchantId;

		protected String SubTransActAmount;

		protected String SubRemark1;

		protected String SubRemark2;
		
		protected String SubRemark3;

	}

}
