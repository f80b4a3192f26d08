/*
 * Returns the reply to a payment-result query, built from a PayResultRequest, as a String.
 */
package com.ellerix.paycenter.service;

import com.ellerix.paycenter.domain.request.PayResultRequest;

public interface IQueryOrderService {

    String queryOrder(PayResultRequest request);

}
