/*
 * Adapts the parking system's own request objects to the Alipay vehicle-parking APIs. It registers
 * merchant configuration, finds or creates a parking lot, reports vehicle entry and exit, syncs
 * paid orders, checks and performs withholding payments, and looks up plates and trade status.
 * Each public method builds a fresh AlipayClient from the per-lot credentials in ZfbPayParkConfig
 * plus the fixed endpoint, format, charset and sign type on AliConfig, fills one SDK model,
 * executes it, and maps the response into an ObjectResponse. Nothing is kept between calls; the
 * injected AliConfig only supplies the SPI callback URL. Unsuccessful responses and
 * AlipayApiExceptions are logged and returned as ERROR_1100 with a fixed message, except in
 * queryPlate, which returns null.
 */
package com.ellerix.paycenter.service.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.URLUtil;

import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.domain.AlipayEcoMycarParkingAgreementQueryModel;
import com.alipay.api.domain.AlipayEcoMycarParkingConfigSetModel;
import com.alipay.api.domain.AlipayEcoMycarParkingEnterinfoSyncModel;
import com.alipay.api.domain.AlipayEcoMycarParkingExitinfoSyncModel;
import com.alipay.api.domain.AlipayEcoMycarParkingOrderPayModel;
import com.alipay.api.domain.AlipayEcoMycarParkingOrderSyncModel;
import com.alipay.api.domain.AlipayEcoMycarParkingParkinglotinfoCreateModel;
import com.alipay.api.domain.AlipayEcoMycarParkingParkinglotinfoQueryModel;
import com.alipay.api.domain.AlipayEcoMycarParkingVehicleQueryModel;
import com.alipay.api.domain.AlipayEcoMycarTradeOrderQueryModel;
import com.alipay.api.domain.InterfaceInfoList;
import com.alipay.api.request.AlipayEcoMycarParkingAgreementQueryRequest;
import com.alipay.api.request.AlipayEcoMycarParkingConfigSetRequest;
import com.alipay.api.request.AlipayEcoMycarParkingEnterinfoSyncRequest;
import com.alipay.api.request.AlipayEcoMycarParkingExitinfoSyncRequest;
import com.alipay.api.request.AlipayEcoMycarParkingOrderPayRequest;
import com.alipay.api.request.AlipayEcoMycarParkingOrderSyncRequest;
import com.alipay.api.request.AlipayEcoMycarParkingParkinglotinfoCreateRequest;
import com.alipay.api.request.AlipayEcoMycarParkingParkinglotinfoQueryRequest;
import com.alipay.api.request.AlipayEcoMycarParkingVehicleQueryRequest;
import com.alipay.api.request.AlipayEcoMycarTradeOrderQueryRequest;
import com.alipay.api.response.AlipayEcoMycarParkingAgreementQueryResponse;
import com.alipay.api.response.AlipayEcoMycarParkingConfigSetResponse;
import com.alipay.api.response.AlipayEcoMycarParkingEnterinfoSyncResponse;
import com.alipay.api.response.AlipayEcoMycarParkingExitinfoSyncResponse;
import com.alipay.api.response.AlipayEcoMycarParkingOrderPayResponse;
import com.alipay.api.response.AlipayEcoMycarParkingOrderSyncResponse;
import com.alipay.api.response.AlipayEcoMycarParkingParkinglotinfoCreateResponse;
import com.alipay.api.response.AlipayEcoMycarParkingParkinglotinfoQueryResponse;
import com.alipay.api.response.AlipayEcoMycarParkingVehicleQueryResponse;
import com.alipay.api.response.AlipayEcoMycarTradeOrderQueryResponse;
import com.google.common.collect.Lists;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.config.AliConfig;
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
import com.ellerix.paycenter.service.ZfbParkingPayService;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Holds no per-call fields: every method creates its own AlipayClient, so calls share nothing but
 * the injected config.
 */
@Service
public class ZfbParkingPayServiceImpl implements ZfbParkingPayService {

