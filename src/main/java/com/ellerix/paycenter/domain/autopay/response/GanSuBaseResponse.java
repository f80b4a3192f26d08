/*
 * Holds three strings of a reply: a transaction name, a plain field and a signature. The accessors
 * only read or write their fields, and Lombok adds equals, hashCode and toString.
 */
package com.ellerix.paycenter.domain.autopay.response;

import lombok.Data;

@Data
public class GanSuBaseResponse {

	protected String transName;
	protected String Plain;
	protected String Signature;

	public String getTransName() {
		return transName;
	}

	public String getPlain() {
		return Plain;
	}

	public String getSignature() {
		return Signature;
	}

	public void setTransName(String transName) {
		this.transName = transName;
	}

	public void setPlain(String plain) {
		Plain = plain;
	}

	public void setSignature(String signature) {
		Signature = signature;
	}
}
