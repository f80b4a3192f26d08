/*
 * Declares the payment-center contract. It places unified orders and records payments already
 * collected in the app. It reports Alipay parking entry and exit, fetches an advert for a viewer's
 * IP and agent, and charges seamless exits and reports seamless entry and exit. It also queries a
 * payment result by trade type and lists the pay types a park supports. Each call wraps its
 * outcome in an ObjectResponse.
 */
package com.ellerix.paycenter.api;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.api.request.AliParkingEnterRequest;
import com.ellerix.paycenter.api.request.AliParkingExitRequest;
import com.ellerix.paycenter.domain.autopay.request.EnterNotifyRequest;
import com.ellerix.paycenter.domain.autopay.request.ExitNotifyRequest;
import com.ellerix.paycenter.domain.autopay.request.ExitpayRequest;
import com.ellerix.paycenter.domain.normalpay.request.HzfiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.response.PayResultResponse;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;
import com.ellerix.paycenter.domain.request.PayResultRequest;

import java.util.List;

/**
 * 支付中心服务
 */
public interface IPayCenterService {

    /**
     * 统一下单
     */
    ObjectResponse<UnifiedOrderResponse> doUnifiedOrder(UnifiedOrderRequest unifiedOrderRequest);

    /**
     * 插入APP已收款的流水
     */
    ObjectResponse addaccountRecord(HzfiedOrderRequest unifiedOrderRequest);

    /**
     * Alipay entry and exit reports take the same request types as IZfbParkingService.enter and
     * exit.
     */
    ObjectResponse aliParkingEnter(AliParkingEnterRequest aliParkingEnterRequest);

    ObjectResponse aliParkingExit(AliParkingExitRequest parkingExitRequest);

    ObjectResponse getAdVert(String userIp, String userAgent, Integer type);

    /**
     * 无感支付离场扣费
     */
    ObjectResponse autopay(ExitpayRequest exitpayRequest);

    ObjectResponse<PayResultResponse> getPayResult(PayResultRequest request, String tradeType);

    ObjectResponse<String> autoPayEnterNotify(EnterNotifyRequest request);

    ObjectResponse<String> autoPayExitNotify(ExitNotifyRequest request);

    /**
     * 车场支持的支付方式
     */
    ObjectResponse<List<String>> getSupportPayType(String parkCode);
}