    private static final Logger log = LoggerFactory.getLogger(ZfbParkingPayServiceImpl.class);

    /**
     * Read only by getZfbInterfaceList for the SPI URL; the gateway URL, format, charset and sign
     * type come from static constants on AliConfig instead.
     */
    @Autowired
    private AliConfig aliConfig;

    /**
     * 推送配置信息
     *
     * @param parkingConfig
     * @return
     */
    @Override
    public ObjectResponse setParkConfig(ParkingConfig parkingConfig, ZfbPayParkConfig zfbPay) {
        //获取aliClient
        AlipayClient alipayClient = new DefaultAlipayClient(AliConfig.URL, zfbPay.getAppId(), zfbPay.getPrivateKey(), AliConfig.FORMAT, AliConfig.CHARSET, zfbPay.getAliPublicKey(), AliConfig.SIGNTYPE);
        // Pushes merchant-level configuration: the Alipay account from the lot config, merchant
        // name and phone from the request, and the page interface Alipay should call back.
        AlipayEcoMycarParkingConfigSetRequest aliRequest = new AlipayEcoMycarParkingConfigSetRequest();
        AlipayEcoMycarParkingConfigSetModel model = new AlipayEcoMycarParkingConfigSetModel();
        model.setAccountNo(zfbPay.getZfbAccount());
        //设置商户名称
        model.setMerchantName(parkingConfig.getMerchantName());
        model.setMerchantServicePhone(parkingConfig.getMerchantServicePhone());
        // The interface list holds a single page-type entry whose URL is the configured SPI URL.
        model.setInterfaceInfoList(getZfbInterfaceList());
        aliRequest.setBizModel(model);
        try {
            AlipayEcoMycarParkingConfigSetResponse response = alipayClient.execute(aliRequest);
            // Only isSuccess decides the outcome; the park code is used just for the log, since it
            // is not sent in the model.
            if (response.isSuccess()) {
                return ResultTools.success();
            } else {
                log.warn("[支付宝停车缴费-注册商户],录入车场,车场编号[{}],返回信息[{}]", parkingConfig.getParkCode(), response.getMsg());
                return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝车场配置推送失败");
            }
        } catch (AlipayApiException e) {
            log.error("支付宝停车ISV系统配置接口调用失败=", e);
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝车场配置推送失败");
        }
    }

    /**
     * Builds a one-element list that maps the userpage query interface to this service's SPI URL,
     * creating a new list on each call. The URL is percent-encoded as UTF-8 before it is placed in
     * the entry.
     */
    private List<InterfaceInfoList> getZfbInterfaceList() {
        List<InterfaceInfoList> interfaceInfoLists = Lists.newArrayList();
        InterfaceInfoList interfaceInfo = new InterfaceInfoList();
        interfaceInfo.setInterfaceName("alipay.eco.mycar.parking.userpage.query");
        interfaceInfo.setInterfaceType("interface_page");
        interfaceInfo.setInterfaceUrl(URLUtil.encode(aliConfig.getSpiUrl(), StandardCharsets.UTF_8));
        interfaceInfoLists.add(interfaceInfo);
        return interfaceInfoLists;
    }

