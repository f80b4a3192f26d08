/*
 * Connects a parking system to Alipay's parking-payment APIs and records each stay's payment state
 * in ZfbOrder rows keyed by park code and order number. Every public method first resolves the
 * park's Alipay credentials through translateConfigUtils and returns failure at once when none
 * exist. After that it either calls the Alipay SDK directly or builds domain objects for
 * zfbParkingPayService. The order row ties the calls together: enter creates or resets it,
 * doUnifiedOrder and autoPay require it and fill in payment fields, and exit requires a non-zero
 * payType before reporting the stay. pushPark registers a park and stores the Alipay park id
 * returned for it.
 */
package com.ellerix.paycenter.service.rpc;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.thread.ThreadUtil;

import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.domain.AlipayEcoMycarParkingVehicleQueryModel;
import com.alipay.api.domain.AlipayTradeCreateModel;
import com.alipay.api.request.AlipayEcoMycarParkingVehicleQueryRequest;
import com.alipay.api.request.AlipaySystemOauthTokenRequest;
import com.alipay.api.request.AlipayTradeCreateRequest;
import com.alipay.api.response.AlipayEcoMycarParkingVehicleQueryResponse;
import com.alipay.api.response.AlipaySystemOauthTokenResponse;
import com.alipay.api.response.AlipayTradeCreateResponse;
import com.google.common.collect.Maps;
import com.ellerix.commonbase.JsonTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.constants.LogWarnTypeEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.api.IZfbParkingService;
import com.ellerix.paycenter.api.request.AliParkingAutoPayRequest;
import com.ellerix.paycenter.api.request.AliParkingEnterRequest;
import com.ellerix.paycenter.api.request.AliParkingExitRequest;
import com.ellerix.paycenter.api.request.AliParkingOrderRequest;
import com.ellerix.paycenter.api.request.AliParkingRequest;
import com.ellerix.paycenter.api.response.AliParkingQueryPlateNumResponse;
import com.ellerix.paycenter.config.AliConfig;
import com.ellerix.paycenter.dao.ZfbOrderDao;
import com.ellerix.paycenter.dao.ZfbPayParkDao;
import com.ellerix.paycenter.domain.ZfbOrder;
import com.ellerix.paycenter.domain.ZfbPayPark;
import com.ellerix.paycenter.domain.aliparking.ParkingAutoPay;
import com.ellerix.paycenter.domain.aliparking.ParkingAutoPayResult;
import com.ellerix.paycenter.domain.aliparking.ParkingConfig;
import com.ellerix.paycenter.domain.aliparking.ParkingCreate;
import com.ellerix.paycenter.domain.aliparking.ParkingEnter;
import com.ellerix.paycenter.domain.aliparking.ParkingEnterResponse;
import com.ellerix.paycenter.domain.aliparking.ParkingExit;
import com.ellerix.paycenter.domain.aliparking.ParkingOrderSync;
import com.ellerix.paycenter.domain.aliparking.ZfbPayParkConfig;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;
import com.ellerix.paycenter.domain.rmps.NotifyRmpOrderRequest;
import com.ellerix.paycenter.service.ZfbParkingPayService;
import com.ellerix.paycenter.service.impl.Notification4ZfbParkingServiceImpl;
import com.ellerix.paycenter.service.utils.TranslateConfigUtils;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("zfbParkingService")
public class ZfbParkingServiceImpl implements IZfbParkingService {

    private static final Logger log = LoggerFactory.getLogger(ZfbParkingServiceImpl.class);

    /**
     * Resolves a park's Alipay app id, keys and bizType, by park code or by Alipay parking id; a
     * null result means the park has no Alipay parking service.
     */
    @Autowired
    private TranslateConfigUtils translateConfigUtils;

    @Autowired
    private ZfbPayParkDao zfbPayParkDao;
    @Autowired
    private AliConfig aliConfig;
    @Autowired
    private ZfbParkingPayService zfbParkingPayService;
    /**
     * Holds the per-stay order row, looked up everywhere by park code plus order number; it is the
     * only state the methods here share.
     */
    @Autowired
    private ZfbOrderDao zfbOrderDao;

