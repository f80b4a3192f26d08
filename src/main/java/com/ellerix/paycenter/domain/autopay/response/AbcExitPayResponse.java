package com.ellerix.paycenter.domain.autopay.response;

import lombok.Data;

/**
 * Exit payment reply; abcSeqNo holds the bank serial number as returned.
 * The hand-written accessors take precedence over Lombok's.
 */
@Data
public class AbcExitPayResponse {

	/**
	 * 应答代码 Y0000 成功
	 */
	private String resultCode;
	
	/**
	 * 应答描述
	 */
	private String resultDes;
	
	/**
	 * 农行流水号
	 */
	private String abcSeqNo;
	
	private String phoneNum;

	public String getResultCode() {
		return resultCode;
	}

	public String getResultDes() {
		return resultDes;
	}

	public String getAbcSeqNo() {
		return abcSeqNo;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setResultDes(String resultDes) {
		this.resultDes = resultDes;
	}

	/**
	 * Stored as given, with no format or null check.
	 */
	public void setAbcSeqNo(String abcSeqNo) {
		this.abcSeqNo = abcSeqNo;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
