/*
 * Holds an order query reply as plain strings, with Lombok's @Data generating the accessors,
 * equals, hashCode and toString.
 */
package com.ellerix.paycenter.domain.normalpay.response;

import lombok.Data;

import java.io.Serializable;

@Data
public class CcbQueryOrderResponse implements Serializable {

    private String RESULT;
    private String ORDERID;
    private String AMOUNT;
    private String WAITTIME;
    private String ERRORCODE;
    private String ERRORMSG;
    private String SIGN;


}
