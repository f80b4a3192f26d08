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
import com.ellerix.paycenter.service.autopay.impl.AutopayExitpayServiceImpl;
import com.ellerix.paycenter.service.autopay.impl.CcbAutopayExitpayServiceImpl;
import com.ellerix.paycenter.service.impl.AbcAutopayServiceImpl;
import com.ellerix.paycenter.service.impl.PayCenter4AliParkingServiceImpl;
import com.ellerix.paycenter.service.impl.PayCenter4AliServiceImpl;
import com.ellerix.paycenter.service.impl.PayCenter4WxServiceImpl;
import com.ellerix.paycenter.service.impl.PayCenter4YzServiceImpl;
import com.ellerix.paycenter.tool.BeanNameTools;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "payCenterService")
public class PayCenterServiceImpl implements IPayCenterService {

    private static final Logger log = LoggerFactory.getLogger(PayCenterServiceImpl.class);

    @Autowired
    private PayCenterServiceFactory payCenterServiceFactory;
    @Autowired
    private AccountRecordDao accountRecordDao;
    @Autowired
    private PayCenter4WxServiceImpl payCenter4WxService;
    @Autowired
    private PayCenter4AliServiceImpl payCenter4AliService;
    @Autowired
    private AutopayExitpayServiceImpl cmbcAutopayExitpayService;
    @Autowired
    private CcbAutopayExitpayServiceImpl ccbAutopayExitpayService;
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
        // A trade is keyed by park code plus trade number; a SUCCESS record blocks re-ordering
        // with 405, while an existing non-success record is reused and the order is placed again.
        AccountRecord accountRecord = accountRecordDao.selectByParkCodeAndTradeNo(unifiedOrderRequest.getParkCode(), unifiedOrderRequest.getTradeNo());
        if (Objects.nonNull(accountRecord) && accountRecord.getStatus().equals(PayCenterTradeStatus.SUCCESS.getCode())) {
            return new ObjectResponse("405", CodeConstants.getName("405"));
        }
        // The record is inserted before the bean lookup, so a request with an unknown trade type
        // still leaves a WAIT record behind before 402 is returned.
        if (Objects.isNull(accountRecord)) {
            //插入流水记录
            insertAccountRecord(unifiedOrderRequest);
        }

