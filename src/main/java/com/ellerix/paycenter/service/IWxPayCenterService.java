/*
 * Extends IPayCenterService with two calls: micro-pay, which takes the ParkWeixin settings beside
 * the order request, and order close.
 */
package com.ellerix.paycenter.service;

import com.ellerix.paycenter.domain.ParkWeixin;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.request.CloseOrderRequest;

/**
 * Paycenter api Service.
 */
public interface IWxPayCenterService extends IPayCenterService {

    String microPay(UnifiedOrderRequest request, ParkWeixin parkWeixin);

    String doCloseOrder(CloseOrderRequest request);

}
