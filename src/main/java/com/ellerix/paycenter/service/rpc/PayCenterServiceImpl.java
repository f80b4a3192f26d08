/*
 * Serves the pay center's RPC calls, with AccountRecordDao rows keyed by park code and trade
 * number as the shared state. doUnifiedOrder writes a WAIT record when none exists, then resolves
 * a channel bean from the trade type through PayCenterServiceFactory. addaccountRecord writes a
 * record that is already SUCCESS, and getPayResult needs a record before it queries a channel.
 * autopay and autoPayEnterNotify route by noSenseType to per-channel services, and
 * getSupportPayType lists which channel configs a park has. Most channel services answer with JSON
 * strings that are parsed back into ObjectResponse.
 */
package com.ellerix.paycenter.service.rpc;

import com.google.common.collect.Lists;
import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.constants.PlatformPayType;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.paycenter.api.IZfbParkingService;
import com.ellerix.paycenter.api.request.AliParkingAutoPayRequest;
import com.ellerix.paycenter.api.request.AliParkingEnterRequest;
import com.ellerix.paycenter.api.request.AliParkingExitRequest;
import com.ellerix.paycenter.dao.AccountRecordDao;
import com.ellerix.paycenter.dao.ParkAliParkingDao;
import com.ellerix.paycenter.dao.ParkAlipayDao;
import com.ellerix.paycenter.dao.ParkWeixinDao;
import com.ellerix.paycenter.dao.ParkYzDao;
import com.ellerix.paycenter.domain.AccountRecord;
import com.ellerix.paycenter.domain.ParkAliParking;
import com.ellerix.paycenter.domain.ParkAlipay;
import com.ellerix.paycenter.domain.ParkWeixin;
import com.ellerix.paycenter.domain.ParkYz;
import com.ellerix.paycenter.domain.autopay.request.EnterNotifyRequest;
import com.ellerix.paycenter.domain.autopay.request.ExitNotifyRequest;
import com.ellerix.paycenter.domain.autopay.request.ExitpayRequest;
import com.ellerix.paycenter.domain.normalpay.request.HzfiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.response.PayResultResponse;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;
import com.ellerix.paycenter.domain.request.PayResultRequest;
import com.ellerix.paycenter.enumeration.PayCenterTradeStatus;
import com.ellerix.paycenter.enumeration.PayScene;
import com.ellerix.paycenter.enumeration.SelectTradeType;
import com.ellerix.paycenter.service.PayCenterServiceFactory;
import com.ellerix.paycenter.service.autopay.impl.AutopayEnterNotifyServiceImpl;
import com.ellerix.paycenter.service.autopay.impl.AutopayExitNotifyServiceImpl;
import com.ellerix.paycenter.service.autopay.impl.AutopayExitpayServiceImpl;
import com.ellerix.paycenter.service.autopay.impl.CcbAutopayExitpayServiceImpl;
import com.ellerix.paycenter.service.autopay.impl.GanSuBankAutoPayExitpayServiceImpl;
import com.ellerix.paycenter.service.impl.AbcAutopayServiceImpl;
import com.ellerix.paycenter.service.impl.PayCenter4AliParkingServiceImpl;
import com.ellerix.paycenter.service.impl.PayCenter4AliServiceImpl;
import com.ellerix.paycenter.service.impl.PayCenter4WxServiceImpl;
import com.ellerix.paycenter.service.impl.PayCenter4YzServiceImpl;
import com.ellerix.paycenter.tool.BeanNameTools;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 支付接口
 */
@Service("payCenterService")
public class PayCenterServiceImpl implements IPayCenterService {

    private static final Logger log = LoggerFactory.getLogger(PayCenterServiceImpl.class);

    /**
     * Maps the bean name that BeanNameTools derives from the trade type to the channel
     * implementation that doUnifiedOrder calls.
     */
    @Autowired
    private PayCenterServiceFactory payCenterServiceFactory;

    @Autowired
    private AccountRecordDao accountRecordDao;

    @Autowired
    private PayCenter4WxServiceImpl payCenter4WxService;

