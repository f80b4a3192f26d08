/*
 * Takes an exit payment request and, unless the park code and trade number already have a record,
 * asks the bank in two signed HTTP calls first whether the plate is authorised for automatic
 * payment and then to charge the unpaid amount. Both calls build their signed parameters from the
 * park's merchant configuration and post them to the configured bepay URL. The query must succeed
 * before the charge is sent. A record is written only after the charge call answers: SUCCESS when
 * the bank replies Y, ERROR otherwise.
 */
package com.ellerix.paycenter.service.autopay.impl;

import ccb.pay.api.util.CCBPayUtil;

import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONUtil;

import com.google.common.collect.Maps;
import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.validator.Validator;
import com.ellerix.paycenter.dao.AccountRecordDao;
import com.ellerix.paycenter.dao.ParkCcbnoseDao;
import com.ellerix.paycenter.domain.AccountRecord;
import com.ellerix.paycenter.domain.ParkCcbnose;
import com.ellerix.paycenter.domain.autopay.request.ExitpayRequest;
import com.ellerix.paycenter.domain.autopay.response.CcbUnionpayPreQueryResponse;
import com.ellerix.paycenter.domain.autopay.response.CcbUnionpayUndefinedResponse;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;
import com.ellerix.paycenter.enumeration.PayCenterTradeStatus;
import com.ellerix.paycenter.service.IApiService;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 建行无感支付
 * </p>
 */
@Service
public class CcbAutopayExitpayServiceImpl implements IApiService {

    private static final Logger log = LoggerFactory.getLogger(CcbAutopayExitpayServiceImpl.class);

    /**
     * 交易场景：2无感支付
     */
    private static final int AUTO_PAY = 2;

    @Autowired
    private AccountRecordDao accountRecordDao;
    @Autowired
    private ParkCcbnoseDao parkCcbnoseDao;
    /**
     * The query and the charge are both posted to this one endpoint; they differ only in the
     * signed TXCODE and order fields.
     */
    @Value("${ccb.bepay-url}")
    private String bepayUrl;

