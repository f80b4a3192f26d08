package com.ellerix.paycenter.domain.autopay;

import lombok.Data;

import java.io.Serializable;

/**
 * 无感支付订单 autopay_order
 */
@Data
public class AutopayOrder implements Serializable {
    private Integer id;
}
