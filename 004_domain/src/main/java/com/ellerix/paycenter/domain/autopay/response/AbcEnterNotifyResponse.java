package com.ellerix.paycenter.domain.autopay.response;

import lombok.Data;

/**
 * Entry notification reply; resultCode Y0000 means success, balance is kept as a string.
 */
@Data
public class AbcEnterNotifyResponse {
    /**
     * 应答代码 Y0000 成功
     */
    private String resultCode;

    /**
     * 应答描述
     */
    private String resultDes;

    /**
     * 余额
     */
    private String balance;
}
