/*
 * Carries one value, the address of the bill file to fetch.
 */
package com.ellerix.paycenter.domain.normalpay.response;

import lombok.Data;

/**
 * 云纵对账单下载: 账单文件地址
 */
@Data
public class YzBillResponse {
    private String url;
}
