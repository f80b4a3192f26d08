/*
 * Creates a QR-code payment order with the payment gateway for a park and then polls the gateway
 * in the background until the payment is confirmed or the attempts run out. doUnifiedOrder looks
 * up the park's merchant and device numbers and sends an order request through FnefPayService. On
 * success it returns the QR URL with a WAIT status and starts asyncResult on another thread.
 * asyncResult calls queryPayResult every two seconds, then updates the stored AccountRecord and,
 * on success, notifies the web side through INotifyService.
 */
package com.ellerix.paycenter.service.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.thread.ThreadUtil;

import com.finx.fnefpay.sdk.FnefPayService;
import com.finx.fnefpay.sdk.LogUtil;
import com.finx.fnefpay.sdk.SDKConfig;
import com.ellerix.commonbase.MoneyTool;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.dao.AccountRecordDao;
import com.ellerix.paycenter.dao.ParkFujianDao;
import com.ellerix.paycenter.domain.AccountRecord;
import com.ellerix.paycenter.domain.ParkFujian;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;
import com.ellerix.paycenter.enumeration.PayCenterTradeStatus;
import com.ellerix.paycenter.service.IPayCenterService;
import com.ellerix.web.api.INotifyService;
import com.ellerix.web.api.request.Notification4PayRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 福建农商行支付
 */
@Service
public class PayCenter4FuJianServiceImpl implements IPayCenterService {

    private static final Logger log = LoggerFactory.getLogger(PayCenter4FuJianServiceImpl.class);


    /**
     * Source of each park's merchant number and device number, which every gateway request in this
     * class sends as MerchantId, OpUserId and TerminalId.
     */
    @Autowired
    private ParkFujianDao parkFujianDao;

    /**
     * The account record for a trade is read and then updated only by the background poller, never
     * by doUnifiedOrder itself.
     */
    @Autowired
    private AccountRecordDao accountRecordDao;

    /**
     * Called once, and only after the poller has stored a confirmed payment.
     */
    @Autowired
    private INotifyService notifyService;

    @Value("${spring.profiles.active}")
    private String profiles;

