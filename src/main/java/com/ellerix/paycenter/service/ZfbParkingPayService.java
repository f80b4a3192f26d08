/*
 * Declares the parking payment operations, from park setup through enter and exit notices to order
 * sync and password-free charging with a query on its result. Every one of the nine methods takes
 * a ZfbPayParkConfig beside its own input, so the caller must supply the per-park config on each
 * call. All but queryPlate return an ObjectResponse; queryPlate returns a plain String. autoPay
 * hands an order over to be charged, and queryAutoPay later checks that charge by its trade
 * number.
 */
package com.ellerix.paycenter.service;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.domain.aliparking.ParkingAutoPay;
import com.ellerix.paycenter.domain.aliparking.ParkingAutoPayQueryResult;
import com.ellerix.paycenter.domain.aliparking.ParkingAutoPayResult;
import com.ellerix.paycenter.domain.aliparking.ParkingConfig;
import com.ellerix.paycenter.domain.aliparking.ParkingCreate;
import com.ellerix.paycenter.domain.aliparking.ParkingEnter;
import com.ellerix.paycenter.domain.aliparking.ParkingEnterResponse;
import com.ellerix.paycenter.domain.aliparking.ParkingExit;
import com.ellerix.paycenter.domain.aliparking.ParkingOrderSync;
import com.ellerix.paycenter.domain.aliparking.ZfbPayParkConfig;

/**
 * Paycenter Service.
 */
public interface ZfbParkingPayService {

    /**
     * Sets a ParkingConfig under the given ZfbPayParkConfig; the untyped ObjectResponse carries
     * the outcome.
     */
    ObjectResponse setParkConfig(ParkingConfig config, ZfbPayParkConfig zfbPayParkConfig);

    /**
     * Creates a park from ParkingCreate; the reply's payload is typed as a String.
     */
    ObjectResponse<String> createPark(ParkingCreate param, ZfbPayParkConfig zfbPayParkConfig);

    /**
     * 入场通知(预入场)
     * (返回SUCCESS即表示成功,即走道闸打开流程)
     */
    ObjectResponse<ParkingEnterResponse> enter(ParkingEnter param, ZfbPayParkConfig zfbPayParkConfig);

    /**
     * 出场通知(预结算-进入支付流程,如果为正式出场)
     * (返回SUCCESS即表示成功,即走道闸打开流程)
     */
    ObjectResponse exit(ParkingExit param, ZfbPayParkConfig zfbPayParkConfig);

    /**
     * 查询车牌第几次入场
     */
    String queryPlate(String carId, String authToken, String parkCode, ZfbPayParkConfig zfbPayParkConfig);

    /**
     * 同步支付宝停车缴费订单
     */
    ObjectResponse syncOrder(ParkingOrderSync param, ZfbPayParkConfig zfbPayParkConfig);

    /**
     * 查询车主免密停车协议签约状态
     */
    ObjectResponse<Integer> queryAgreement(String plateNum, ZfbPayParkConfig zfbPayParkConfig);

    /**
     * (支付宝支付推送订单接口)
     * (APP支付宝免密支付时推送订单接口,推送后订单将会转移至支付宝进行扣款处理)
     */
    ObjectResponse<ParkingAutoPayResult> autoPay(ParkingAutoPay param, ZfbPayParkConfig zfbPayParkConfig);

    /**
     * 支付宝支付订单结果查询
     */
    ObjectResponse<ParkingAutoPayQueryResult> queryAutoPay(String zfbTradeNo, ZfbPayParkConfig zfbPayParkConfig);
}
