package com.ellerix.paycenter.domain.normalpay.response;

import lombok.Data;

/**
 * 云纵广告接口的响应: code 为 200 时 data 为广告
 */
@Data
public class YzAdBaseResponse {
    /**
     * code is a boxed Integer and 200 lies outside the Integer cache, so compare it with equals.
     */
    private Integer code;
    private YzAdvertResponse data;
}
