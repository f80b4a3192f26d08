/*
 * Holds car park settings: the park code with a merchant name and service phone, all as Strings.
 */
package com.ellerix.paycenter.domain.aliparking;

import lombok.Data;

import java.io.Serializable;

@Data
public class ParkingConfig implements Serializable {
    /**
     * 车场编号
     */
    private String parkCode;

    /**
     * 商户名称
     */
    private String merchantName;

    /**
     *  商户服务电话
     */
    private String merchantServicePhone;
}
