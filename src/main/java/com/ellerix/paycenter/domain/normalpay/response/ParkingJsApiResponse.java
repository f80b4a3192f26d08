/*
 * Holds the fields of a JS API parking payment result. Lombok's @Data generates getters, setters,
 * equals, hashCode and toString from them.
 */
package com.ellerix.paycenter.domain.normalpay.response;

import lombok.Data;

@Data
public class ParkingJsApiResponse {
    private String merchant_code;
    private String order_id;
    private String payment_serno;
    private String third_order_no;
    private String product_code;
    private String order_state;
    /**
     * Long is a wrapper type, so an unset amount stays null rather than 0.
     */
    private Long order_amount;
    private Long pay_amount;
    private String payment_channel;
    private String buyer_id;
    private String extra_params;
}
