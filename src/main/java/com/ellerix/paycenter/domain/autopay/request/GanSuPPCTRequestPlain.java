/*
 * Mutable request body tagged with the code "PPCT", combining account, holder and contact strings
 * with three fixed values. AcctType, SignType and PapersType are final fields set from
 * GanSuApiConstant and have getters but no setters, so every instance reports the same three
 * values; the remaining fields start null and take any string through their setters, with no
 * format check on account, phone or papers numbers.
 */
package com.ellerix.paycenter.domain.autopay.request;

import com.ellerix.paycenter.domain.autopay.constant.GanSuApiConstant;

/**
* 预约支付注册
*/
public class GanSuPPCTRequestPlain extends GanSuBaseRequestPlain{
	
	protected String MerchantId;
	
	/**
	 * Final and set at declaration, so it cannot differ between requests; a different account type
	 * needs a change to this initializer or the constant.
	 */
	protected final String AcctType = GanSuApiConstant.ACC_TYPE_PRIVATE;
	
	protected String AcctNo;
	
	protected String AcctName;
	
	/**
	 * Same starting value as the IMSP and IMSQ requests, but final here, so this class has no
	 * setSignType.
	 */
	protected final String SignType = GanSuApiConstant.SIGN_TYPE_PARK_FEE;
	
	protected String UniqueType;
	
	protected String PhoneNo;
	
	protected String PapersNo;
	
	protected final String PapersType = GanSuApiConstant.PAPERS_TYPE_ID_CARD;
	
	protected String Remark;
	
	protected String Comments;
	
	protected String Amplified;
	

    public GanSuPPCTRequestPlain(){
    	super("PPCT");
    }


	public String getMerchantId() {
		return this.MerchantId;
	}
	
	public String getAcctType() {
		return this.AcctType;
	}
	
	public String getAcctNo() {
		return this.AcctNo;
	}
	
	public String getAcctName() {
		return this.AcctName;
	}
	
	public String getSignType() {
		return this.SignType;
	}
	
	public String getUniqueType() {
		return this.UniqueType;
	}
	
	public String getPhoneNo() {
		return this.PhoneNo;
	}
	
	public String getPapersNo() {
		return this.PapersNo;
	}
	
	public String getPapersType() {
		return this.PapersType;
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
	
	public void setAcctNo(String AcctNo) {
		this.AcctNo = AcctNo;
	}
	
	public void setAcctName(String AcctName) {
		this.AcctName = AcctName;
	}
	
	public void setUniqueType(String UniqueType) {
		this.UniqueType = UniqueType;
	}
	
	public void setPhoneNo(String PhoneNo) {
		this.PhoneNo = PhoneNo;
	}
	
	public void setPapersNo(String PapersNo) {
		this.PapersNo = PapersNo;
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
