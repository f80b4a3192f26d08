/*
 * Serializable bean holding merchant, branch, group, transaction-code, flag, terminal and
 * authorization strings for a pre-query request, with Lombok @Data supplying accessors, equals,
 * hashCode and toString.
 */
package com.ellerix.paycenter.domain.autopay.request;

import lombok.Data;

import java.io.Serializable;

@Data
public class CcbUnionpayPreQueryRequest implements Serializable {
    /**
     * Lombok keeps these upper-case spellings in the accessor names, for example getMERCHANTID and
     * setMERCHANTID.
     */
    private String MERCHANTID;
    private String BRANCHID;
    private String GROUPMCH;
    private String ccbParam;
    private String TXCODE;
    private String MERFLAG;
    /**POS编号*/
    private String TERMNO1;
    private String TERMNO2;
    /**授权号*/
    private String AUTHNO;
}
