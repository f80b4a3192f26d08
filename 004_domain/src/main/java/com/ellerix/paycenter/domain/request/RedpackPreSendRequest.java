package com.ellerix.paycenter.domain.request;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**  
 * @Description  预发送红包请求对象
 */
@Setter
@Getter
@ToString
public class RedpackPreSendRequest implements Serializable {
	/**停车场唯一id**/
	@NotNull
	private String parkCode;
	
	/**平台交易流水号**/
	@NotNull
	private String tradeNo;
	
	/**现金红包金额（单位：分）**/
	@NotNull
	private Integer amount;

	/**现金红包模式（默认1，1为对外使用红包模式）**/
	private Integer redpackModel = 1;
}
