/*
 * Holds the settlement bank account nested in an application.
 */
package com.ellerix.paycenter.domain.request.wx;

import lombok.Data;

import java.io.Serializable;

/**
 * A new instance starts with the corporate account type, so callers override it only for another
 * kind of account.
 */
@Data
public class BankAccountInfo implements Serializable{
    /** 必填、账户属性，默认对公账户：BANK_ACCOUNT_TYPE_CORPORATE */
    private String bank_account_type = "BANK_ACCOUNT_TYPE_CORPORATE";
    /** 必填、开户名称 */
    private String account_name;
    /** 必填、开户银行 */
    private String account_bank;
    /** 必填、开户银行省市编码 */
    private String bank_address_code;
    /** 开户银行全称（含支行） */
    private String bank_name;
    /** 必填、开户银行账号 */
    private String account_number;
}
