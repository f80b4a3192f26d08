/*
 * Carries a micro-pay parking result as plain fields, with accessors generated by Lombok.
 */
package com.ellerix.paycenter.domain.normalpay.response;

import lombok.Data;

@Data
public class ParkingMicroResponse {
    private String merchant_code;
    private String order_id;
    private String third_order_no;
    private String order_state;
    private String payment_channel;
    private String buyer_id;
    private String product_code;
    /**
     * Lombok keeps the field name as written, giving getOrder_amount and setOrder_amount.
     */
    private Long order_amount;
    private Long pay_amount;
}
