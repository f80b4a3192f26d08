/*
 * Marks the payment record found by its out-trade number as paid, stamps the current time on it
 * and saves it. It then sends price, status, trade number and extra info to the H5 notify service,
 * and returns "SUCCESS" only when that service reports success, otherwise "ERROR". Both steps run
 * in one transaction that rolls back on any exception. The bank name in the log and alarm text
 * comes from the protected bank() and bankAbbr() methods, which a subclass can override.
 */
package com.ellerix.paycenter.service.impl;

import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.LogWarnTypeEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.dao.AccountRecordDao;
import com.ellerix.paycenter.domain.AccountRecord;
import com.ellerix.paycenter.enumeration.PayCenterTradeStatus;
import com.ellerix.paycenter.service.INotificationService;
import com.ellerix.web.api.INotifyService;
import com.ellerix.web.api.request.Notification4PayRequest;

import java.util.Date;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description <H3>甘肃银行</H3>
 **/
@Service
public class Notification4GanSuServiceImpl implements INotificationService {

    private static final Logger log = LoggerFactory.getLogger(Notification4GanSuServiceImpl.class);
    private static final String SUCCESS = "SUCCESS";
    private static final String ERROR = "ERROR";

    @Autowired
    private AccountRecordDao        accountRecordDao;
    @Autowired
    private INotifyService          notifyService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String doNotification(String outTradeNo, String pid, String parkCode) throws Exception {
        // If no record has this out-trade number, the method returns "ERROR" without writing
        // anything or calling the notify service.
        AccountRecord accountRecord = accountRecordDao.selectByOutTradeNo(outTradeNo);
        if (Objects.nonNull(accountRecord)) {
            // The status is set to success whatever it was before, so a repeated notice marks the
            // record again and resets its pay time.
            accountRecord.setStatus(PayCenterTradeStatus.SUCCESS.getCode());
            accountRecord.setPayTime(new Date());
            log.info("【{}异步通知】>>>> 交易流水状态更改,[车场号:{}][流水号:{}][状态:{}]", bank(), parkCode, accountRecord.getTradeNo(), accountRecord.getStatus());
            // The update comes before the notify call, and a failed H5 response does not throw, so
            // the update still commits; only an exception rolls it back.
            accountRecordDao.update(accountRecord);
            //处理完成后调用h5接口进行数据更改
            Notification4PayRequest notification4payRequest = new Notification4PayRequest();
            // Income must be non-null here, or the NullPointerException rolls back the update
            // above.
            notification4payRequest.setPrice(accountRecord.getIncome().toString());
            notification4payRequest.setTradeStatus(PayCenterTradeStatus.SUCCESS.getCode());
            notification4payRequest.setTradeNo(accountRecord.getTradeNo());
            notification4payRequest.setExtraInfo(accountRecord.getCenterInfo());
            ObjectResponse response = notifyService.payNotify(notification4payRequest);
            log.info("【{}异步通知】>>>> H5返回参数:{}", bank(), response);
            //H5处理失败时上报到监控
            if (!ResultTools.isSuccess(response)) {
                // The alarm type is the enum constant name joined to bankAbbr() with "-", giving
                // "支付通知处理失败-甘肃" here.
                log.warn("<监控埋点> alarmType:{},keyword1:{},keyword2:{}", LogWarnTypeEnum.支付通知处理失败.name() + "-" + bankAbbr(), notification4payRequest, response);
            }
            return ResultTools.isSuccess(response) ? SUCCESS : ERROR;
        }
        return ERROR;
    }

    /**
     * 日志和监控埋点里的银行名; 建行、农行的支付通知同样处理, 只是银行名不同
     */
    protected String bank() {
        return "甘肃银行";
    }

    protected String bankAbbr() {
        return "甘肃";
    }
}