    /**
     * 创建车场
     *
     * @param parkingCreate
     * @return
     */
    @Override
    public ObjectResponse<String> createPark(ParkingCreate parkingCreate, ZfbPayParkConfig zfbPay) {
        //获取aliClient
        AlipayClient alipayClient = new DefaultAlipayClient(AliConfig.URL, zfbPay.getAppId(), zfbPay.getPrivateKey(), AliConfig.FORMAT, AliConfig.CHARSET, zfbPay.getAliPublicKey(), AliConfig.SIGNTYPE);
        // Looks the lot up by the local park code first, so calling createPark again for an
        // already registered lot returns the existing Alipay parking ID instead of creating a
        // second one.
        AlipayEcoMycarParkingParkinglotinfoQueryRequest queryRequest = new AlipayEcoMycarParkingParkinglotinfoQueryRequest();
        AlipayEcoMycarParkingParkinglotinfoQueryModel queryModel = new AlipayEcoMycarParkingParkinglotinfoQueryModel();
        queryModel.setOutParkingId(parkingCreate.getParkCode());
        queryRequest.setBizModel(queryModel);
        try {
            AlipayEcoMycarParkingParkinglotinfoQueryResponse queryResponse = alipayClient.execute(queryRequest);
            //查询车场
            if (queryResponse.isSuccess()) {
                return ResultTools.success(queryResponse.getParkingId());
            }
            log.warn("[支付宝停车缴费-查询停车场],查询车场,车场编号[{}],返回信息[{}]", parkingCreate.getParkCode(), queryResponse.getMsg());
        } catch (AlipayApiException e) {
            log.error("支付宝查询停车场信息接口调用失败=", e);
        }


        AlipayEcoMycarParkingParkinglotinfoCreateRequest aliRequest = new AlipayEcoMycarParkingParkinglotinfoCreateRequest();
        AlipayEcoMycarParkingParkinglotinfoCreateModel model = new AlipayEcoMycarParkingParkinglotinfoCreateModel();
        // The same park code is sent as out_parking_id, which is what the query above matches on,
        // so lookup and creation are keyed alike.
        model.setOutParkingId(parkingCreate.getParkCode());

        model.setParkingAddress(parkingCreate.getParkAddress());
        model.setParkingLotType(parkingCreate.getParkType());
        model.setParkingPoiid(parkingCreate.getPoi());
        model.setParkingMobile(parkingCreate.getParkPhone());
        model.setPayType("1,2,3");
        model.setParkingName(parkingCreate.getParkName());
        // Agent and merchant IDs come from the lot's payment config, not from the request.
        model.setAgentId(zfbPay.getPartnerId());
        model.setMchntId(zfbPay.getSidePartnerId());
        aliRequest.setBizModel(model);
        try {
            AlipayEcoMycarParkingParkinglotinfoCreateResponse response = alipayClient.execute(aliRequest);
            //录入车场成功
            if (response.isSuccess()) {
                // Returns the parking ID Alipay assigns; this class does not store it, and the
                // later calls read the lot ID from zfbPay.getAliParkId().
                return ResultTools.success(response.getParkingId());
            }
            log.warn("[支付宝停车缴费-录入停车场],录入车场,车场编号[{}],返回信息[{}]", parkingCreate.getParkCode(), response.getMsg());
        } catch (AlipayApiException e) {
            log.error("支付宝录入停车场信息接口调用失败=", e);
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝车场创建失败");
        }
        // Reached when the create response is unsuccessful; the exception path above returns the
        // same failure directly.
        return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝车场创建失败");
    }

