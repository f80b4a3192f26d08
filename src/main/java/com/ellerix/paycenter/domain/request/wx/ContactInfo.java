/*
 * Holds the administrator's name, ID number, mobile phone and email for an application.
 */
package com.ellerix.paycenter.domain.request.wx;

import lombok.Data;

import java.io.Serializable;

/**
 * Lombok supplies the accessors and equality methods.
 */
@Data
public class ContactInfo implements Serializable{
    /** 必填、超级管理员姓名 */
    private String contact_name;
    /** 必填、超级管理员身份证件号码 */
    private String contact_id_number;
    /** 必填、手机号码 */
    private String mobile_phone;
    /** 必填、邮箱 */
    private String contact_email;
}
