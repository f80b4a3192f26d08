/*
 * Declares the Alipay parking-payment contract. It places an order for a parking fee and resolves
 * an Alipay auth code to a plate number and user id for a given lot and car. It pushes park
 * details to Alipay, reports vehicle entry and exit, and charges a seamless exit fee.
 */
package com.ellerix.paycenter.api;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.api.request.AliParkingAutoPayRequest;
import com.ellerix.paycenter.api.request.AliParkingEnterRequest;
import com.ellerix.paycenter.api.request.AliParkingExitRequest;
import com.ellerix.paycenter.api.request.AliParkingOrderRequest;
import com.ellerix.paycenter.api.request.AliParkingRequest;
import com.ellerix.paycenter.api.response.AliParkingQueryPlateNumResponse;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;

/**
 * 支付宝停车服务
 */
public interface IZfbParkingService {

    ObjectResponse<UnifiedOrderResponse> doUnifiedOrder(AliParkingOrderRequest orderRequest);

    ObjectResponse<AliParkingQueryPlateNumResponse> queryPlateNum(String authCode, String parkingId, String carId);

    /**
     * 车场信息同步到支付宝
     */
    ObjectResponse pushPark(AliParkingRequest aliParkingRequest);

    ObjectResponse enter(AliParkingEnterRequest aliParkingEnterRequest);

    ObjectResponse exit(AliParkingExitRequest aliParkingExitRequest);

    ObjectResponse autoPay(AliParkingAutoPayRequest aliParkingAutoPayRequest);
}
