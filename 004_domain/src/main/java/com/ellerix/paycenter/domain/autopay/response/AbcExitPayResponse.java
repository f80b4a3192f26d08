package com.ellerix.paycenter.domain.autopay.response;

import lombok.Data;

/**
 * Exit payment reply; abcSeqNo holds the bank serial number as returned.
 */
@Data
public class AbcExitPayResponse {
    /**
     * 应答代码 Y0000 成功
     */
    private String resultCode;

    /**
     * 应答描述
     */
    private String resultDes;

    /**
     * 农行流水号
     */
    private String abcSeqNo;
}
