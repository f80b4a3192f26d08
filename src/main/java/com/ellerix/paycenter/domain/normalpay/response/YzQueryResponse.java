/*
 * Mutable holder for a query reply; every field is a String, even total_amount and pay_time, so
 * callers parse amounts and times themselves.
 */
package com.ellerix.paycenter.domain.normalpay.response;

import lombok.Data;

@Data
public class YzQueryResponse {
    private String mch_id;
    private String parking_id;
    private String pay_type;
    private String trade_no;
    private String out_trade_no;
    private String channel_trade_no;
    private String total_amount;
    private String pay_time;
    private String attach;
    private String user_id;
    private String trade_status;
}
