/*
 * Charges an unpaid parking fee through UnionPay autopay: the request is validated, a trade number
 * already recorded for the park is refused, the park's merchant code and secret key are loaded,
 * and a signed form is posted to the configured deduction URL. A reply passing the signature check
 * with ResultCode 0000 stores an S record with pay time; any other parsed reply stores an E
 * record; a post or parse failure stores nothing. Return codes are 400, 405, 2006, 2100 or 200.
 */
package com.ellerix.paycenter.service.autopay.impl;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.commonbase.validator.Validator;
import com.ellerix.paycenter.dao.AccountRecordDao;
import com.ellerix.paycenter.dao.autopay.ParkUnionpayDao;
import com.ellerix.paycenter.domain.AccountRecord;
import com.ellerix.paycenter.domain.autopay.ParkUnionpay;
import com.ellerix.paycenter.domain.autopay.request.ExitpayRequest;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;
import com.ellerix.paycenter.enumeration.PayCenterTradeStatus;
import com.ellerix.paycenter.enumeration.UnionpayTransEnum;
import com.ellerix.paycenter.service.BaseUnionpayService;
import com.ellerix.paycenter.service.IApiService;
import com.ellerix.paycenter.tool.UnionpaySignTools;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 无感支付离场扣费 (银联)
 */
@Service
public class AutopayExitpayServiceImpl implements IApiService {

    /**
     * 无感支付的交易类型, 存入流水 account_record.trade_type
     */
    public enum AutopayType {
        /**
         * Each type string is stored as both trade type and terminal type; this class uses only
         * the UnionPay entry.
         */
        银联无感支付("UNIONPAY-NOSENSE"),
        建行无感支付("CCB-NOSENSE"),
        甘肃银行无感支付("GANSU-NOSENSE");

        private final String type;

        AutopayType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    private static final Logger log = LoggerFactory.getLogger(AutopayExitpayServiceImpl.class);

    /**
     * 交易场景：2无感支付
     */
    private static final int AUTO_PAY = 2;

    @Autowired
    private AccountRecordDao accountRecordDao;
    @Autowired
    private ParkUnionpayDao parkUnionpayDao;

    /**
     * 银联无感支付扣费地址
     */
    @Value("${paycenter.unionpay.exitpay-url}")
    private String exitpayUrl;

    @Override
    public String execute(PayCenterBaseRequest baseRequest) throws Exception {
        ExitpayRequest exitpayRequest = DataChangeTools.convert2bean(baseRequest.getBizContent(), ExitpayRequest.class);
        if (!Validator.validate(exitpayRequest)) {
            return ResultTools.setResponse("400", CodeConstants.getName("400"));
        }
        AccountRecord accountRecord = new AccountRecord();
        accountRecord.setParkCode(exitpayRequest.getParkCode());
        accountRecord.setTradeNo(exitpayRequest.getTradeNo());
        // 同一车场同一交易号只扣一次
        if (accountRecordDao.selectById(accountRecord) != null) {
            // Any earlier record, including an E record from a refused charge, returns 405, so
            // only the post or parse failure path leaves the trade number free for another
            // attempt.
            return ResultTools.setResponse("405", CodeConstants.getName("405"));
        }
        ParkUnionpay parkUnionpay = parkUnionpayDao.selectByParkCode(exitpayRequest.getParkCode());
        if (parkUnionpay == null) {
            // 2006 when the park has no UnionPay settings; no record is written and no request
            // sent.
            return ResultTools.setResponse("2006", CodeConstants.getName("2006"));
        }
        accountRecord.setTradeDate(new Date());
        accountRecord.setTradeType(AutopayType.银联无感支付.getType());
        accountRecord.setTerminalType(AutopayType.银联无感支付.getType());
        // Scene 2 is autopay; PayScene defines only 1.
        accountRecord.setPayScene(AUTO_PAY);
        // 单位：分
        accountRecord.setIncome(Integer.parseInt(exitpayRequest.getUnpayPrice()));
        // Park code then trade number, e.g. P001 and T88 give P001T88; this is the OrderId sent to
        // UnionPay.
        accountRecord.setOutTradeNo(exitpayRequest.getParkCode() + exitpayRequest.getTradeNo());

        Map<String, Object> params = new HashMap<>();
        params.put("TransId", UnionpayTransEnum.无感支付扣费.getRequestTransId());
        params.put("MerCode", parkUnionpay.getMerCode());
        params.put("CarNo", exitpayRequest.getPlateNum());
        params.put("OrderId", accountRecord.getOutTradeNo());
        params.put("Amount", exitpayRequest.getUnpayPrice());
        params.put("EnterTime", exitpayRequest.getEnterTime());
        params.put("ExitTime", exitpayRequest.getExitTime());
        // The signature covers every entry put above, so new fields must be added before this
        // line.
        params.put(UnionpaySignTools.SIGN_FIELD, UnionpaySignTools.sign(params, parkUnionpay.getSecretKey()));
        Map<String, Object> result;
        try {
            // Hutool posts the map as form fields; connection errors and a non-JSON reply both
            // land in the catch.
            String post = HttpUtil.post(exitpayUrl, params);
            log.info("<银联无感支付扣费返回>, {}", post);
            result = JSON.parseObject(post);
        } catch (Exception e) {
            // 扣费请求失败时不记流水, 可用同一交易号重试
            log.error("<银联无感支付扣费异常> 参数：{}", exitpayRequest, e);
            // The same 2100 as a refused charge, so the code alone does not tell a lost request
            // from a refusal.
            return ResultTools.setResponse("2100", CodeConstants.getName("2100"));
        }
        // Both a valid reply signature under the park key and ResultCode 0000 are required;
        // anything else counts as refused.
        if (UnionpaySignTools.verifySign(result, parkUnionpay.getSecretKey())
                && BaseUnionpayService.ErrCode.成功.getCode().equals(result.get("ResultCode"))) {
            // Pay time is set only here; failed records keep it null.
            accountRecord.setStatus(PayCenterTradeStatus.SUCCESS.getCode());
            accountRecord.setPayTime(new Date());
            accountRecordDao.insert(accountRecord);
            return ResultTools.setResponse("200", CodeConstants.getName("200"));
        }
        // 扣费失败时插入一条失败记录
        accountRecord.setStatus(PayCenterTradeStatus.ERROR.getCode());
        accountRecordDao.insert(accountRecord);
        return ResultTools.setResponse("2100", CodeConstants.getName("2100"));
    }
}
