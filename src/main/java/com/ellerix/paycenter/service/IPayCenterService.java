/*
 * Contract for a payment channel found by bean name through PayCenterServiceFactory: ordering must
 * be implemented, while query, refund and bill download default to null.
 */
package com.ellerix.paycenter.service;

import com.ellerix.paycenter.domain.normalpay.request.TransactionDetailsDownloadRequest;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.request.PayResultRequest;
import com.ellerix.paycenter.domain.request.RefundRequest;

/**
 * 支付渠道: 每个方法返回ObjectResponse的JSON
 */
public interface IPayCenterService {

    /**
     * 统一下单
     */
    String doUnifiedOrder(UnifiedOrderRequest unifiedOrderRequest);

    /**
     * 支付结果查询; 渠道不支持时为null
     */
    default String doPayResult(PayResultRequest payResultRequest) {
        // A channel that overrides only doUnifiedOrder returns null from this and the other two
        // defaults.
        return null;
    }

    /**
     * 退款; 渠道不支持时为null
     */
    default String doRefund(RefundRequest refundRequest) {
        return null;
    }

    /**
     * 下载对账单并生成对账结果; 渠道不支持时为null
     */
    default String downloadTransactionDetails(TransactionDetailsDownloadRequest request) {
        return null;
    }
}
