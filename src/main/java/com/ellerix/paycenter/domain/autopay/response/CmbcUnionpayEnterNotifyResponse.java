/*
 * Adds a merchant customer number to the inherited response fields.
 */
package com.ellerix.paycenter.domain.autopay.response;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class CmbcUnionpayEnterNotifyResponse extends CmbcUnionpayResponse {
    //商家客户号
    private String CustId;

}
