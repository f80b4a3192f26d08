/*
 * Reply to an order notification with a numeric code and message text.
 */
package com.ellerix.paycenter.domain.rmps;

import lombok.Data;

import java.io.Serializable;

/**
 * 融合支付订单通知响应
 */
@Data
public class NotifyRmpOrderResponse implements Serializable {

    /**
     * 200 成功
     */
    private Integer code;

    private String msg;
}
