/*
 * Mutable request body tagged with the code "IMSQ", carrying a merchant id, sign type, unique type
 * and three free-text strings through plain getters and setters with no validation.
 */
package com.ellerix.paycenter.domain.autopay.request;

import com.ellerix.paycenter.domain.autopay.constant.GanSuApiConstant;

public class GanSuIMSQRequestPlain extends GanSuBaseRequestPlain {
	
	protected String MerchantId;
	
	/**
	 * Starts at GanSuApiConstant.SIGN_TYPE_PARK_FEE and stays there unless setSignType replaces
	 * it; setting null is not reverted to the default.
	 */
	protected String SignType = GanSuApiConstant.SIGN_TYPE_PARK_FEE;
	
	protected String UniqueType;
	
	protected String Remark;
	
	protected String Comments;
	
	protected String Amplified;
	
	public GanSuIMSQRequestPlain() {
		// Every instance is built with this same request code, whatever fields are set afterwards.
		super("IMSQ");
	}
	
	public String getMerchantId() {
		return this.MerchantId;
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
