/*
 * Handles an asynchronous payment notice from the Ali parking platform for one car park, where
 * context is a JSON object string read as a map. Only a "UNIFYPAY" notice that carries
 * "third_order_no" and matches an account record changes anything. Merchant-scan trades are
 * acknowledged as "SUCCESS" and left untouched. Other records get their status, pay time, platform
 * trade number and buyer id saved. When the payment succeeded, the H5 notify service is then
 * called and its result decides the reply. All writes share one transaction that rolls back only
 * on an exception, not on an "ERROR" return.
 */
package com.ellerix.paycenter.service.impl;

import com.ellerix.commonbase.JsonTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.client.PayCenterClient;
import com.ellerix.paycenter.dao.AccountRecordDao;
import com.ellerix.paycenter.dao.ParkAliParkingDao;
import com.ellerix.paycenter.dao.ThirdInfoDao;
import com.ellerix.paycenter.domain.AccountRecord;
import com.ellerix.paycenter.domain.ParkAliParking;
import com.ellerix.paycenter.domain.ThirdInfo;
import com.ellerix.paycenter.enumeration.PayCenterTradeStatus;
import com.ellerix.paycenter.enumeration.SelectTradeType;
import com.ellerix.paycenter.service.INotificationService;
import com.ellerix.web.api.INotifyService;
import com.ellerix.web.api.request.Notification4PayRequest;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description <H3>智慧停车异步通知</H3>
 **/
@Service
public class Notification4ParkingServiceImpl implements INotificationService {

    private static final Logger logger = LoggerFactory.getLogger(Notification4ParkingServiceImpl.class);
    private static final String SERVICE_NAME = "paynotify";
    private static final String SUCCESS = "SUCCESS";
    private static final String ERROR = "ERROR";

    @Autowired
    private AccountRecordDao accountRecordDao;
    @Autowired
    private PayCenterClient  payCenterClient;
    @Autowired
    private ParkAliParkingDao parkAliParkingDao;
    @Autowired
    private ThirdInfoDao thirdInfoDao;
    @Autowired
    private INotifyService notifyService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String doNotification(String context, String pid, String parkCode) throws Exception {
        logger.info("【阿里平台支付异步通知】>>>> 通知参数：{}，车场编号：{}", context, parkCode);
        // A car park with no Ali parking binding returns "ERROR" before the context is even
        // parsed.
        ParkAliParking parkAliParking = parkAliParkingDao.selectByParkCode(parkCode);
        if (Objects.isNull(parkAliParking)) {
            return ERROR;
        }
        // The map is untyped, so each value read below must be a JSON string; any other type fails
        // on assignment with a ClassCastException.
        Map<String, String> params = JsonTools.toBean(context, Map.class);
        String outTradeNo = params.get("third_order_no");
        logger.info("【阿里平台支付异步通知】>>>> 交易流水号{}", outTradeNo);
        String notifyType = params.get("notify_type");
        String orderState = params.get("order_state");
        logger.info("【阿里平台支付异步通知】>>>> 异步通知类型{}", notifyType);
        // When "third_order_no" is present, "notify_type" must be too, or this comparison throws;
        // "order_state" is needed in the same way further down.
        if (Objects.nonNull(outTradeNo) && notifyType.equals("UNIFYPAY")) {
            AccountRecord accountRecord = accountRecordDao.selectByOutTradeNo(outTradeNo);
            if (Objects.nonNull(accountRecord)) {
                // Merchant-scan (PARKING_SCAN) trades return "SUCCESS" with no write and no
                // notify.
                if (accountRecord.getTradeType().equals(SelectTradeType.PARKING_SCAN.getCode())) {
                    //商户扫码不进行回调
                    logger.info("【阿里平台支付异步通知】>>>> 反扫不进行通知");
                    return SUCCESS;
                }
                // This stays "" unless the state is "PAY_SUCCESS". For another state, such as
                // "WAIT_PAY", the record keeps its old status but still gets the pay time, trade
                // number and buyer id saved, and the method returns "SUCCESS" at the end without
                // notifying.
                String orderStatus = "";
                if (orderState.equals("PAY_SUCCESS")) {
                    accountRecord.setStatus(PayCenterTradeStatus.SUCCESS.getCode());
                    orderStatus = PayCenterTradeStatus.SUCCESS.getCode();
                }
                // A failed payment saves only the ERROR status, with no pay time, and replies
                // "ERROR".
                if (orderState.equals("PAY_FAILED")) {
                    accountRecord.setStatus(PayCenterTradeStatus.ERROR.getCode());
                    accountRecordDao.update(accountRecord);
                    return ERROR;
                }
                accountRecord.setPayTime(new Date());
                accountRecord.setCenterSeqId(params.get("plat_trade_no"));
                accountRecord.setOpenId(params.get("buyer_id"));
                logger.info("【阿里平台支付异步通知】>>>> 交易流水状态更改,[车场号:{}][流水号:{}][状态:{}]", parkCode, accountRecord.getTradeNo(), accountRecord.getStatus());
                accountRecordDao.update(accountRecord);
                // The third-party lookup runs after the update, so a missing pid mapping returns
                // "ERROR" while the saved record still commits.
                ThirdInfo thirdInfo = thirdInfoDao.selectByPid(pid);
                if (Objects.isNull(thirdInfo)) {
                    logger.info("【阿里平台支付异步通知】>>>> 未配置车场与第三方信息的关联信息");
                    return ERROR;
                }
                //处理完成后调用h5接口进行数据更改
                Notification4PayRequest notification4payRequest = new Notification4PayRequest();
                notification4payRequest.setPrice(accountRecord.getIncome().toString());
                // The request always carries the success status, but it is sent only when
                // orderStatus records a successful payment.
                notification4payRequest.setTradeStatus(PayCenterTradeStatus.SUCCESS.getCode());
                notification4payRequest.setTradeNo(accountRecord.getTradeNo());
                notification4payRequest.setExtraInfo(accountRecord.getCenterInfo());
                if (orderStatus.equals(PayCenterTradeStatus.SUCCESS.getCode())) {
                    ObjectResponse response = notifyService.payNotify(notification4payRequest);
                    logger.info("【阿里平台支付异步通知】>>>> H5返回参数:{}", response);
                    // The reply mirrors the H5 result, so a failed H5 call answers "ERROR" even
                    // though the record is already marked paid.
                    return ResultTools.isSuccess(response) ? SUCCESS : ERROR;
                }
                return SUCCESS;
            }
        }
        // Reached when "third_order_no" is missing, the notice is not "UNIFYPAY", or no record
        // matches.
        return ERROR;
    }
}
