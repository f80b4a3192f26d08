/*
 * Serializable carrier for five upper-case string fields; Data derives accessor names from them as
 * written, such as getAUTHNO.
 */
package com.ellerix.paycenter.domain.autopay.response;

import lombok.Data;

import java.io.Serializable;

@Data
public class CcbUnionpayPreQueryResponse implements Serializable {
    private String AUTHNO;
    private String AUTHSTATUS;
    private String TRACEID;
    private String ERRORMSG;
    private String SIGN;
}
