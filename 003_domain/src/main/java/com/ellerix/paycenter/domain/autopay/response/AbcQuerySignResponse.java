package com.ellerix.paycenter.domain.autopay.response;

import lombok.Data;

/**
 * Carries only the result code and description; no payload fields.
 */
@Data
public class AbcQuerySignResponse {

	private String resultCode;
	
	private String resultDes;

	public String getResultCode() {
		return resultCode;
	}

	public String getResultDes() {
		return resultDes;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setResultDes(String resultDes) {
		this.resultDes = resultDes;
	}
}