    /**
     * 通知入场
     *
     * @param parkingEnter
     * @return
     */
    @Override
    public ObjectResponse<ParkingEnterResponse> enter(ParkingEnter parkingEnter, ZfbPayParkConfig zfbPay) {
        //获取aliClient
        AlipayClient alipayClient = new DefaultAlipayClient(AliConfig.URL, zfbPay.getAppId(), zfbPay.getPrivateKey(), AliConfig.FORMAT, AliConfig.CHARSET, zfbPay.getAliPublicKey(), AliConfig.SIGNTYPE);
        AlipayEcoMycarParkingEnterinfoSyncRequest aliRequest = new AlipayEcoMycarParkingEnterinfoSyncRequest();
        AlipayEcoMycarParkingEnterinfoSyncModel model = new AlipayEcoMycarParkingEnterinfoSyncModel();
        model.setCarNumber(parkingEnter.getPlateNum());
        // Entry time arrives in epoch seconds and is multiplied by 1000 for the millisecond-based
        // DateUtil.date, then formatted as yyyy-MM-dd HH:mm:ss; for example 90 seconds becomes
        // 90000 ms before formatting.
        model.setInTime(DateUtil.format(DateUtil.date(parkingEnter.getEnterTime() * 1000), "yyyy-MM-dd HH:mm:ss"));
        // The lot is identified by the Alipay parking ID from the config, not the local park code.
        model.setParkingId(zfbPay.getAliParkId());
        model.setCarColor(parkingEnter.getCarColor());
        aliRequest.setBizModel(model);
        try {
            AlipayEcoMycarParkingEnterinfoSyncResponse response = alipayClient.execute(aliRequest);
            if (response.isSuccess()) {
                // On success the serial number and car status returned by Alipay are copied into
                // the result; ParkingExit and ParkingAutoPay each carry their own serialNo field
                // that is sent on the exit and payment calls.
                ParkingEnterResponse parkingEnterResponse = new ParkingEnterResponse();
                parkingEnterResponse.setSerialNo(response.getSerialNo());
                parkingEnterResponse.setCarStatus(response.getCarStatus());
                return ResultTools.success(parkingEnterResponse);
            }
            log.warn("[支付宝停车缴费-通知入场],通知失败,车牌号[{}],返回信息[{}]", parkingEnter.getPlateNum(), response.getMsg());
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝车辆通知入场失败");
        } catch (AlipayApiException e) {
            log.error("支付宝录入停车场信息接口调用失败=", e);
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝车辆通知入场失败");
        }
    }

    /**
     * 通知离场
     *
     * @param parkingExit
     * @return
     */
    @Override
    public ObjectResponse exit(ParkingExit parkingExit, ZfbPayParkConfig zfbPay) {
        //获取aliClient
        AlipayClient alipayClient = new DefaultAlipayClient(AliConfig.URL, zfbPay.getAppId(), zfbPay.getPrivateKey(), AliConfig.FORMAT, AliConfig.CHARSET, zfbPay.getAliPublicKey(), AliConfig.SIGNTYPE);
        AlipayEcoMycarParkingExitinfoSyncRequest aliRequest = new AlipayEcoMycarParkingExitinfoSyncRequest();
        AlipayEcoMycarParkingExitinfoSyncModel model = new AlipayEcoMycarParkingExitinfoSyncModel();
        model.setCarNumber(parkingExit.getPlateNum());
        // Exit time uses the same seconds-to-milliseconds conversion and output pattern as enter.
        model.setOutTime(DateUtil.format(DateUtil.date(parkingExit.getExitTime() * 1000), "yyyy-MM-dd HH:mm:ss"));
        model.setParkingId(zfbPay.getAliParkId());
        model.setCarColor(parkingExit.getCarColor());
        // Sends the serial number carried by the exit request together with plate, colour and
        // Alipay lot ID.
        model.setSerialNo(parkingExit.getSerialNo());
        aliRequest.setBizModel(model);
        try {
            AlipayEcoMycarParkingExitinfoSyncResponse response = alipayClient.execute(aliRequest);
            // Success carries no data; callers only learn whether Alipay accepted the exit.
            if (response.isSuccess()) {
                return ResultTools.success();
            }
            log.warn("[支付宝停车缴费-通知离场],通知失败,车牌号[{}],返回信息[{}]", parkingExit.getPlateNum(), response.getMsg());
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝车辆通知离场失败");
        } catch (AlipayApiException e) {
            log.error("支付宝离停车场信息接口调用失败=", e);
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝车辆通知离场失败");
        }
    }

