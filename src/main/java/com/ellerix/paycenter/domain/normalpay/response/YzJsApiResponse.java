/*
 * Lombok holder of twelve string fields: merchant and trade identifiers plus the values used for
 * signing.
 */
package com.ellerix.paycenter.domain.normalpay.response;

import lombok.Data;

@Data
public class YzJsApiResponse {

    private String mch_id;
    private String sub_mchid;
    private String pay_type;
    private String trade_no;
    private String out_trade_no;
    private String channel_trade_no;
    private String nonce_str;
    private String appid;
    private String time_stamp;
    /**
     * package is a reserved Java keyword, so it cannot serve as this field's name.
     */
    private String package_str;
    private String pay_sign_type;
    private String pay_sign;

}