    @Autowired
    private PayCenter4AliServiceImpl payCenter4AliService;

    /**
     * autopay sends the NO_SEN_UNION_PAY type to this service.
     */
    @Autowired
    private AutopayExitpayServiceImpl cmbcAutopayExitpayService;

    @Autowired
    private CcbAutopayExitpayServiceImpl ccbAutopayExitpayService;

    @Resource
    private GanSuBankAutoPayExitpayServiceImpl ganSuBankAutopayExitpayService;

    @Autowired
    private AutopayEnterNotifyServiceImpl autopayEnterNotifyService;

    @Autowired
    private AutopayExitNotifyServiceImpl autopayExitNotifyService;

    @Autowired
    private ParkWeixinDao parkWeixinDao;

    @Autowired
    private ParkAlipayDao parkAlipayDao;

    @Autowired
    private PayCenter4AliParkingServiceImpl payCenter4AliParkingService;

    @Autowired
    private ParkAliParkingDao parkAliParkingDao;

    @Autowired
    private ParkYzDao parkYzDao;

    @Autowired
    private PayCenter4YzServiceImpl payCenter4YzService;

    /**
     * Used only by the NO_SEN_ZFB_PAY branch of autopay, which returns its ObjectResponse as is.
     */
    @Autowired
    private IZfbParkingService zfbParkingService;

    @Autowired
    private AbcAutopayServiceImpl abcAutopayService;

