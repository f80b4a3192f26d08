package com.ellerix.paycenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/**  
 * @Description  退款结果查询参数
 */
@Data
public class Notification4RefundRequest implements Serializable {
	/**退款单号**/
	private String refundTradeNo;
}
