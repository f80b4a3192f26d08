/*
 * Carries one business application as a tree of nested objects: an application code plus contact,
 * subject, business, settlement and bank account parts.
 */
package com.ellerix.paycenter.domain.request.wx;

import lombok.Data;

import java.io.Serializable;

/**
 * Lombok generates the accessors, and every part starts null until it is set.
 */
@Data
public class ApplyBusinessSubjectRequest  implements Serializable{
    /** 必填、业务申请编号 */
    private String business_code;
    /** 必填、超级管理员信息 */
    private ContactInfo contact_info;
    /** 必填、主体信息 */
    private SubjectInfo subject_info;
    /** 必填、经营资料 */
    private BusinessInfo business_info;
    /** 必填、结算规则 */
    private SettlementInfo settlement_info;
    /** 必填 结算银行账户 */
    private BankAccountInfo bank_account_info;
}