    @Override
    public String execute(PayCenterBaseRequest baseRequest) throws Exception {
        // The biz content is mapped onto ExitpayRequest; when validation fails, everything below
        // is skipped and the answer is 400.
        ExitpayRequest exitpayRequest = DataChangeTools.convert2bean(baseRequest.getBizContent(), ExitpayRequest.class);
        if (Validator.validate(exitpayRequest)) {
            String parkCode = exitpayRequest.getParkCode();
            String tradeNo = exitpayRequest.getTradeNo();
            AccountRecord accountRecord = new AccountRecord();
            accountRecord.setParkCode(parkCode);
            accountRecord.setTradeNo(tradeNo);
            // Looks up an existing record by park code plus trade number; any hit, whatever its
            // status, ends in 405, so a trade that already succeeded or failed is not sent to the
            // bank again.
            accountRecord = accountRecordDao.selectById(accountRecord);
            if (accountRecord == null) {
                accountRecord = new AccountRecord();
                accountRecord.setParkCode(exitpayRequest.getParkCode());
                accountRecord.setTradeDate(new Date());
                accountRecord.setTradeType(AutopayExitpayServiceImpl.AutopayType.建行无感支付.getType());
                accountRecord.setPayScene(AUTO_PAY);
                // unpayPrice is kept as an integer in the smallest currency unit, e.g. "1250"
                // gives 1250; a non-numeric value throws here, before the try block, so execute
                // itself throws and nothing is written.
                accountRecord.setIncome(Integer.parseInt(exitpayRequest.getUnpayPrice()));
                accountRecord.setTradeNo(exitpayRequest.getTradeNo());
                // outTradeNo is the same park code plus trade number string that postCcbOrder
                // sends as ORDERID, e.g. park P01 and trade 778 give P01778.
                accountRecord.setOutTradeNo(exitpayRequest.getParkCode() + exitpayRequest.getTradeNo());
                accountRecord.setTerminalType(AutopayExitpayServiceImpl.AutopayType.建行无感支付.getType());
                ParkCcbnose parkCcbnose = parkCcbnoseDao.selectByParkCode(exitpayRequest.getParkCode());
                // Without a merchant configuration for the park, nothing is sent to the bank, no
                // record is written, and 2006 is returned.
                if (Objects.isNull(parkCcbnose)) {
                    return ResultTools.setResponse("2006", CodeConstants.getName("2006"));
                }
                try {
                    // 向建行发起无感查询指令
                    ObjectResponse postCcbQuery = this.postCcbQuery(exitpayRequest, parkCcbnose);
                    // A failed plate query skips both the charge and the insert and falls through
                    // to 2100 below.
                    if (ResultTools.isSuccess(postCcbQuery)) {
                        // 向建行发起无感支付指令
                        ObjectResponse postCcbOrder = this.postCcbOrder(exitpayRequest, parkCcbnose);
                        if (ResultTools.isSuccess(postCcbOrder)) {
                            accountRecord.setStatus(PayCenterTradeStatus.SUCCESS.getCode());
                            accountRecord.setPayTime(new Date());
                            // The status is set to SUCCESS before this insert, so if the insert
                            // throws, the catch block already sees SUCCESS.
                            accountRecordDao.insert(accountRecord);
                            return ResultTools.setResponse("200", CodeConstants.getName("200"));
                        } else {
                            // 扣费失败时插入一条失败记录
                            accountRecord.setStatus(PayCenterTradeStatus.ERROR.getCode());
                            // This ERROR record makes later calls for the same trade answer 405
                            // instead of charging again.
                            accountRecordDao.insert(accountRecord);
                        }
                    }
                    // Reached both when the query fails and after the ERROR record is written.
                    return ResultTools.setResponse("2100", CodeConstants.getName("2100"));
                } catch (Exception e) {
                    log.error("<建行无感支付异常> 订单号:{}, 金额:{}", accountRecord.getOutTradeNo(), accountRecord.getIncome(), e);
                    // Once the bank has charged (the record is marked SUCCESS), only saving the
                    // record failed: the charge is answered as made, so it is not charged again.
                    if (PayCenterTradeStatus.SUCCESS.getCode().equals(accountRecord.getStatus())) {
                        return ResultTools.setResponse("200", CodeConstants.getName("200"));
                    }
                    // Any other exception from either call, including network or parse errors,
                    // becomes 2100 and leaves no record, so the trade can be retried.
                    return ResultTools.setResponse("2100", CodeConstants.getName("2100"));
                }
            } else {
                return ResultTools.setResponse("405", CodeConstants.getName("405"));
            }
        }
        return ResultTools.setResponse("400", CodeConstants.getName("400"));
    }

    /**
     * 向建行发起无感查询指令
     * @param exitpayRequest
     * @param parkCcbnose
     */
    private ObjectResponse postCcbQuery(ExitpayRequest exitpayRequest, ParkCcbnose parkCcbnose) throws Exception {
        // Fields to be signed for the WGZF01 query; AUTHNO carries the plate number.
        Map<String, String> signParams = Maps.newHashMap();
        signParams.put("MERCHANTID", parkCcbnose.getMerchantId());
        signParams.put("POSID", parkCcbnose.getPosId());
        signParams.put("BRANCHID", parkCcbnose.getBranchId());
        signParams.put("TXCODE", "WGZF01");
        signParams.put("MERFLAG", parkCcbnose.getMerchantType());
        signParams.put("AUTHNO", exitpayRequest.getPlateNum());
        // 组装链接字符串
        String linkStr = signParams.entrySet().stream().map(entry -> entry.getKey() + "=" + entry.getValue()).collect(Collectors.joining("&"));
        // 加签
        CCBPayUtil ccbPayUtil = new CCBPayUtil();
        // makeCCBParam turns the joined key=value string and the park's public key into the
        // ccbParam value, which is the only place TXCODE, MERFLAG and AUTHNO are sent.
        String signStr = ccbPayUtil.makeCCBParam(linkStr, parkCcbnose.getPubKey());

        // The merchant, POS and branch ids are sent in plain form beside ccbParam.
        Map<String, Object> requestParams = Maps.newHashMap();
        requestParams.put("MERCHANTID", parkCcbnose.getMerchantId());
        requestParams.put("POSID", parkCcbnose.getPosId());
        requestParams.put("BRANCHID", parkCcbnose.getBranchId());
        requestParams.put("ccbParam", signStr);

        // A network failure here throws up to execute's catch, which answers 2100 without writing
        // a record.
        String post = HttpUtil.post(bepayUrl, requestParams);
        log.info("<建行无感支付查询车牌返回>, {}", post);
        CcbUnionpayPreQueryResponse ccbUnionpayPreQueryResponse = JSONUtil.toBean(post, CcbUnionpayPreQueryResponse.class);
        // Only AUTHSTATUS 1 counts as authorised; any other value returns a failure carrying
        // ERROR_2100.
        if (ccbUnionpayPreQueryResponse.getAUTHSTATUS().equals("1")) {
            return ResultTools.success(ccbUnionpayPreQueryResponse);
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_2100);
    }

