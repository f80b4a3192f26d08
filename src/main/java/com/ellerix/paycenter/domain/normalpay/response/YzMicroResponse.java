/*
 * Lombok holder of twelve string fields describing one trade: identifiers, amount, time and
 * status.
 */
package com.ellerix.paycenter.domain.normalpay.response;

import lombok.Data;

@Data
public class YzMicroResponse {

    private String mch_id;
    private String sub_mchid;
    private String pay_type;
    private String trade_no;
    private String out_trade_no;
    private String channel_trade_no;
    /**
     * The amount is a String, so arithmetic needs parsing first; Lombok's accessor is
     * getTotal_amount.
     */
    private String total_amount;
    private String pay_time;
    private String subject;
    private String attach;
    private String open_id;
    private String trade_status;

}
