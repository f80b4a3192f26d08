/*
 * Plain holder of three string fields; Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package com.ellerix.paycenter.domain.normalpay.response;

import lombok.Data;

@Data
public class YzQueryInputStatusResponse {
    private String account_state;
    private String wx_auth_state;
    private String mch_id;


}
