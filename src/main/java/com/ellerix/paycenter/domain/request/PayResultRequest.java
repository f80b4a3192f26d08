package com.ellerix.paycenter.domain.request;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.Data;

import java.io.Serializable;

/**  
 * @Description 支付结果查询参数
 */
@Data
public class PayResultRequest implements Serializable {
	/**停车场唯一id**/
	@NotNull
	private String parkCode;

	/**平台支付流水号**/
	@NotNull
	private String tradeNo;

	/**微信订单号**/
	private String outTradeNo;
}