    /**
     * 向建行发起无感支付指令
     *
     * @param exitpayRequest
     * @param parkCcbnose
     * @throws UnsupportedEncodingException
     */
    private ObjectResponse postCcbOrder(ExitpayRequest exitpayRequest, ParkCcbnose parkCcbnose) throws UnsupportedEncodingException {
        Map<String, String> signParams = Maps.newHashMap();
        signParams.put("MERCHANTID", parkCcbnose.getMerchantId());
        signParams.put("POSID", parkCcbnose.getPosId());
        signParams.put("BRANCHID", parkCcbnose.getBranchId());
        signParams.put("TXCODE", "WGZF00");
        signParams.put("MERFLAG", parkCcbnose.getMerchantType());
        // ORDERID repeats the record's outTradeNo, which ties the bank order to the stored record.
        signParams.put("ORDERID", exitpayRequest.getParkCode() + exitpayRequest.getTradeNo());
        // AUTHNO is the plate, as in the query; the amount below divides the smallest-unit value
        // by 100 as a double, e.g. "1250" becomes 12.5 and "100" becomes 1.0.
        signParams.put("AUTHNO", exitpayRequest.getPlateNum());
        // 建行的交易金额以元为单位
        signParams.put("AMOUNT", Double.valueOf(exitpayRequest.getUnpayPrice()) / 100 + "");
        // 组装链接字符串
        String linkStr = signParams.entrySet().stream().map(entry -> entry.getKey() + "=" + entry.getValue()).collect(Collectors.joining("&"));
        // 加签
        CCBPayUtil ccbPayUtil = new CCBPayUtil();
        String signStr = ccbPayUtil.makeCCBParam(linkStr, parkCcbnose.getPubKey());

        Map<String, Object> requestParams = Maps.newHashMap();
        requestParams.put("MERCHANTID", parkCcbnose.getMerchantId());
        requestParams.put("POSID", parkCcbnose.getPosId());
        requestParams.put("BRANCHID", parkCcbnose.getBranchId());
        requestParams.put("ccbParam", signStr);

        // An exception from this post reaches execute's catch before the record's status is set,
        // so execute answers 2100 and writes nothing.
        String post = HttpUtil.post(bepayUrl, requestParams);
        log.info("<建行无感支付扣费车牌返回>, {}", post);
        CcbUnionpayUndefinedResponse ccbUnionpayUndefinedResponse = JSONUtil.toBean(post, CcbUnionpayUndefinedResponse.class);
        // Only RESULT Y counts as charged; any other value makes execute write an ERROR record and
        // answer 2100.
        if (ccbUnionpayUndefinedResponse.getRESULT().equals("Y")) {
            return ResultTools.success(ccbUnionpayUndefinedResponse);
        }
        return ResultTools.fail(CodeConstantsEnum.ERROR_2100);
    }

}