        try {
            //根据下单类型获取实现类名称
            String beanName = BeanNameTools.getBeanName(unifiedOrderRequest.getSelectTradeType());
            if (Objects.isNull(beanName)) {
                return new ObjectResponse("402", CodeConstants.getName("402") + "下单类型不正确");
            }
            com.ellerix.paycenter.service.IPayCenterService payServiceImpl = payCenterServiceFactory.getPayServiceImpl(beanName);
            String response = payServiceImpl.doUnifiedOrder(unifiedOrderRequest);
            // The implementation answers with a string, which is converted here into the typed
            // response.
            ObjectResponse<UnifiedOrderResponse> objectResponse = ResultTools.getObjectResponse(response, UnifiedOrderResponse.class);
            return objectResponse;

        } catch (Exception e) {
            e.printStackTrace();
            log.error("【RPC下单异常】>>>>异常信息：{}", e.getMessage());
            return new ObjectResponse("500", CodeConstants.getName("500"), e.getMessage());
        }
    }

    @Override
    public ObjectResponse addaccountRecord(HzfiedOrderRequest unifiedOrderRequest) {
        try{
            log.info("<APP缴费通知-入库流水>");
            AccountRecord record = accountRecordDao.selectByParkCodeAndTradeNo(unifiedOrderRequest.getParkCode(),unifiedOrderRequest.getTradeNo());
            // Any existing record for the same park code and trade number, whatever its status, is
            // refused with 405, so repeated calls insert at most once.
            if (Objects.nonNull(record)) {
                return new ObjectResponse("405", CodeConstants.getName("405"));
            }
            AccountRecord accountRecord =new AccountRecord();
            accountRecord.setCreateTime(new Date());
            accountRecord.setTradeDate(new Date());
            accountRecord.setTradeType(unifiedOrderRequest.getSelectTradeType());
            accountRecord.setIncome(unifiedOrderRequest.getPrice());
            accountRecord.setTradeNo(unifiedOrderRequest.getTradeNo());
            accountRecord.setPayScene(PayScene.主动支付.getValue());
            accountRecord.setParkCode(unifiedOrderRequest.getParkCode());
            accountRecord.setTerminalType(unifiedOrderRequest.getSelectTradeType());
            // The external trade number is the park code joined to the trade number, e.g. park
            // "P01" and trade "T9" give "P01T9"; the same rule is used in insertAccountRecord.
            accountRecord.setOutTradeNo(unifiedOrderRequest.getParkCode()+unifiedOrderRequest.getTradeNo());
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

        String s = payCenter4AliParkingService.aliParkingEnter(aliParkingEnterRequest);
        return ResultTools.getObjectResponse(s);
    }

    @Override
    public ObjectResponse aliParkingExit(AliParkingExitRequest parkingExitRequest) {
        String s = payCenter4AliParkingService.aliParkingExit(parkingExitRequest);
        return ResultTools.getObjectResponse(s);
    }


    @Override
    public ObjectResponse getAdVert(String userIp, String userAgent, Integer type) {
        return payCenter4YzService.getAdvert(userIp, userAgent, type);
    }

    @Override
    public ObjectResponse autopay(ExitpayRequest exitpayRequest) {
        // The constant sits on the left of equals, so a null no-sense type falls through to the
        // final branch rather than throwing.
        if (PlatformPayType.NO_SEN_UNION_PAY.getCode().equals(exitpayRequest.getNoSenseType())) {
            log.info("<银联无感支付无牌车离场扣费> 参数：{}", exitpayRequest);
            // The UnionPay and CCB services take the request wrapped as biz content, while the ABC
            // service takes it directly along with the trade number.
            PayCenterBaseRequest<ExitpayRequest> baseRequest = new PayCenterBaseRequest<>();
            baseRequest.setBizContent(exitpayRequest);
            try {
                String res = cmbcAutopayExitpayService.execute(baseRequest);
                return DataChangeTools.gson2bean(res, ObjectResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return ResponseUtils.returnErrorResponse("2002");
            }
        }else if(PlatformPayType.NO_SEN_ABC_PAY.getCode().equals(exitpayRequest.getNoSenseType())){
            log.info("<农行无感支付离场扣费> 参数：{}", exitpayRequest);
            try {
                String res = abcAutopayService.exitpay(exitpayRequest, exitpayRequest.getTradeNo());
                return DataChangeTools.gson2bean(res, ObjectResponse.class);
            } catch (Exception e) {
                log.info("[农行支付扣费异常] 参数 [{}]", exitpayRequest, e);
                return ResponseUtils.returnErrorResponse("2002");
            }
        }else if(PlatformPayType.NO_SEN_CCB_PAY.getCode().equals(exitpayRequest.getNoSenseType())){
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
        }else if(PlatformPayType.NO_SEN_ZFB_PAY.getCode().equals(exitpayRequest.getNoSenseType())){
            log.info("[无感支付]支付宝无感支付 参数：{}", exitpayRequest);
            try{
                AliParkingAutoPayRequest aliParkingAutoPayRequest = new AliParkingAutoPayRequest();
                aliParkingAutoPayRequest.setParkCode(exitpayRequest.getParkCode());
                aliParkingAutoPayRequest.setOrderNo(exitpayRequest.getOrderNum());
                aliParkingAutoPayRequest.setPlateNum(exitpayRequest.getPlateNum());
                aliParkingAutoPayRequest.setTradeNo(exitpayRequest.getTradeNo());
                // The unpaid price must be an integer string; anything else throws here and ends
                // as 2002.
                aliParkingAutoPayRequest.setAmount(Integer.valueOf(exitpayRequest.getUnpayPrice()));
                ObjectResponse response = zfbParkingService.autoPay(aliParkingAutoPayRequest);
                return response;
            }catch (Exception e){
                e.printStackTrace();
                return ResponseUtils.returnErrorResponse("2002");
            }
        } else {
            return ResultTools.fail(CodeConstantsEnum.ERROR_2006);
        }

    }

    @Override
    public ObjectResponse<PayResultResponse> getPayResult(PayResultRequest request, String tradeType) {
        log.info("【RPC 调用支付结果查询】");
        // A trade with no record is reported as 404 before any channel is queried.
        AccountRecord accountRecord = accountRecordDao.selectByParkCodeAndTradeNo(request.getParkCode(), request.getTradeNo());
        if (Objects.isNull(accountRecord)) {
            return new ObjectResponse("404", CodeConstants.getName("404"));
        }
        String result = null;
        // A null tradeType throws here. For a type other than WX_NATIVE or ALI_QR the result stays
        // null and is converted as null.
        if (tradeType.equals(SelectTradeType.WX_NATIVE.getCode())) {
            result = payCenter4WxService.doPayResult(request);
        }
        if (tradeType.equals(SelectTradeType.ALI_QR.getCode())) {
            result = payCenter4AliService.doPayResult(request);
        }
        ObjectResponse objectResponse = ResultTools.getObjectResponse(result, PayResultResponse.class);
        return objectResponse;
    }

    public ObjectResponse<String> autoPayEnterNotify(EnterNotifyRequest request){
        // Only ABC handles entry notifications; every other no-sense type gets ERROR_2001.
        if (PlatformPayType.NO_SEN_ABC_PAY.getCode().equals(request.getNoSenseType())) {
            ObjectResponse response;
            try {
                log.info("[农行无感支付入场通知] 参数: {}", request);
                String abcResult = abcAutopayService.enterNotify(request);
                response = ResultTools.getObjectResponse(abcResult, String.class);
            } catch (Exception e) {
                log.error("[农行无感支付入场通知] 异常=",e);
                response = new ObjectResponse("500", CodeConstants.getName("500"));
            }
            return response;
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_2001);
    }

    public ObjectResponse<String> autoPayExitNotify(ExitNotifyRequest request){
        // Exit notifications are not handled for any channel and always return ERROR_2001.
        return ResultTools.fail(CodeConstantsEnum.ERROR_2001);
    }

    @Override
    public ObjectResponse<List<String>> getSupportPayType(String parkCode) {
        List<String> configs = Lists.newArrayList();
        ParkWeixin parkWeixin = parkWeixinDao.selectByParkCode(parkCode);
        ParkAlipay parkAlipay = parkAlipayDao.selectByParkCode(parkCode);
        ParkAliParking parkAliParking = parkAliParkingDao.selectByParkCode(parkCode);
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


    /**
     * 插入流水记录
     */
    private void insertAccountRecord(UnifiedOrderRequest unifiedOrderRequest) {
        AccountRecord accountRecord = new AccountRecord();
        accountRecord.setCreateTime(new Date());
        accountRecord.setTradeDate(new Date());
        accountRecord.setTradeType(unifiedOrderRequest.getSelectTradeType());
        // The price must be an integer string; anything else throws NumberFormatException, and
        // because this runs before the try block in doUnifiedOrder it is not turned into a 500
        // response.
        accountRecord.setIncome(Integer.parseInt(unifiedOrderRequest.getPrice()));
        accountRecord.setTradeNo(unifiedOrderRequest.getTradeNo());
        accountRecord.setPayScene(PayScene.主动支付.getValue());
        accountRecord.setParkCode(unifiedOrderRequest.getParkCode());
        accountRecord.setTerminalType(unifiedOrderRequest.getSelectTradeType());
        accountRecord.setOutTradeNo(unifiedOrderRequest.getParkCode() + unifiedOrderRequest.getTradeNo());
        // New orders start as WAIT; only a SUCCESS record blocks a later order with the same park
        // code and trade number.
        accountRecord.setStatus(PayCenterTradeStatus.WAIT.getCode());
        accountRecord.setOpenId(unifiedOrderRequest.getOpenId());
        accountRecord.setUserId(unifiedOrderRequest.getUserId());
        accountRecord.setCenterInfo(unifiedOrderRequest.getExtraInfo());

        accountRecordDao.insert(accountRecord);
    }
}
