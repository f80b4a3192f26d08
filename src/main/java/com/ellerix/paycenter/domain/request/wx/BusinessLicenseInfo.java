/*
 * Holds business license data: the license photo, the registration number, and the registered name
 * and legal person.
 */
package com.ellerix.paycenter.domain.request.wx;

import lombok.Data;

import java.io.Serializable;

@Data
public class BusinessLicenseInfo implements Serializable{
    /** 必填、营业执照照片 */
    private String license_copy;
    /** 必填、营业执照注册号 */
    private String license_number;
    /** 营业执照登记的主体名称 */
    private String merchant_name;
    /** 营业执照的法人信息 */
    private String legal_person;
}
