package com.ellerix.paycenter.domain.request;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.Data;

import java.io.Serializable;

/**  
 * @Description  退款参数
 */
@Data
public class RefundRequest implements Serializable {
	/**停车场唯一id**/
	@NotNull
	private String parkCode;

	/**平台支付流水号**/
	@NotNull
	private String tradeNo;

	/**新的平台退款流水号**/
	@NotNull
	private String refundTradeNo;

	/**支付订单总金额**/
	@NotNull
	private String price;

	/**支付单备注**/
	@NotNull
	private String orderNote;

    /**公众号id**/
    private String pid;
}
