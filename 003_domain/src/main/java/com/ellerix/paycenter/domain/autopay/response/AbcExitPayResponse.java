package com.ellerix.paycenter.domain.autopay.response;

import lombok.Data;

/**
 * Same shape as the enter-notify response, plus abcSeqNo; the hand-written accessors take
 * precedence over Lombok's.
 */
@Data
public class AbcExitPayResponse {

	private String resultCode;
	
	private String resultDes;
	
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
