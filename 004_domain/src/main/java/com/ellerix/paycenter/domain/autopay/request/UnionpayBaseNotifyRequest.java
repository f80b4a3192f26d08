package com.ellerix.paycenter.domain.autopay.request;

import java.io.Serializable;

/**
 * 银联无感支付通知请求的基类，各通知按交易码（TransId）取对应的子类
 */
public class UnionpayBaseNotifyRequest implements Serializable {
}
