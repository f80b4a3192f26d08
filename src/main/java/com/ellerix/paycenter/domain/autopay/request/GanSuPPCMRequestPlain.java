/*
 * Mutable request body tagged with the code "PPCM", holding a merchant id, SignNo and three
 * free-text strings; each field starts null and is read and written through its plain getter and
 * setter.
 */
package com.ellerix.paycenter.domain.autopay.request;

/**
* 预约关系解除
*/
public class GanSuPPCMRequestPlain extends GanSuBaseRequestPlain{
	
	protected String MerchantId;
	
	protected String SignNo;
	
	protected String Remark;
	
	protected String Comments;
	
	protected String Amplified;
	

    public GanSuPPCMRequestPlain(){
    	// Passes the fixed request code up to GanSuBaseRequestPlain; no field is given a default
    	// here.
    	super("PPCM");
    }


	public String getMerchantId() {
		return this.MerchantId;
	}
	
	public String getSignNo() {
		return this.SignNo;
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
