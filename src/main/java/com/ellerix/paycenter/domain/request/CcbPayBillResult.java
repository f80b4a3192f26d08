/*
 * Wraps a list of payment records with the total record count and total amount in fen; Lombok
 * generates its accessors.
 */
package com.ellerix.paycenter.domain.request;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 查询建行对账返回
 */
@Data
public class CcbPayBillResult implements Serializable{
	private static final long serialVersionUID = -7687458655694204071L;
	
	/**对账数据**/
	private List<CcbPayBillBaseResult> ccbPayBillBaseResultLst;
	/**总记录数**/ 
	private Integer totalRecord;
	/**应付总额 / 订单金额（单位：分）**/
	private String totalFee;
}
