/*
 * Carries four strings; the create and expire times stay unparsed text, not a date type.
 */
package com.ellerix.paycenter.domain.normalpay.response;

import lombok.Data;

@Data
public class YzInputLinkResponse {

    private String create_time;
    private String expire_time;
    private String mch_open_payment_url;
    private String mch_id;
}
