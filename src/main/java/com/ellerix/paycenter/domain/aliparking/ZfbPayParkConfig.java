/*
 * Holds app and partner ids, privateKey and aliPublicKey, park identifiers, an appAuthToken, a
 * numeric bizType and a signType.
 */
package com.ellerix.paycenter.domain.aliparking;

import lombok.Data;

import java.io.Serializable;

@Data
public class ZfbPayParkConfig implements Serializable {

    private String appId;
    private String partnerId;
    private String privateKey;
    private String aliPublicKey;
    private String parkCode;
    private String zfbAccount;
    private String aliParkId;
    private String sidePartnerId;
    private String appAuthToken;
    private Integer bizType;
    private String signType;
}
