/*
 * Mutable request body tagged with the code "IMTZ"; it has the same fields as
 * GanSuIMSQRequestPlain plus SignNo and SignStatus, each read and written through plain getters
 * and setters that store whatever string is passed, null included.
 */
package com.ellerix.paycenter.domain.autopay.request;

public class GanSuIMTZRequestPlain extends GanSuBaseRequestPlain {
	
	protected String MerchantId;
	
	protected String SignNo;
	
	/**
	 * Held as a raw string; no set of allowed values is checked here.
	 */
	protected String SignStatus;
	
	/**
	 * Unlike the IMSQ and IMSP requests, this field has no default, so it stays null until
	 * setSignType is called.
	 */
	protected String SignType;
	
	protected String UniqueType;
	
	protected String Remark;
	
	protected String Comments;
	
	protected String Amplified;
	
	public GanSuIMTZRequestPlain() {
		super("IMTZ");
	}
	
	public String getMerchantId() {
		return this.MerchantId;
	}
	
	public String getSignNo() {
		return this.SignNo;
	}
	
	public String getSignStatus() {
		return this.SignStatus;
	}
	
	public String getSignType() {
		return this.SignType;
	}
	
	public String getUniqueType() {
		return this.UniqueType;
	}
	
	public String getRemark() {
		return this.Remark;
	}
	
	public String getComments() {
		return this.Comments;
	}
	
	public String getAmplified() {
		return this.Amplified;
	}
	
	public void setMerchantId(String MerchantId) {
		this.MerchantId = MerchantId;
	}
	
	public void setSignNo(String SignNo) {
		this.SignNo = SignNo;
	}
	
	public void setSignStatus(String SignStatus) {
		this.SignStatus = SignStatus;
	}
	
	public void setSignType(String SignType) {
		this.SignType = SignType;
	}
	
	public void setUniqueType(String UniqueType) {
		this.UniqueType = UniqueType;
	}
	
	public void setRemark(String Remark) {
		this.Remark = Remark;
	}
	
	public void setComments(String Comments) {
		this.Comments = Comments;
	}
	
	public void setAmplified(String Amplified) {
		this.Amplified = Amplified;
	}
	
}
