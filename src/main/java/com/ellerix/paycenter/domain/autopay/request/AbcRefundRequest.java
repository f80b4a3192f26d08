/*
 * Holds a refund's partner ID, its new sequence number and the original sequence number, with
 * Lombok @Data generating the accessors.
 */
package com.ellerix.paycenter.domain.autopay.request;

import lombok.Data;

@Data
public class AbcRefundRequest {
    /**合作方ID*/
    private String partnerId;
    /**交易流水号*/
    private String seqNo;
    /**原交易流水号*/
    private String orgSeqNo;
}