    /**
     * 查询车牌
     *
     * @param carId
     * @return
     */
    @Override
    public String queryPlate(String carId, String authToken, String parkCode, ZfbPayParkConfig zfbPay) {
        //获取aliClient
        AlipayClient alipayClient = new DefaultAlipayClient(AliConfig.URL, zfbPay.getAppId(), zfbPay.getPrivateKey(), AliConfig.FORMAT, AliConfig.CHARSET, zfbPay.getAliPublicKey(), AliConfig.SIGNTYPE);
        AlipayEcoMycarParkingVehicleQueryRequest aliRequest = new AlipayEcoMycarParkingVehicleQueryRequest();
        // 设置业务参数
        AlipayEcoMycarParkingVehicleQueryModel model = new AlipayEcoMycarParkingVehicleQueryModel();
        // Looks up the plate bound to an Alipay car ID; the call needs the user's authorization,
        // so authToken is passed as the second argument of execute rather than set in the model.
        model.setCarId(carId);
        aliRequest.setBizModel(model);
        try {
            AlipayEcoMycarParkingVehicleQueryResponse response = alipayClient.execute(aliRequest, authToken);
            // Returns the bare plate string, or null on either an unsuccessful response or an
            // exception, so callers must null-check instead of reading an error code; parkCode is
            // used only in the log.
            if (response.isSuccess()) {
                return response.getCarNumber();
            }
            log.warn("[支付宝停车缴费-查询车牌],查询失败,车场编号[{}],返回信息[{}]", parkCode, response.getMsg());
            return null;
        } catch (AlipayApiException e) {
            log.error("支付宝查询车牌调用失败=", e);
            return null;
        }
    }

