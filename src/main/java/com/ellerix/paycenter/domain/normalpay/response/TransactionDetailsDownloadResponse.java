/*
 * Serializable holder for one park code. @Data adds equals, hashCode and toString, and Lombok
 * skips the accessors written out below.
 */
package com.ellerix.paycenter.domain.normalpay.response;

import java.io.Serializable;

import lombok.Data;

@Data
public class TransactionDetailsDownloadResponse implements Serializable {
	private String parkCode;

	public String getParkCode() {
		return parkCode;
	}

	public void setParkCode(String parkCode) {
		this.parkCode = parkCode;
	}

}
