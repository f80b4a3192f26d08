package com.ellerix.paycenter.domain.autopay.response;

import lombok.Data;

/**
 * Lombok generates nothing where a hand-written accessor already exists, so these explicit methods
 * are the ones in use.
 */
@Data
public class AbcEnterNotifyResponse {

	private String resultCode;
	
	private String resultDes;
	
	private String phoneNum;

	public String getResultCode() {
		return resultCode;
	}

	public String getResultDes() {
		return resultDes;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	/**
	 * Fields may stay null; nothing here validates them.
	 */
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setResultDes(String resultDes) {
		this.resultDes = resultDes;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