    /**
     * 同步订单
     *
     * @param parkingOrderSync
     * @return
     */
    @Override
    public ObjectResponse syncOrder(ParkingOrderSync parkingOrderSync, ZfbPayParkConfig zfbPay) {
        //获取aliClient
        AlipayClient alipayClient = new DefaultAlipayClient(AliConfig.URL, zfbPay.getAppId(), zfbPay.getPrivateKey(), AliConfig.FORMAT, AliConfig.CHARSET, zfbPay.getAliPublicKey(), AliConfig.SIGNTYPE);
        AlipayEcoMycarParkingOrderSyncRequest aliRequest = new AlipayEcoMycarParkingOrderSyncRequest();
        // 设置业务参数
        AlipayEcoMycarParkingOrderSyncModel model = new AlipayEcoMycarParkingOrderSyncModel();
        // Copies the local order into the Alipay order model; the local order number goes to
        // out_order_no while the Alipay order number goes to order_no.
        model.setUserId(parkingOrderSync.getUserId());
        model.setOutParkingId(parkingOrderSync.getParkCode());
        model.setParkingName(parkingOrderSync.getParkName());
        model.setCarNumber(parkingOrderSync.getPlateNum());
        model.setOutOrderNo(parkingOrderSync.getOrderNo());
        // Status and pay type are sent through toString, so both must be non-null here and on
        // payType below.
        model.setOrderStatus(parkingOrderSync.getStatus().toString());
        // Order and pay times are already dates and are formatted directly, unlike the entry time
        // below, which is in seconds.
        model.setOrderTime(DateUtil.format(parkingOrderSync.getOrderTime(), "yyyy-MM-dd HH:mm:ss"));
        model.setOrderNo(parkingOrderSync.getZfbOrderNo());
        model.setPayTime(DateUtil.format(parkingOrderSync.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        model.setPayType(parkingOrderSync.getPayType().toString());
        // Amount is held in cents and sent as the double's string form after dividing by 100, so
        // 1250 becomes 12.5 and 100 becomes 1.0.
        model.setPayMoney((Double.valueOf(parkingOrderSync.getAmount()) / 100) + "");
        model.setInTime(DateUtil.format(DateUtil.date(parkingOrderSync.getEnterTime() * 1000), "yyyy-MM-dd HH:mm:ss"));
        model.setParkingId(zfbPay.getAliParkId());
        // Duration is exit minus entry in seconds, divided by 60 for minutes; with integral second
        // counts the division truncates, so 150 seconds is sent as 2.
        model.setInDuration(String.valueOf((parkingOrderSync.getExitTime() - parkingOrderSync.getEnterTime()) / 60));
        // The card number field is always sent as a single asterisk.
        model.setCardNumber("*");
        aliRequest.setBizModel(model);
        try {
            AlipayEcoMycarParkingOrderSyncResponse response = alipayClient.execute(aliRequest);
            if (response.isSuccess()) {
                return ResultTools.success();
            }
            log.warn("[支付宝停车缴费-订单同步],同步失败,订单号[{}],返回信息[{}]", parkingOrderSync.getOrderNo(), response.getMsg());
        } catch (AlipayApiException e) {
            log.error("支付宝订单同步接口调用失败=", e);
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝订单同步失败");
        }
        // Reached after an unsuccessful response has been logged; the exception path returns the
        // same failure itself.
        return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝订单同步失败");
    }

    /**
     * 代扣查询
     *
     * @param plateNum
     * @return
     */
    @Override
    public ObjectResponse<Integer> queryAgreement(String plateNum, ZfbPayParkConfig zfbPay) {
        //获取aliClient
        AlipayClient alipayClient = new DefaultAlipayClient(AliConfig.URL, zfbPay.getAppId(), zfbPay.getPrivateKey(), AliConfig.FORMAT, AliConfig.CHARSET, zfbPay.getAliPublicKey(), AliConfig.SIGNTYPE);
        AlipayEcoMycarParkingAgreementQueryRequest aliRequest = new AlipayEcoMycarParkingAgreementQueryRequest();
        // 设置业务参数
        AlipayEcoMycarParkingAgreementQueryModel model = new AlipayEcoMycarParkingAgreementQueryModel();
        model.setCarNumber(plateNum);
        // The agreement lookup by plate is pinned to query version v2.1.
        model.setVer("v2.1");
        aliRequest.setBizModel(model);
        try {
            AlipayEcoMycarParkingAgreementQueryResponse response = alipayClient.execute(aliRequest);
            if (response.isSuccess()) {
                //0-允许代扣
                if ("0".equals(response.getAgreementStatus())) {
                    return ResultTools.success(Integer.valueOf(response.getAgreementStatus()));
                }
                // A successful response with a non-zero status logs this warning and then falls
                // through to the generic failure warning and return below, so both lines appear in
                // the log.
                log.warn("[支付宝停车缴缴费-代扣查询],当前车牌[{}]不支持代扣", plateNum);
            }
            log.warn("[支付宝停车缴费-代扣查询],查询失败,车牌[{}],返回信息[{}]", plateNum, response.getMsg());
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝代扣查询失败");
        } catch (AlipayApiException e) {
            log.error("[支付宝停车缴费-代扣查询]接口调用失败=", e);
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝代扣查询失败");
        }

    }

    /**
     * 代扣缴费
     *
     * @param parkingAutoPay
     * @return
     */
    @Override
    public ObjectResponse<ParkingAutoPayResult> autoPay(ParkingAutoPay parkingAutoPay, ZfbPayParkConfig zfbPay) {
        //获取aliClient
        AlipayClient alipayClient = new DefaultAlipayClient(AliConfig.URL, zfbPay.getAppId(), zfbPay.getPrivateKey(), AliConfig.FORMAT, AliConfig.CHARSET, zfbPay.getAliPublicKey(), AliConfig.SIGNTYPE);
        AlipayEcoMycarParkingOrderPayRequest aliRequest = new AlipayEcoMycarParkingOrderPayRequest();
        // 设置业务参数
        AlipayEcoMycarParkingOrderPayModel model = new AlipayEcoMycarParkingOrderPayModel();
        model.setCarNumber(parkingAutoPay.getPlateNum());
        // The outside trade number is the park code followed directly by the local trade number
        // with no separator, so park code P01 and trade number 123 give P01123.
        model.setOutTradeNo(parkingAutoPay.getParkCode() + parkingAutoPay.getTradeNo());
        model.setSubject(parkingAutoPay.getSubject());
        // Amount is converted from cents the same way as in syncOrder, so 500 is sent as 5.0.
        model.setTotalFee((Double.valueOf(parkingAutoPay.getAmount()) / 100) + "");
        // Agent ID, seller ID and Alipay parking ID come from the lot config; the local park code
        // is also sent as out_parking_id.
        model.setAgentId(zfbPay.getPartnerId());
        model.setSellerId(zfbPay.getSidePartnerId());
        model.setParkingId(zfbPay.getAliParkId());
        model.setOutParkingId(parkingAutoPay.getParkCode());
        model.setSerialNo(parkingAutoPay.getSerialNo());
        model.setCarNumberColor(parkingAutoPay.getPlateColor());
        aliRequest.setBizModel(model);
        try {
            AlipayEcoMycarParkingOrderPayResponse response = alipayClient.execute(aliRequest);
            if (response.isSuccess()) {
                ParkingAutoPayResult parkingAutoPayResult = new ParkingAutoPayResult();
                parkingAutoPayResult.setUserId(response.getUserId());
                parkingAutoPayResult.setZfbTradeNo(response.getTradeNo());
                // The payment time string is parsed with the same pattern the other methods use
                // when formatting times.
                parkingAutoPayResult.setPayTime(DateUtil.parse(response.getGmtPayment(), "yyyy-MM-dd HH:mm:ss"));
                // Advance amount and repayment URL are passed through as received from Alipay.
                parkingAutoPayResult.setAdvanceAmount(response.getAdvanceAmount());
                parkingAutoPayResult.setAlipayRepaymentUrl(response.getAlipayRepaymentUrl());
                return ResultTools.success(parkingAutoPayResult);
            }
            // The whole request object is logged through its string form together with Alipay's
            // message.
            log.warn("[支付宝停缴费-代扣扣费],扣费失败,请求[{}],返回信息[{}]", parkingAutoPay, response.getMsg());
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝代扣扣费失败");
        } catch (AlipayApiException e) {
            log.error("[支付宝停缴费-代扣扣费]接口调用失败=", e);
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝代扣扣费失败");
        }
    }

    /**
     * 代扣缴费查询
     *
     * @param zfbTradeNo
     * @return
     */
    @Override
    public ObjectResponse<ParkingAutoPayQueryResult> queryAutoPay(String zfbTradeNo, ZfbPayParkConfig zfbPay) {
        //获取aliClient
        AlipayClient alipayClient = new DefaultAlipayClient(AliConfig.URL, zfbPay.getAppId(), zfbPay.getPrivateKey(), AliConfig.FORMAT, AliConfig.CHARSET, zfbPay.getAliPublicKey(), AliConfig.SIGNTYPE);
        AlipayEcoMycarTradeOrderQueryRequest aliRequest = new AlipayEcoMycarTradeOrderQueryRequest();
        // 设置业务参数
        AlipayEcoMycarTradeOrderQueryModel model = new AlipayEcoMycarTradeOrderQueryModel();
        // Queries by Alipay trade number, such as the one autoPay puts into ParkingAutoPayResult
        // as zfbTradeNo.
        model.setTradeNo(zfbTradeNo);
        aliRequest.setBizModel(model);
        try {
            AlipayEcoMycarTradeOrderQueryResponse response = alipayClient.execute(aliRequest);
            if (response.isSuccess()) {
                // Only buyer ID, business trade number and trade status are copied from the
                // response; callers read the payment outcome from the status string.
                ParkingAutoPayQueryResult parkingAutoPayQueryResult = new ParkingAutoPayQueryResult();
                parkingAutoPayQueryResult.setBuyerId(response.getBuyerId());
                parkingAutoPayQueryResult.setBizTradeNo(response.getBizTradeNo());
                parkingAutoPayQueryResult.setTradeStatus(response.getTradeStatus());
                return ResultTools.success(parkingAutoPayQueryResult);
            }
            log.warn("[支付宝停缴费-代扣结果查询],查询失败,请求交易流水号[{}],返回信息[{}]", zfbTradeNo, response.getMsg());
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝代扣扣费查询失败");
        } catch (AlipayApiException e) {
            log.error("[支付宝停缴费-代扣结果查询]接口调用失败=", e);
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝代扣扣费查询失败");
        }
    }
}
