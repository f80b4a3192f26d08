package com.ellerix.paycenter.domain.request;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.Data;

import java.io.Serializable;

/**  
 * @Description  关闭平台支付单
 */
@Data
public class CloseOrderRequest implements Serializable {
	/**停车场唯一id**/
	@NotNull
	private String parkCode;

	/**订单号**/
	@NotNull
	private String tradeNo;
}
