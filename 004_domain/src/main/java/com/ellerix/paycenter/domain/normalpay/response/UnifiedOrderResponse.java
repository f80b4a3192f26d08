package com.ellerix.paycenter.domain.normalpay.response;

import java.io.Serializable;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UnifiedOrderResponse implements Serializable {
	private String payInfo;
	/**
	 * Raw Map with no key or value types, so callers must cast entries.
	 */
	private Map mapPayInfo;
	private String tradeStatus;
}
