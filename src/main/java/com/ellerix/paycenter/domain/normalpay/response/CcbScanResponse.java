/*
 * Holds a scan reply as plain strings with the query reply's fields plus QRCODETYPE and TRACEID;
 * Lombok's @Data supplies the accessors.
 */
package com.ellerix.paycenter.domain.normalpay.response;

import lombok.Data;

import java.io.Serializable;

@Data
public class CcbScanResponse implements Serializable {

    private String RESULT;
    private String ORDERID;
    private String AMOUNT;
    private String QRCODETYPE;
    private String WAITTIME;
    private String TRACEID;
    private String ERRORCODE;
    private String ERRORMSG;
    private String SIGN;

}