    /**
     * Returns a ResultTools response string: 2006 for an unknown park, 200 with the QR URL on
     * gateway success, and 1200 for any other gateway reply or any exception.
     */
    @Override
    public String doUnifiedOrder(UnifiedOrderRequest unifiedOrderRequest) {
        // An unknown park code returns at once, before any SDK config load or gateway call.
        ParkFujian parkFujian = parkFujianDao.selectByParkCode(unifiedOrderRequest.getParkCode());
        if (Objects.isNull(parkFujian)) {
            return ResultTools.setResponse("2006", CodeConstants.getName("2006"));
        }

        // The SDK config is reloaded here because MerInstId is read from it. queryPayResult reads
        // the same config without reloading it, so it relies on this call having run first.
        SDKConfig.getConfig().loadPropertiesFromSrc();
        // The reference is MerInstId followed by a 17-digit millisecond timestamp. The same value
        // is later passed to the poller as OrgOutTransRefNo to identify this order.
        String outTradeNo = SDKConfig.getConfig().getMerInstId() + DateUtil.format(new Date(),"yyyyMMddHHmmssSSS");
        //报文头部
        Map<String,Object> contentData = new HashMap<String,Object>();
        contentData.put("TransId","MPQR");// 交易代码
        contentData.put("MerchantId",parkFujian.getMchNo());//商户ID
        contentData.put("MerInstId",SDKConfig.getConfig().getMerInstId());//商户机构号
        contentData.put("ChannelId","02");
        contentData.put("OutTransDate",DateUtil.format(new Date(),"yyyyMMddHHmmss"));
        contentData.put("OutTransRefNo",outTradeNo);
        contentData.put("TerminalId",parkFujian.getDeviceNo());
        contentData.put("TerminalIp","192.168.0.1");
        // The request price is given in fen and is converted by MoneyTool before it is sent as
        // TxnAmt.
        contentData.put("TxnAmt",MoneyTool.fromFenToYuan(unifiedOrderRequest.getPrice()));
        contentData.put("MerchantOrderInfo",unifiedOrderRequest.getProductInfo());
        contentData.put("OpUserId",parkFujian.getMchNo());
        contentData.put("TimeStart",DateUtil.format(new Date(),"yyyyMMddHHmmss"));
        //商户订单明细
        Map<String,Object> merchantOrderInfoDtlData = new HashMap<String,Object>();
        merchantOrderInfoDtlData.put("GoodsId","0001");
        merchantOrderInfoDtlData.put("GoodsName",unifiedOrderRequest.getProductInfo());
        merchantOrderInfoDtlData.put("GoodsNum",1);
        merchantOrderInfoDtlData.put("GoodsPrice",MoneyTool.fromFenToYuan(unifiedOrderRequest.getPrice()));
        contentData.put("MerchantOrderInfoDtl",merchantOrderInfoDtlData);
        try {
            Map<String, Object> respData = FnefPayService.requestFnefPay(contentData,"UTF-8");


            String respCode = (String) respData.get("RespCode");
            // Only RespCode 000000 counts as success. The status is WAIT because this reply only
            // creates the QR code and does not mean the payer has paid.
            if (respCode.equals("000000")) {
                String url = (String) respData.get("QrDataUrl");
                UnifiedOrderResponse unifiedOrderResponse = new UnifiedOrderResponse();
                unifiedOrderResponse.setPayInfo(url);
                unifiedOrderResponse.setTradeStatus(PayCenterTradeStatus.WAIT.getCode());
                log.info("福建农商行-交易号:[{}],交易成功", unifiedOrderRequest.getTradeNo());
                // Polling runs on a pool thread, so the caller gets the QR URL without waiting for
                // the payment result.
                ThreadUtil.execute(() -> asyncResult(parkFujian,unifiedOrderRequest,outTradeNo));
                return ResultTools.setResponse("200", CodeConstants.getName("200"), unifiedOrderResponse);
            } else {
                log.info("福建农商行-交易号:[{}],交易失败", unifiedOrderRequest.getTradeNo());
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("福建农商行-交易号:[{}],交易失败", unifiedOrderRequest.getTradeNo(), e);
        }
        // Reached both when the gateway returns a non-success code and when the request throws.
        return ResultTools.setResponse("1200", CodeConstants.getName("1200"));
    }

    /**
     * Returns 1 when the original order is paid, 0 when it is still pending and polling should
     * continue, and -1 when the order failed, the query was rejected, or the call threw. Each
     * query sends its own fresh OutTransRefNo and names the order to check through
     * OrgOutTransRefNo.
     */
    private int queryPayResult(ParkFujian parkFujian,String orgOutTradeNo,String tradeNo) {
        String outTradeNo = SDKConfig.getConfig().getMerInstId() + DateUtil.format(new Date(),"yyyyMMddHHmmssSSS");
        Map<String,Object> contentData = new HashMap<String,Object>();
        contentData.put("TransId","MPCX");// 交易代码
        contentData.put("MerchantId",parkFujian.getMchNo());//商户ID
        contentData.put("MerInstId",SDKConfig.getConfig().getMerInstId());//商户机构号
        contentData.put("ChannelId","02");
        contentData.put("OutTransDate",DateUtil.format(new Date(),"yyyyMMddHHmmss"));
        contentData.put("OutTransRefNo",outTradeNo);
        contentData.put("TerminalId",parkFujian.getDeviceNo());
        contentData.put("OrgOutTransRefNo",orgOutTradeNo);

        try {
            Map<String,Object> respData= FnefPayService.requestFnefPay(contentData,"UTF-8");
            String respCode = (String)respData.get("RespCode");
            if (respCode.equals("000000")) {
                LogUtil.writeLog("查询交易成功");
                String txnSta = (String)respData.get("TxnSta");
                // Per the log message, status 00, 03 or 99 means the order is initial, timed out
                // or still paying, so the caller keeps polling.
                if (txnSta.equals("00") || txnSta.equals("03") || txnSta.equals("99")) {
                    log.info("福建农商行查询-原始交易初始状态/交易超时/正在支付中，需继续查询 流水号:[{}]",tradeNo);
                    return 0;
                } else if (txnSta.equals("01")) {
                    log.info("福建农商行查询-交易成功 流水号:[{}]",tradeNo);
                    return 1;
                }
                else {
                    log.info("福建农商行查询-原始交易失败 流水号:[{}]",tradeNo);
                    return -1;
                }
            } else {
                log.info("福建农商行查询-查询交易失败 流水号:[{}]",tradeNo);
                return -1;
            }
        } catch (Exception e) {
            log.error("福建农商行查询-查询交易失败 流水号:[{}]",tradeNo,e);
            return -1;
        }
    }


    /**
     * Waits for the order's final result and records it. The outTradeNo passed in must be the
     * reference that was sent with the original order request.
     */
    private void asyncResult(ParkFujian parkFujian, UnifiedOrderRequest unifiedOrderRequest, String outTradeNo) {
        AccountRecord accountRecord = accountRecordDao.selectByParkCodeAndTradeNo(parkFujian.getParkCode(),unifiedOrderRequest.getTradeNo());
        // No polling is done when the trade has no account record or the record is already marked
        // SUCCESS.
        if (Objects.isNull(accountRecord)||accountRecord.getStatus().equals(PayCenterTradeStatus.SUCCESS.getCode())) {
           return;
        }
        // Makes up to 50 queries with a 2000 ms sleep after each unpaid one, about 100 seconds of
        // sleeping plus query time in total.
        for (int i = 0; i < 50; i++) {
            log.info("福建主动查询异步开始第{}次查询中,交易流水号[{}]", i, unifiedOrderRequest.getTradeNo());
            // Only a result of 1 ends the loop early. Results 0 and -1 both lead to another
            // attempt after the sleep.
            int flag = queryPayResult(parkFujian,outTradeNo,unifiedOrderRequest.getTradeNo());
            if (flag == 1) {
                log.info("福建主动查询异步开始第{}次成功,交易流水号[{}]", i, unifiedOrderRequest.getTradeNo());
                accountRecord.setStatus(PayCenterTradeStatus.SUCCESS.getCode());
                accountRecord.setPayTime(new Date());
                accountRecord.setOutTradeNo(outTradeNo);
                // The record is saved as SUCCESS before the notification is sent, so a failing
                // notify call does not undo the stored status.
                accountRecordDao.update(accountRecord);
                Notification4PayRequest notification4payRequest = new Notification4PayRequest();
                // The notified price is the record's stored income, not the price from the
                // original request.
                notification4payRequest.setPrice(accountRecord.getIncome().toString());
                notification4payRequest.setTradeStatus(PayCenterTradeStatus.SUCCESS.getCode());
                notification4payRequest.setTradeNo(accountRecord.getTradeNo());
                notification4payRequest.setExtraInfo(accountRecord.getCenterInfo());
                ObjectResponse payNotify = notifyService.payNotify(notification4payRequest);
                log.info("福建主动查询异步通知返回{}", payNotify.toString());
                return;
            }
            ThreadUtil.sleep(2000);
        }
        // Reached only after all 50 queries failed to return 1. The record is then marked ERROR
        // and no notification is sent.
        accountRecord.setStatus(PayCenterTradeStatus.ERROR.getCode());
        accountRecord.setPayTime(new Date());
        accountRecord.setOutTradeNo(outTradeNo);
        accountRecordDao.update(accountRecord);
        log.info("福建主动查询超时,交易流水号[{}]", unifiedOrderRequest.getTradeNo());
    }
}
