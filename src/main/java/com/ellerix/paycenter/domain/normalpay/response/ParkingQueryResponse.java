/*
 * Holds a parking order query result, including the refunded amount, title and detail, with
 * accessors generated by Lombok.
 */
package com.ellerix.paycenter.domain.normalpay.response;

import lombok.Data;

@Data
public class ParkingQueryResponse {
    private String merchant_code;
    private String order_id;
    private String third_order_no;
    private String product_code;
    private String order_state;
    private Long order_amount;
    private Long pay_amount;
    /**
     * This is a wrapper type, so it reads null when never set, not 0.
     */
    private Long refunded_amount;
    private String payment_channel;
    private String buyer_id;
    private String order_title;
    private String order_detail;
}
