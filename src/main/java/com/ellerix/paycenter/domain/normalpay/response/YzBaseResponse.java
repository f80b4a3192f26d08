package com.ellerix.paycenter.domain.normalpay.response;

import lombok.Data;

/**
 * 云纵网关的公共响应: code 为 10000 时 biz_content (JSON 文本) 为业务数据
 */
@Data
public class YzBaseResponse {

    /**
     * Compare with SUCCESS.equals(code), which also gives false when code is null.
     */
    public static final String SUCCESS = "10000";

    private String code;
    private String msg;
    private String biz_content;
}
