/*
 * Takes an exit payment request and, unless the park code and trade number already have a record,
 * looks up the park's merchant id and asks GansuAutoPayService to check the plate's signing
 * status. It charges the unpaid amount only when that status is 00. The charge itself is delegated
 * to the same service, and this class only turns its answers into response codes and writes one
 * SUCCESS or ERROR record per charge attempt. A missing configuration, a failed check or a missing
 * sign ends with 2006 or the check's own code and writes nothing.
 */
package com.ellerix.paycenter.service.autopay.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.validator.Validator;
import com.ellerix.paycenter.dao.AccountRecordDao;
import com.ellerix.paycenter.dao.ParkGansuNoseDao;
import com.ellerix.paycenter.dao.ParkGansuSignDao;
import com.ellerix.paycenter.domain.AccountRecord;
import com.ellerix.paycenter.domain.ParkGansuNose;
import com.ellerix.paycenter.domain.ParkGansuSign;
import com.ellerix.paycenter.domain.autopay.request.ExitpayRequest;
import com.ellerix.paycenter.domain.autopay.response.GanSuIMSPResponsePlain;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;
import com.ellerix.paycenter.enumeration.PayCenterTradeStatus;
import com.ellerix.paycenter.service.IApiService;
import com.ellerix.paycenter.service.autopay.GansuAutoPayService;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * description: 甘肃银行无感支付
 */
@Service
public class GanSuBankAutoPayExitpayServiceImpl implements IApiService {

    private static final Logger log = LoggerFactory.getLogger(GanSuBankAutoPayExitpayServiceImpl.class);

    /**
     * 交易场景：2无感支付
     */
    private static final int AUTO_PAY = 2;

    @Resource
    private AccountRecordDao accountRecordDao;
    @Resource
    private ParkGansuNoseDao parkGansuNoseDao;
    @Resource
    private ParkGansuSignDao parkGanSuSignDao;
    /**
     * Performs both the remote signing check and the charge; this class sends no HTTP request
     * itself.
     */
    @Resource
    private GansuAutoPayService ganSuAutoPayService;

    @Override
    public String execute(PayCenterBaseRequest baseRequest) throws Exception {
        ExitpayRequest exitpayRequest = DataChangeTools.convert2bean(baseRequest.getBizContent(), ExitpayRequest.class);
        if (Validator.validate(exitpayRequest)) {
            String parkCode = exitpayRequest.getParkCode();
            String tradeNo = exitpayRequest.getTradeNo();
            AccountRecord accountRecord = new AccountRecord();
            accountRecord.setParkCode(parkCode);
            accountRecord.setTradeNo(tradeNo);
            // Any existing record for this park and trade ends in 405, so a trade that already has
            // a record is not sent to the bank again.
            accountRecord = accountRecordDao.selectById(accountRecord);
            if (accountRecord == null) {
                accountRecord = new AccountRecord();
                accountRecord.setParkCode(exitpayRequest.getParkCode());
                accountRecord.setTradeDate(new Date());
                accountRecord.setTradeType(AutopayExitpayServiceImpl.AutopayType.甘肃银行无感支付.getType());
                accountRecord.setPayScene(AUTO_PAY);
                // unpayPrice must parse as an integer; it is parsed here outside any try, so bad
                // input makes execute throw before any remote call.
                accountRecord.setIncome(Integer.parseInt(exitpayRequest.getUnpayPrice()));
                accountRecord.setTradeNo(exitpayRequest.getTradeNo());
                accountRecord.setOutTradeNo(exitpayRequest.getParkCode() + exitpayRequest.getTradeNo());
                accountRecord.setTerminalType(AutopayExitpayServiceImpl.AutopayType.甘肃银行无感支付.getType());
                // 拿商户号
                ParkGansuNose noseParam = new ParkGansuNose();
                noseParam.setParkCode(exitpayRequest.getParkCode());
                // Reads only the merchantId of at most one configuration row for the park; with
                // several rows, which one is returned is left to the database.
                List<ParkGansuNose> noses = parkGansuNoseDao.selectList(Wrappers.lambdaQuery(ParkGansuNose.class)
                        .select(ParkGansuNose::getMerchantId)
                        .eq(ParkGansuNose::getParkCode, exitpayRequest.getParkCode())
                        .last("limit 1"));
                if (noses.isEmpty()) {
                    log.info("[甘肃银行无感支付]找不到对应无感支付配置.parkCode[{}]", exitpayRequest.getParkCode());
                    return ResultTools.setResponse("2006", "找不到商户配置");
                }
                // 先去远程查询签约信息
                log.info("[甘肃银行无感支付]尝试从远程获取签约信息. plateNum[{}]", exitpayRequest.getPlateNum());
                // A failed check passes the service's own code and message straight back, and no
                // record is written.
                ObjectResponse<ParkGansuSign> checkResponse = ganSuAutoPayService.checkSignStatus(noses.get(0).getMerchantId(), exitpayRequest.getPlateNum());
                if (!ResultTools.isSuccess(checkResponse)) {
                   return ResultTools.setResponse(checkResponse.getCode(), checkResponse.getMsg());
                }
                ParkGansuSign ganSuSign = checkResponse.getData();
                // Only sign status 00 goes on to the charge; a null sign or any other status
                // answers 2006.
                if (ganSuSign != null && "00".equals(ganSuSign.getSignStatus())) {
                    ObjectResponse<GanSuIMSPResponsePlain> postGanSuOrder = null;
                    // The charge uses the merchant id from the sign record rather than the
                    // configuration row above, and the bare trade number rather than park code
                    // plus trade number.
                    try {
                        // 签约检查通过开始进行无感支付
                        postGanSuOrder = ganSuAutoPayService.postGanSuOrder(ganSuSign.getMerchantId(), ganSuSign.getSignNo(), exitpayRequest.getTradeNo(), exitpayRequest.getUnpayPrice());
                        if (ResultTools.isSuccess(postGanSuOrder)) {
                            accountRecord.setStatus(PayCenterTradeStatus.SUCCESS.getCode());
                            accountRecord.setPayTime(new Date());
                            // The status is set to SUCCESS before this insert, so a failing insert
                            // lands in the catch with postGanSuOrder already successful.
                            accountRecordDao.insert(accountRecord);
                            return ResultTools.setResponse("200", CodeConstants.getName("200"));
                        } else {
                            accountRecord.setStatus(PayCenterTradeStatus.ERROR.getCode());
                            // This ERROR record makes any retry of this trade answer 405.
                            accountRecordDao.insert(accountRecord);
                            return ResultTools.setResponse("2100", CodeConstants.getName("2100"));
                        }
                    } catch (Exception e) {
                        // The record could not be written: the answer is still the bank's, so a
                        // charge the bank took is not reported as failed.
                        log.error("[甘肃银行无感支付]无感支付扣费出错. parkCode[{}], tradeNo[{}]", parkCode, tradeNo, e);
                        return ResultTools.isSuccess(postGanSuOrder) ? ResultTools.setResponse("200", CodeConstants.getName("200")) : ResultTools.setResponse("2100", CodeConstants.getName("2100"));
                    }
                } else {
                    log.info("[甘肃银行无感支付]未找到车牌[{}]签约信息或已解约", exitpayRequest.getPlateNum());
                    return ResultTools.setResponse("2006", "未找到签约信息或已解约");
                }
            } else {
                return ResultTools.setResponse("405", CodeConstants.getName("405"));
            }
        }
        return ResultTools.setResponse("400", CodeConstants.getName("400"));
    }

}
