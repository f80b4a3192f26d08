package com.ellerix.paycenter.service;

import com.ellerix.paycenter.domain.autopay.request.EnterNotifyRequest;
import com.ellerix.paycenter.domain.autopay.request.ExitNotifyRequest;
import com.ellerix.paycenter.domain.autopay.request.ExitpayRequest;
import com.ellerix.paycenter.domain.request.RefundRequest;

/**
 * 车主免密订单接口
 *
 */
public interface IAutopayService {

    /**
     * Handles an entry notice for a password-free order and returns the reply as a string.
     */
    String enterNotify(EnterNotifyRequest request);

    /**
     * Handles the matching exit notice for the same order.
     */
    String exitNotify(ExitNotifyRequest request);

    /**
     * 出场支付
     * @param outTradeNo 扣费订单号
     */
    String exitpay(ExitpayRequest request, String outTradeNo);

    /**
     * Refunds a password-free order; the charged order number and the merchant date are passed
     * alongside the request.
     */
    String refund(RefundRequest request, String outTradeNo, String merDate);

    /**
     * Looks up the password-free signing state for a plate at the given park.
     */
    String querySignedStatus(String plateNum, String parkCode);

}