    /**
     * 统一下单
     */
    @Override
    public ObjectResponse<UnifiedOrderResponse> doUnifiedOrder(UnifiedOrderRequest unifiedOrderRequest) {
        log.info("【RPC 调用下单开始】");
        // 如果订单已支付直接返回
        AccountRecord accountRecord = accountRecordDao.selectByParkCodeAndTradeNo(unifiedOrderRequest.getParkCode(), unifiedOrderRequest.getTradeNo());
        // Only a SUCCESS record blocks the order with 405. A record in any other status skips the
        // insert below and orders again on the same row, so a retried WAIT trade does not get a
        // second record.
        if (Objects.nonNull(accountRecord) && accountRecord.getStatus().equals(PayCenterTradeStatus.SUCCESS.getCode())) {
            return new ObjectResponse("405", CodeConstants.getName("405"));
        }
        // insertAccountRecord runs outside the try. Its failures, such as Integer.parseInt
        // rejecting a price of "5.00", therefore reach the caller instead of becoming the 500
        // response below.
        if (Objects.isNull(accountRecord)) {
            // The record is written before the trade type is checked, so an invalid type still
            // leaves a WAIT row behind for this park and trade number.
            //插入流水记录
            insertAccountRecord(unifiedOrderRequest);
        }
        try {
            //根据下单类型获取实现类名称
            // A trade type with no mapped bean name returns 402 without calling any channel.
            String beanName = BeanNameTools.getBeanName(unifiedOrderRequest.getSelectTradeType());
            if (Objects.isNull(beanName)) {
                return new ObjectResponse("402", CodeConstants.getName("402") + "下单类型不正确");
            }
            com.ellerix.paycenter.service.IPayCenterService payServiceImpl = payCenterServiceFactory.getPayServiceImpl(beanName);
            // The channel answers with a JSON string, which getObjectResponse turns into an
            // ObjectResponse carrying a UnifiedOrderResponse.
            String response = payServiceImpl.doUnifiedOrder(unifiedOrderRequest);
            return ResultTools.getObjectResponse(response, UnifiedOrderResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("【RPC下单异常】>>>>异常信息：{}", e.getMessage());
            return new ObjectResponse("500", CodeConstants.getName("500"), e.getMessage());
        }
    }

    @Override
    public ObjectResponse addaccountRecord(HzfiedOrderRequest unifiedOrderRequest) {
        try {
            log.info("<APP缴费通知-入库流水>");
            // Stricter than doUnifiedOrder: any existing record for the park and trade number
            // returns 405 whatever its status, so a repeated notice never writes a second row.
            AccountRecord record = accountRecordDao.selectByParkCodeAndTradeNo(unifiedOrderRequest.getParkCode(), unifiedOrderRequest.getTradeNo());
            if (Objects.nonNull(record)) {
                return new ObjectResponse("405", CodeConstants.getName("405"));
            }
            AccountRecord accountRecord = new AccountRecord();
            accountRecord.setCreateTime(new Date());
            accountRecord.setTradeDate(new Date());
            accountRecord.setTradeType(unifiedOrderRequest.getSelectTradeType());
            accountRecord.setIncome(unifiedOrderRequest.getPrice());
            accountRecord.setTradeNo(unifiedOrderRequest.getTradeNo());
            accountRecord.setPayScene(PayScene.主动支付.getValue());
            accountRecord.setParkCode(unifiedOrderRequest.getParkCode());
            accountRecord.setTerminalType(unifiedOrderRequest.getSelectTradeType());
            // outTradeNo is the plain concatenation of the two values; for example, park code
            // "P01" and trade number "778" give "P01778". insertAccountRecord builds it the same
            // way.
            accountRecord.setOutTradeNo(unifiedOrderRequest.getParkCode() + unifiedOrderRequest.getTradeNo());
            // The payment is reported as already done, so the row starts at SUCCESS with no WAIT
            // stage. The price is stored as given, without the Integer.parseInt step used in
            // insertAccountRecord.
            accountRecord.setStatus(PayCenterTradeStatus.SUCCESS.getCode());
            accountRecord.setCenterInfo(unifiedOrderRequest.getCenterInfo());
            accountRecordDao.insert(accountRecord);
        } catch (Exception e) {
            log.error("<入库流水异常>异常信息：{}", e.getMessage());
            return new ObjectResponse("500", CodeConstants.getName("500"), e.getMessage());
        }
        return ResponseUtils.returnSuccessResponse();
    }

    @Override
    public ObjectResponse aliParkingEnter(AliParkingEnterRequest aliParkingEnterRequest) {
        // The channel's string result is wrapped without a target class, unlike doUnifiedOrder,
        // which parses into UnifiedOrderResponse.
        return ResultTools.getObjectResponse(payCenter4AliParkingService.aliParkingEnter(aliParkingEnterRequest));
    }

    @Override
    public ObjectResponse aliParkingExit(AliParkingExitRequest parkingExitRequest) {
        return ResultTools.getObjectResponse(payCenter4AliParkingService.aliParkingExit(parkingExitRequest));
    }

    @Override
    public ObjectResponse getAdVert(String userIp, String userAgent, Integer type) {
        return payCenter4YzService.getAdvert(userIp, userAgent, type);
    }

    @Override
    public ObjectResponse autopay(ExitpayRequest exitpayRequest) {
        // Branches are tested in order against noSenseType, and the first match returns. Most bank
        // branches wrap the request as the bizContent of a PayCenterBaseRequest, parse the JSON
        // reply with gson, and turn any exception into 2002. A type that matches no branch falls
        // through to ERROR_2006.
        if (PlatformPayType.NO_SEN_UNION_PAY.getCode().equals(exitpayRequest.getNoSenseType())) {
            log.info("<银联无感支付无牌车离场扣费> 参数：{}", exitpayRequest);
            PayCenterBaseRequest<ExitpayRequest> baseRequest = new PayCenterBaseRequest<>();
            baseRequest.setBizContent(exitpayRequest);
            try {
                String res = cmbcAutopayExitpayService.execute(baseRequest);
                return DataChangeTools.gson2bean(res, ObjectResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return ResponseUtils.returnErrorResponse("2002");
            }
        }
        if (PlatformPayType.NO_SEN_ABC_PAY.getCode().equals(exitpayRequest.getNoSenseType())) {
            log.info("<农行无感支付离场扣费> 参数：{}", exitpayRequest);
            try {
                // This channel takes the ExitpayRequest and its trade number directly, with no
                // PayCenterBaseRequest wrapper. Passing the exception as the last logger argument
                // makes slf4j log its stack trace.
                String res = abcAutopayService.exitpay(exitpayRequest, exitpayRequest.getTradeNo());
                return DataChangeTools.gson2bean(res, ObjectResponse.class);
            } catch (Exception e) {
                log.info("[农行支付扣费异常] 参数 [{}]", exitpayRequest, e);
                return ResponseUtils.returnErrorResponse("2002");
            }
        }
        if (PlatformPayType.NO_SEN_CCB_PAY.getCode().equals(exitpayRequest.getNoSenseType())) {
            log.info("<建行无感支付无牌车离场扣费> 参数：{}", exitpayRequest);
            PayCenterBaseRequest<ExitpayRequest> baseRequest = new PayCenterBaseRequest<>();
            baseRequest.setBizContent(exitpayRequest);
            try {
                String res = ccbAutopayExitpayService.execute(baseRequest);
                return DataChangeTools.gson2bean(res, ObjectResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return ResponseUtils.returnErrorResponse("2002");
            }
        }
        if (PlatformPayType.NO_SEN_GANSU_PAY.getCode().equals(exitpayRequest.getNoSenseType())) {
            log.info("[无感支付]匹配到甘肃银行无感支付, 参数：{}", exitpayRequest);
            PayCenterBaseRequest<ExitpayRequest> baseRequest = new PayCenterBaseRequest<>();
            baseRequest.setBizContent(exitpayRequest);
            try {
                String res = ganSuBankAutopayExitpayService.execute(baseRequest);
                return DataChangeTools.gson2bean(res, ObjectResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return ResponseUtils.returnErrorResponse("2002");
            }
        }
        if (PlatformPayType.NO_SEN_ZFB_PAY.getCode().equals(exitpayRequest.getNoSenseType())) {
            log.info("[无感支付]支付宝无感支付 参数：{}", exitpayRequest);
            try {
                // unpayPrice must be a whole-number string: Integer.valueOf("10.5") throws inside
                // this try, so the call ends as 2002 like any other failure.
                AliParkingAutoPayRequest aliParkingAutoPayRequest = new AliParkingAutoPayRequest();
                // 停车场编码
                aliParkingAutoPayRequest.setParkCode(exitpayRequest.getParkCode());
                // 订单号
                aliParkingAutoPayRequest.setOrderNo(exitpayRequest.getOrderNum());
                // 车牌号码
                aliParkingAutoPayRequest.setPlateNum(exitpayRequest.getPlateNum());
                // 交易号
                aliParkingAutoPayRequest.setTradeNo(exitpayRequest.getTradeNo());
                // 支付金额
                aliParkingAutoPayRequest.setAmount(Integer.valueOf(exitpayRequest.getUnpayPrice()));
                // This channel already answers with an ObjectResponse, so there is no gson step
                // here.
                return zfbParkingService.autoPay(aliParkingAutoPayRequest);
            } catch (Exception e) {
                e.printStackTrace();
                return ResponseUtils.returnErrorResponse("2002");
            }
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_2006);
    }

    @Override
    public ObjectResponse<PayResultResponse> getPayResult(PayResultRequest request, String tradeType) {
        log.info("【RPC 调用支付结果查询】");
        // A trade never recorded by doUnifiedOrder or addaccountRecord gets 404 before any channel
        // is queried.
        AccountRecord accountRecord = accountRecordDao.selectByParkCodeAndTradeNo(request.getParkCode(), request.getTradeNo());
        if (Objects.isNull(accountRecord)) {
            return new ObjectResponse("404", CodeConstants.getName("404"));
        }
        // Only WX_NATIVE and ALI_QR query a channel. For any other tradeType, result is still null
        // when it is passed to getObjectResponse.
        String result = null;
        if (tradeType.equals(SelectTradeType.WX_NATIVE.getCode())) {
            result = payCenter4WxService.doPayResult(request);
        }
        if (tradeType.equals(SelectTradeType.ALI_QR.getCode())) {
            result = payCenter4AliService.doPayResult(request);
        }
        return ResultTools.getObjectResponse(result, PayResultResponse.class);
    }

    @Override
    public ObjectResponse<String> autoPayEnterNotify(EnterNotifyRequest request) {
        // Only NO_SEN_ABC_PAY has an enter-notify handler, and any other type gets ERROR_2001. An
        // exception from the handler becomes a 500 without the exception message.
        if (PlatformPayType.NO_SEN_ABC_PAY.getCode().equals(request.getNoSenseType())) {
            ObjectResponse response;
            try {
                log.info("[农行无感支付入场通知] 参数: {}", request);
                String abcResult = abcAutopayService.enterNotify(request);
                response = ResultTools.getObjectResponse(abcResult, String.class);
            } catch (Exception e) {
                log.error("[农行无感支付入场通知] 异常=", e);
                response = new ObjectResponse("500", CodeConstants.getName("500"));
            }
            return response;
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_2001);
    }

    @Override
    public ObjectResponse<String> autoPayExitNotify(ExitNotifyRequest request) {
        // Returns ERROR_2001 for every request; no channel is called.
        return ResultTools.fail(CodeConstantsEnum.ERROR_2001);
    }

    @Override
    public ObjectResponse<List<String>> getSupportPayType(String parkCode) {
        // Each of the four configs is looked up by park code and adds its label when present,
        // always in the order 微信, 支付宝, 阿里, 云纵. For example, a park with only Alipay and Yz rows
        // gets [支付宝, 云纵], and a park with none gets an empty list, still marked as success.
        List<String> configs = Lists.newArrayList();
        // 微信
        ParkWeixin parkWeixin = parkWeixinDao.selectByParkCode(parkCode);
        // 支付宝
        ParkAlipay parkAlipay = parkAlipayDao.selectByParkCode(parkCode);
        // 阿里停车
        ParkAliParking parkAliParking = parkAliParkingDao.selectByParkCode(parkCode);
        // 云纵
        ParkYz parkYz = parkYzDao.selectByParkCode(parkCode);

        if (Objects.nonNull(parkWeixin)) {
            configs.add("微信");
        }
        if (Objects.nonNull(parkAlipay)) {
            configs.add("支付宝");
        }
        if (Objects.nonNull(parkAliParking)) {
            configs.add("阿里");
        }
        if (Objects.nonNull(parkYz)) {
            configs.add("云纵");
        }
        return ResultTools.success(configs);
    }


    // 插入下单流水
    private void insertAccountRecord(UnifiedOrderRequest unifiedOrderRequest) {
        // Builds the WAIT record that doUnifiedOrder relies on. Unlike addaccountRecord, it stores
        // openId and userId, and it fills centerInfo from extraInfo rather than from a centerInfo
        // field.
        AccountRecord accountRecord = new AccountRecord();
        accountRecord.setCreateTime(new Date());
        accountRecord.setTradeDate(new Date());
        accountRecord.setTradeType(unifiedOrderRequest.getSelectTradeType());
        // Integer.parseInt needs a whole-number price string: "500" stores 500, while "5.00" or
        // null throws NumberFormatException.
        accountRecord.setIncome(Integer.parseInt(unifiedOrderRequest.getPrice()));
        accountRecord.setTradeNo(unifiedOrderRequest.getTradeNo());
        accountRecord.setPayScene(PayScene.主动支付.getValue());
        accountRecord.setParkCode(unifiedOrderRequest.getParkCode());
        accountRecord.setTerminalType(unifiedOrderRequest.getSelectTradeType());
        accountRecord.setOutTradeNo(unifiedOrderRequest.getParkCode() + unifiedOrderRequest.getTradeNo());
        // WAIT lets a later doUnifiedOrder for the same trade pass the SUCCESS check and reuse
        // this row.
        accountRecord.setStatus(PayCenterTradeStatus.WAIT.getCode());
        accountRecord.setOpenId(unifiedOrderRequest.getOpenId());
        accountRecord.setUserId(unifiedOrderRequest.getUserId());
        accountRecord.setCenterInfo(unifiedOrderRequest.getExtraInfo());
        accountRecordDao.insert(accountRecord);
    }

}
