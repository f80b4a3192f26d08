/*
 * Lombok data holder of four string fields; @Data yields accessors such as getMch_id.
 */
package com.ellerix.paycenter.domain.normalpay.response;

import lombok.Data;

@Data
public class YzCreateParkResponse {
    private String mch_id;
    private String parking_id;
    private String mch_user_mobile;
    private String mch_default_password;
}
