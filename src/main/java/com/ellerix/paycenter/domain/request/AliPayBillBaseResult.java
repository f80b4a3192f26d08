/*
 * Groups a list of Alipay bill detail records with their total record count and total amount.
 * Lombok @Data supplies the accessors, equals, hashCode and toString.
 */
package com.ellerix.paycenter.domain.request;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class AliPayBillBaseResult implements Serializable {
    private static final long serialVersionUID = -7687458652694204071L;
    /**
     * 支付宝流水结账明细
     * */
    private List<AliPayBillDetailResult> aliPayBillBaseResultLst;
    /**
     * 账单数据总条数
     * */
    private Integer totalRecord;
    /**
     * 支付宝流水总金额
     * */
    private String totalFee;
}
