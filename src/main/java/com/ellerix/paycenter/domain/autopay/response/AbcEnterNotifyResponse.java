package com.ellerix.paycenter.domain.autopay.response;

import lombok.Data;

/**
 * Entry notification reply; resultCode Y0000 means success, balance is kept as a string.
 * Lombok generates nothing where a hand-written accessor already exists, so these explicit methods
 * are the ones in use.
 */
@Data
public class AbcEnterNotifyResponse {

	/**
	 * 应答代码 Y0000 成功
	 */
	private String resultCode;
	
	/**
	 * 应答描述
	 */
	private String resultDes;
	
	private String phoneNum;

	/**
	 * 余额
	 */
	private String balance;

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
