package com.ellerix.paycenter.domain.request;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.Data;

import java.io.Serializable;

/**  
 * @Description  红包详情查询对象
 */
@Data
public class RedpackQueryRequest implements Serializable{
	/**停车场唯一id**/
	@NotNull
	private String parkCode;
	
	/**平台交易流水号**/
	@NotNull
	private String tradeNo;
}