    /**
     * Used only by autoPay, from a background thread, to report deduction results for orders whose
     * bizType is 2.
     */
    @Autowired
    private Notification4ZfbParkingServiceImpl notification4ZfbParkingService;

    /**
     * Creates an Alipay trade for a stay that enter has already recorded, then writes the trade
     * identifiers back onto that order; the caller's amount is a string in cents.
     */
    @Override
    public ObjectResponse<UnifiedOrderResponse> doUnifiedOrder(AliParkingOrderRequest orderRequest) {
        log.info("<支付宝停车缴费>请求下单参数:{}", orderRequest);
        ZfbPayParkConfig zfbPay = translateConfigUtils.getByParkCode(orderRequest.getParkCode());
        if (Objects.isNull(zfbPay)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "车场未开通支付宝停车缴费业务");
        }
        // A missing row means enter never recorded this order number for the park, so no trade is
        // created.
        ZfbOrder zfbOrder = zfbOrderDao.selectByOrderNo(orderRequest.getParkCode(),orderRequest.getOrderNum());
        if (Objects.isNull(zfbOrder)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "车辆未在场");
        }
        //获得初始化的AlipayClient
        AlipayClient client = new DefaultAlipayClient(AliConfig.URL, zfbPay.getAppId(), zfbPay.getPrivateKey(), AliConfig.FORMAT, AliConfig.CHARSET, zfbPay.getAliPublicKey(), AliConfig.SIGNTYPE);

        //设置请求参数
        AlipayTradeCreateRequest aliRequest = new AlipayTradeCreateRequest();
        AlipayTradeCreateModel model = new AlipayTradeCreateModel();
        // The merchant trade number is the park code followed by the caller's trade number, e.g.
        // "P01" and "T9" give "P01T9"; autoPay builds outTradeNo the same way.
        model.setOutTradeNo(orderRequest.getParkCode() + orderRequest.getTradeNo());
        // Converts cents to a yuan string by double division, e.g. "1250" gives 12.5 and "12.5",
        // and "100" gives "1.0".
        model.setTotalAmount(Double.valueOf(orderRequest.getAmount()) / 100 + "");
        model.setSubject(orderRequest.getProductInfo());
        // The buyer is the Alipay user id, such as the one queryPlateNum returns.
        model.setBuyerId(orderRequest.getUserId());
        model.setBody(orderRequest.getProductInfo());
        aliRequest.setBizModel(model);
        aliRequest.setNotifyUrl(aliConfig.getParkingNotifyUrl());
        // The return URL carries parkCode and tradeNo as query parameters, appended without
        // encoding.
        aliRequest.setReturnUrl(aliConfig.getPaySuccess() + "?parkCode=" + orderRequest.getParkCode() + "&tradeNo=" + orderRequest.getTradeNo());
        //下单
        AlipayTradeCreateResponse response;
        try {
            response = client.execute(aliRequest);
        } catch (AlipayApiException e) {
            // Logs with a monitoring alarm label and returns a generic failure; no order field has
            // been changed at this point.
            log.warn("<支付宝停车缴费监控埋点> alarmType:{},keyword1:{},keyword2:{}", LogWarnTypeEnum.支付下单失败.name() + "-支付宝js-api", aliRequest, e.getErrMsg());
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝停车缴费失败");
        }

        Map<String, Object> map = Maps.newHashMap();
        // "10000" is the Alipay gateway success code; a null code is not rejected here and falls
        // through to success handling.
        if (response.getCode() != null && !response.getCode().equals("10000")) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝停车缴费失败");
        }
        // The pay info carries both the local and the Alipay trade numbers, returned as a map and
        // as its JSON string.
        map.put("tradeNo", orderRequest.getTradeNo());
        map.put("aliTradeNo", response.getTradeNo());
        UnifiedOrderResponse unifiedOrderResponse = new UnifiedOrderResponse();
        unifiedOrderResponse.setMapPayInfo(map);
        unifiedOrderResponse.setPayInfo(JsonTools.toString(map));

        // Payment fields are written only after the trade is created; payType and status are left
        // as enter set them.
        zfbOrder.setTradeNo(orderRequest.getTradeNo());
        // Stored as integer cents, parsed from the same string that was divided above.
        zfbOrder.setAmount(Integer.valueOf(orderRequest.getAmount()));
        zfbOrder.setUserId(orderRequest.getUserId());
        zfbOrder.setOutTradeNo(response.getOutTradeNo());
        zfbOrder.setZfbTradeNo(response.getTradeNo());
        zfbOrder.setContent(orderRequest.getExtraInfo());
        // The order time is the moment the trade was created; exit later sends it in the order
        // sync.
        zfbOrder.setOrderTime(DateTime.now());
        zfbOrderDao.updateById(zfbOrder);

        return ResultTools.success(unifiedOrderResponse);
    }

    /**
     * Works in two steps on one client: it exchanges authCode for an access token with the
     * authorization_code grant, then queries the vehicle by carId using that token. On success it
     * returns the plate number and the Alipay user id. A non-success response or an exception at
     * either step ends in the same failure. The park is found by Alipay parking id, not by park
     * code.
     */
    @Override
    public ObjectResponse<AliParkingQueryPlateNumResponse> queryPlateNum(String authCode, String parkingId, String carId) {
        ZfbPayParkConfig zfbPay = translateConfigUtils.getByParkingId(parkingId);
        if (Objects.isNull(zfbPay)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "车场未开通停车缴费业务");
        }
        AlipayClient client = new DefaultAlipayClient(AliConfig.URL, zfbPay.getAppId(), zfbPay.getPrivateKey(), AliConfig.FORMAT, AliConfig.CHARSET, zfbPay.getAliPublicKey(), AliConfig.SIGNTYPE);
        AlipaySystemOauthTokenRequest request = new AlipaySystemOauthTokenRequest();
        request.setCode(authCode);
        request.setGrantType("authorization_code");
        try {
            AlipaySystemOauthTokenResponse oauthTokenResponse = client.execute(request);
            if (oauthTokenResponse.isSuccess()) {
                String accessToken = oauthTokenResponse.getAccessToken();
                AlipayEcoMycarParkingVehicleQueryRequest queryRequest = new AlipayEcoMycarParkingVehicleQueryRequest();
                AlipayEcoMycarParkingVehicleQueryModel model = new AlipayEcoMycarParkingVehicleQueryModel();
                model.setCarId(carId);
                queryRequest.setBizModel(model);
                // The access token is passed as the user's auth token so that the query runs on
                // that user's behalf.
                AlipayEcoMycarParkingVehicleQueryResponse response = client.execute(queryRequest, accessToken);
                if (response.isSuccess()) {
                    AliParkingQueryPlateNumResponse params = new AliParkingQueryPlateNumResponse();
                    params.setPlateNum(response.getCarNumber());
                    params.setUserId(oauthTokenResponse.getUserId());
                    return ResultTools.success(params);
                }
            }
        } catch (AlipayApiException e) {
            // Only exceptions are logged; non-success responses fall through silently to the
            // failure below.
            log.error("支付宝停车缴费查询车牌失败e=", e);
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝停车缴费查询车牌失败");
    }

    /**
     * Runs two remote steps in order: setParkConfig with the merchant name and phone, then
     * createPark only if that succeeded. The Alipay park id from the second step is saved on the
     * local park row. A failure in either step gives the same message.
     */
    @Override
    public ObjectResponse pushPark(AliParkingRequest aliParkingRequest) {
        ZfbPayParkConfig zfbPay = translateConfigUtils.getByParkCode(aliParkingRequest.getParkCode());
        if (Objects.isNull(zfbPay)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "车场未开通停车缴费业务");
        }
        ParkingConfig parkingConfig = new ParkingConfig();
        parkingConfig.setMerchantName(aliParkingRequest.getParkName());
        parkingConfig.setMerchantServicePhone(aliParkingRequest.getParkPhone());
        parkingConfig.setParkCode(aliParkingRequest.getParkCode());
        ObjectResponse response = zfbParkingPayService.setParkConfig(parkingConfig, zfbPay);
        if (ResultTools.isSuccess(response)) {
            ParkingCreate parkingCreate = new ParkingCreate();
            parkingCreate.setParkCode(aliParkingRequest.getParkCode());
            parkingCreate.setParkAddress(aliParkingRequest.getParkAddress());
            // Park type is converted with toString, so it must not be null.
            parkingCreate.setParkType(aliParkingRequest.getParkType().toString());
            parkingCreate.setLatitude(aliParkingRequest.getLatitude());
            parkingCreate.setPoi(aliParkingRequest.getPoi());
            parkingCreate.setLongitude(aliParkingRequest.getLongitude());
            parkingCreate.setParkPhone(aliParkingRequest.getParkPhone());
            parkingCreate.setParkName(aliParkingRequest.getParkName());
            ObjectResponse<String> park = zfbParkingPayService.createPark(parkingCreate, zfbPay);
            if (ResultTools.isSuccess(park)) {
                // Assumes a ZfbPayPark row already exists for this park code; the Alipay park id
                // is stored there.
                ZfbPayPark zfbPayPark = zfbPayParkDao.selectByParkCode(parkingCreate.getParkCode());
                zfbPayPark.setAliParkId(park.getData());
                zfbPayPark.setUpdateTime(DateTime.now());
                zfbPayParkDao.updateById(zfbPayPark);
                return ResultTools.success();
            }
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝车场配置失败");
    }

    /**
     * Reports the entry to Alipay first and writes the local order only if that succeeds; a failed
     * Alipay response is returned to the caller unchanged.
     */
    @Override
    public ObjectResponse enter(AliParkingEnterRequest aliParkingEnterRequest) {
        ZfbPayParkConfig zfbPay = translateConfigUtils.getByParkCode(aliParkingEnterRequest.getParkCode());
        if (Objects.isNull(zfbPay)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "车场未开通停车缴费业务");
        }
        ParkingEnter parkingEnter = new ParkingEnter();
        parkingEnter.setParkCode(aliParkingEnterRequest.getParkCode());
        parkingEnter.setPlateNum(aliParkingEnterRequest.getPlateNum());
        parkingEnter.setEnterTime(aliParkingEnterRequest.getEnterTime());
        // The color is converted for Alipay here, while the raw request color is stored on a new
        // order; exit converts that stored value again.
        parkingEnter.setCarColor(AliParkingEnterRequest.transColor(aliParkingEnterRequest.getPlateColor()));

        ObjectResponse<ParkingEnterResponse> enterResponse = zfbParkingPayService.enter(parkingEnter, zfbPay);
        if (ResultTools.isSuccess(enterResponse)) {
            ParkingEnterResponse parkingEnterResponse = enterResponse.getData();

            // Works as an upsert keyed by park code and order number.
            ZfbOrder zfbOrder = zfbOrderDao.selectByOrderNo(aliParkingEnterRequest.getParkCode(), aliParkingEnterRequest.getOrderNo());
            if (Objects.isNull(zfbOrder)) {
                zfbOrder = new ZfbOrder();
                zfbOrder.setParkCode(aliParkingEnterRequest.getParkCode());
                zfbOrder.setPlateColor(aliParkingEnterRequest.getPlateColor());
                zfbOrder.setPlateNum(aliParkingEnterRequest.getPlateNum());
                zfbOrder.setOrderNum(aliParkingEnterRequest.getOrderNo());
                zfbOrder.setEnterTime(aliParkingEnterRequest.getEnterTime());
                zfbOrder.setZfbSeriNo(parkingEnterResponse.getSerialNo());
                // A new stay starts with payType 0 and status 1; exit refuses payType 0, and
                // autoPay treats only status 0 with payType 1 or 2 as already paid.
                zfbOrder.setPayType(0);
                zfbOrder.setStatus(1);
                zfbOrder.setBizType(zfbPay.getBizType());
                zfbOrder.setCreateTime(new Date());
                zfbOrderDao.insert(zfbOrder);
            } else {
                zfbOrder.setPlateNum(aliParkingEnterRequest.getPlateNum());
                zfbOrder.setOrderNum(aliParkingEnterRequest.getOrderNo());
                zfbOrder.setEnterTime(aliParkingEnterRequest.getEnterTime());
                zfbOrder.setZfbSeriNo(parkingEnterResponse.getSerialNo());
                zfbOrder.setPayType(0);
                zfbOrder.setStatus(1);
                zfbOrder.setUpdateTime(new Date());
                zfbOrderDao.updateById(zfbOrder);
            }
            return ResultTools.success();
        }
        return enterResponse;
    }

    /**
     * Requires an order row with a non-zero payType. It saves the exit time, then sends Alipay an
     * order sync built from the stored payment fields and an exit report carrying the serial
     * number from entry.
     */
    @Override
    public ObjectResponse exit(AliParkingExitRequest aliParkingExitRequest) {
        ZfbPayParkConfig zfbPay = translateConfigUtils.getByParkCode(aliParkingExitRequest.getParkCode());
        if (Objects.isNull(zfbPay)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "车场未开通停车缴费业务");
        }
        ZfbOrder zfbOrder = zfbOrderDao.selectByOrderNo(aliParkingExitRequest.getParkCode(), aliParkingExitRequest.getOrderNo());
        if (Objects.isNull(zfbOrder)) {
            log.info("[支付宝停车缴费离场通知]暂未查到订单[{}]的记录", aliParkingExitRequest.getOrderNo());
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝停暂未查到订单" + aliParkingExitRequest.getOrderNo() + "的记录");
        }
        // Compares the Integer with == 0, which unboxes it; enter sets payType on every row it
        // inserts.
        if (zfbOrder.getPayType()==0){
            log.info("[支付宝停车缴费离场通知]该支付该订单[{}]未通过支付宝平台缴费",aliParkingExitRequest.getOrderNo());
            // Returns the same wording as the missing-record case.
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝停暂未查到订单" + aliParkingExitRequest.getOrderNo() + "的记录");
        }

        // The exit time is saved before the remote calls, so it is kept even if they fail.
        zfbOrder.setExitTime(aliParkingExitRequest.getExitTime());
        zfbOrderDao.updateById(zfbOrder);

        ParkingOrderSync parkingOrderSync = new ParkingOrderSync();
        parkingOrderSync.setUserId(zfbOrder.getUserId());
        parkingOrderSync.setParkCode(aliParkingExitRequest.getParkCode());
        parkingOrderSync.setParkName(aliParkingExitRequest.getParkName());
        parkingOrderSync.setPlateNum(aliParkingExitRequest.getPlateNum());
        // Alipay receives the merchant trade number (park code plus trade number), not the local
        // order number.
        parkingOrderSync.setOrderNo(zfbOrder.getOutTradeNo());
        parkingOrderSync.setStatus(zfbOrder.getStatus());
        parkingOrderSync.setOrderTime(zfbOrder.getOrderTime());
        parkingOrderSync.setZfbOrderNo(zfbOrder.getZfbTradeNo());
        parkingOrderSync.setPayTime(zfbOrder.getPayTime());
        parkingOrderSync.setPayType(zfbOrder.getPayType());
        parkingOrderSync.setAmount(zfbOrder.getAmount());
        parkingOrderSync.setEnterTime(zfbOrder.getEnterTime());
        parkingOrderSync.setExitTime(zfbOrder.getExitTime());
        // Both the order sync and the exit report are sent; the first of them that fails is returned.
        ObjectResponse syncResponse = zfbParkingPayService.syncOrder(parkingOrderSync, zfbPay);

        ParkingExit parkingExit = new ParkingExit();
        parkingExit.setParkCode(aliParkingExitRequest.getParkCode());
        parkingExit.setPlateNum(aliParkingExitRequest.getPlateNum());
        parkingExit.setExitTime(aliParkingExitRequest.getExitTime());
        // Color and serial number come from the stored order, not from the exit request.
        parkingExit.setCarColor(AliParkingEnterRequest.transColor(zfbOrder.getPlateColor()));
        parkingExit.setSerialNo(zfbOrder.getZfbSeriNo());
        ObjectResponse exitResponse = zfbParkingPayService.exit(parkingExit, zfbPay);

        return ResultTools.isSuccess(syncResponse) ? exitResponse : syncResponse;
    }

    /**
     * Deducts parking fees without the driver's action. After the order guards it checks the
     * plate's agreement, and it deducts only when the advance status is 0. On success it records
     * the payment on the order. It always saves the order and, for bizType 2, reports the result
     * asynchronously. It returns success only when the deduction succeeded.
     */
    @Override
    public ObjectResponse autoPay(AliParkingAutoPayRequest aliParkingAutoPayRequest) {
        ZfbPayParkConfig zfbPay = translateConfigUtils.getByParkCode(aliParkingAutoPayRequest.getParkCode());
        if (Objects.isNull(zfbPay)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "车场未开通停车缴费业务");
        }
        ZfbOrder zfbOrder = zfbOrderDao.selectByOrderNo(aliParkingAutoPayRequest.getParkCode(),aliParkingAutoPayRequest.getOrderNo());
        if (Objects.isNull(zfbOrder)) {
            log.info("[支付宝停车缴费扣费]暂未查到订单[{}]的记录", aliParkingAutoPayRequest.getOrderNo());
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝停暂未查到订单" + aliParkingAutoPayRequest.getOrderNo() + "的记录");
        }
        // An order already deducted here (payType 2, status 0, as a successful deduction below
        // writes it back) is not charged again.
        if (Integer.valueOf(2).equals(zfbOrder.getPayType())&&Integer.valueOf(0).equals(zfbOrder.getStatus())){
            log.info("[支付宝停车缴费扣费]当前订单[{}]已经支付", aliParkingAutoPayRequest.getOrderNo());
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "当前订单["+aliParkingAutoPayRequest.getOrderNo()+"]已经支付");
        }
        // payType 1 with status 0: paid online through doUnifiedOrder and its notice.
        if (Integer.valueOf(1).equals(zfbOrder.getPayType())&&Integer.valueOf(0).equals(zfbOrder.getStatus())){
            log.info("[支付宝停车缴费扣费]当前订单[{}]为在线缴费无需扣费", aliParkingAutoPayRequest.getOrderNo());
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "当前订单["+aliParkingAutoPayRequest.getOrderNo()+"]为在线缴费无需扣费");
        }

        // Yellow plates are rejected before any agreement query, with the same message as a
        // missing record.
        if ("YELLOW".equals(zfbOrder.getPlateColor())){
            log.info("[支付宝停车缴费扣费]当前订单[{}]为黄牌车不支持代扣",aliParkingAutoPayRequest.getOrderNo());
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), "支付宝停暂未查到订单"+ aliParkingAutoPayRequest.getOrderNo()+"的记录");
        }

        // The agreement is queried with the plate number from the request, not the stored one.
        ObjectResponse<Integer> response = zfbParkingPayService.queryAgreement(aliParkingAutoPayRequest.getPlateNum(), zfbPay);
        String msg = "";
        Boolean flag = Boolean.FALSE;
        if (ResultTools.isSuccess(response)) {
            Integer advanceStatus = response.getData();
            // Only an advance status of exactly 0 allows deduction; any other value, including
            // null, gives the "不可垫资" message.
            if (Integer.valueOf(0).equals(advanceStatus)) {
                ParkingAutoPay parkingAutoPay = new ParkingAutoPay();
                parkingAutoPay.setParkCode(aliParkingAutoPayRequest.getParkCode());
                parkingAutoPay.setPlateNum(aliParkingAutoPayRequest.getPlateNum());
                parkingAutoPay.setSubject("停车缴费");
                parkingAutoPay.setTradeNo(aliParkingAutoPayRequest.getTradeNo());
                // The amount comes from the request and is also what gets stored on the order
                // below.
                parkingAutoPay.setAmount(aliParkingAutoPayRequest.getAmount());
                parkingAutoPay.setPlateColor(zfbOrder.getPlateColor());
                parkingAutoPay.setSerialNo(zfbOrder.getZfbSeriNo());

                ObjectResponse<ParkingAutoPayResult> resultObjectResponse = zfbParkingPayService.autoPay(parkingAutoPay, zfbPay);

                if (ResultTools.isSuccess(resultObjectResponse)) {
                    ParkingAutoPayResult autoPayResult = resultObjectResponse.getData();

                    zfbOrder.setPayType(2);
                    zfbOrder.setTradeNo(parkingAutoPay.getTradeNo());
                    zfbOrder.setUserId(autoPayResult.getUserId());
                    zfbOrder.setZfbTradeNo(autoPayResult.getZfbTradeNo());
                    // Matches the park code plus trade number format that doUnifiedOrder uses.
                    zfbOrder.setOutTradeNo(parkingAutoPay.getParkCode()+parkingAutoPay.getTradeNo());
                    zfbOrder.setOrderTime(DateTime.now());
                    zfbOrder.setPayTime(autoPayResult.getPayTime());
                    // The content field holds the repayment URL, which is sent as payResult when
                    // the deduction succeeds.
                    zfbOrder.setContent(autoPayResult.getAlipayRepaymentUrl());
                    zfbOrder.setAmount(aliParkingAutoPayRequest.getAmount());
                    zfbOrder.setStatus(0);
                    flag=Boolean.TRUE;
                } else {
                    log.info("[支付宝停车缴费扣费]当前车牌[{}],订单[{}]代扣失败", aliParkingAutoPayRequest.getPlateNum(), aliParkingAutoPayRequest.getOrderNo());
                    msg = "车牌[" + aliParkingAutoPayRequest.getPlateNum() + "]代扣失败";
                }
            } else {
                log.info("[支付宝停车缴费扣费]当前车牌[{}],订单[{}]不可垫资", aliParkingAutoPayRequest.getPlateNum(), aliParkingAutoPayRequest.getOrderNo());
                msg = "车牌[" + aliParkingAutoPayRequest.getPlateNum() + "]不可垫资";

            }
        } else {
            log.info("[支付宝停车缴费扣费]当前车牌[{}],订单[{}]不支持无感扣费", aliParkingAutoPayRequest.getPlateNum(), aliParkingAutoPayRequest.getOrderNo());
            msg = "车牌[" + aliParkingAutoPayRequest.getPlateNum() + "]不支持无感扣费";
        }

        // The row is saved on every path past the guards, including failures where no field
        // changed.
        zfbOrderDao.updateById(zfbOrder);
        // bizType is compared with ==, which unboxes it; enter copies it from the park config only
        // when it inserts a row.
        if (zfbOrder.getBizType()==2){
            // Effectively final copies are needed so the lambda below can capture them.
            Boolean finalFlag = flag;
            String finalMsg = msg;
            //异步线程通知扣费结果
            ThreadUtil.execute(()->{
                NotifyRmpOrderRequest notifyRmpOrderRequest = new NotifyRmpOrderRequest();
                notifyRmpOrderRequest.setOrderNum(zfbOrder.getOrderNum());
                notifyRmpOrderRequest.setBillAmount(zfbOrder.getAmount());
                notifyRmpOrderRequest.setTradeNo(zfbOrder.getTradeNo());
                // On success payResult is the stored repayment URL; on failure it is the reason in
                // msg.
                notifyRmpOrderRequest.setPayResult(finalFlag?zfbOrder.getContent(): finalMsg);
                // payTime is sent as epoch milliseconds only when one is stored, e.g. after a
                // successful deduction.
                if (zfbOrder.getPayTime() != null) {
                    notifyRmpOrderRequest.setPayTime(zfbOrder.getPayTime().getTime());
                }
                // payStatus is 1 for a successful deduction and 0 otherwise; payWay is always 2.
                notifyRmpOrderRequest.setPayStatus(finalFlag?1:0);
                notifyRmpOrderRequest.setPayWay(2);
                notification4ZfbParkingService.notifyZfbAutoPay(notifyRmpOrderRequest);
            });
        }
        // Failures return code 1100 with the reason set on whichever branch ran.
        return flag?ResultTools.success():ResultTools.fail(CodeConstantsEnum.ERROR_1100.getCode(), msg);
    }
}
