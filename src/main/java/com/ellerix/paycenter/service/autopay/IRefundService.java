/*
 * Issues a refund from a RefundRequest; may throw any Exception.
 */
package com.ellerix.paycenter.service.autopay;

import com.ellerix.paycenter.domain.request.RefundRequest;

public interface IRefundService {

    String refund(RefundRequest request ) throws Exception;
}
