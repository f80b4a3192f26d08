/*
 * Serializable holder for a reply whose fields are all Strings; Lombok @Data supplies accessors,
 * equals, hashCode and toString.
 */
package com.ellerix.paycenter.domain.normalpay.response;

import lombok.Data;

import java.io.Serializable;

@Data
public class YzV2ApiResponse implements Serializable {

    private String mch_id;
    private String parking_id;
    private String trade_no;
    private String out_trade_no;
    private String out_order_id;
    /**
     * Amounts are stored as text, so total, discount and settlement values must be parsed before
     * any arithmetic.
     */
    private String total_amount;
    //优惠金额
    private String discount_amount;
    //优惠详情
    private String discount_details;
    //结算金额
    private String settlement_amount;

    private String invoice_url;
    //收银台url
    private String trade_url;
    private String trade_status;
    private String user_id;
    private String attach;



}
