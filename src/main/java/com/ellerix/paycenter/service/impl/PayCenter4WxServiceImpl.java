/*
 * Handles WeChat Pay for parks through the weixin-java-pay library: native QR and JSAPI unified
 * orders, payment-code micropay with polling, order query, full refund, order close and daily bill
 * reconciliation. Each call resolves the park's ParkWeixin through getParkWeixin, which passes the
 * stored row through parkWeixinService.custByMchType, and builds a new WxPayService from it in
 * getWxPayService. The merchant certificate is loaded only for refunds. The out_trade_no sent to
 * WeChat is the park code followed by the trade number, and paid is where a successful payment is
 * written onto an AccountRecord. Reconciliation clears the day's WX rows, downloads the merchant
 * bill, keeps this park's orders and compares them with platform records.
 */
package com.ellerix.paycenter.service.impl;

import com.ellerix.api.OssService;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.commonbase.JsonTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.commonbase.constants.LogWarnTypeEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.config.WxConfig;
import com.ellerix.paycenter.constants.BillPlatform;
import com.ellerix.paycenter.dao.AccountRecordDao;
import com.ellerix.paycenter.dao.BillDao;
import com.ellerix.paycenter.dao.BillInfoDao;
import com.ellerix.paycenter.dao.ParkWeixinDao;
import com.ellerix.paycenter.domain.AccountRecord;
import com.ellerix.paycenter.domain.Bill;
import com.ellerix.paycenter.domain.BillInfo;
import com.ellerix.paycenter.domain.ParkWeixin;
import com.ellerix.paycenter.domain.normalpay.request.TransactionDetailsDownloadRequest;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.response.PayResultResponse;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;
import com.ellerix.paycenter.domain.request.CloseOrderRequest;
import com.ellerix.paycenter.domain.request.PayResultRequest;
import com.ellerix.paycenter.domain.request.RefundRequest;
import com.ellerix.paycenter.enumeration.PayCenterTradeStatus;
import com.ellerix.paycenter.enumeration.SelectTradeType;
import com.ellerix.paycenter.service.IWxPayCenterService;
import com.github.binarywang.wxpay.bean.order.WxPayMpOrderResult;
import com.github.binarywang.wxpay.bean.order.WxPayNativeOrderResult;
import com.github.binarywang.wxpay.bean.request.WxPayMicropayRequest;
import com.github.binarywang.wxpay.bean.request.WxPayRefundRequest;
import com.github.binarywang.wxpay.bean.request.WxPayUnifiedOrderRequest;
import com.github.binarywang.wxpay.bean.result.WxPayBillInfo;
import com.github.binarywang.wxpay.bean.result.WxPayBillResult;
import com.github.binarywang.wxpay.bean.result.WxPayMicropayResult;
import com.github.binarywang.wxpay.bean.result.WxPayOrderQueryResult;
import com.github.binarywang.wxpay.bean.result.WxPayRefundResult;
import com.github.binarywang.wxpay.config.WxPayConfig;
import com.github.binarywang.wxpay.constant.WxPayConstants;
import com.github.binarywang.wxpay.exception.WxPayException;
import com.github.binarywang.wxpay.service.WxPayService;
import com.github.binarywang.wxpay.service.impl.WxPayServiceImpl;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 微信支付接口 (weixin-java-pay, 接口地址为 paycenter.wx.pay-base-url)
 */
@Service
public class PayCenter4WxServiceImpl implements IWxPayCenterService {

    private static final Logger log = LoggerFactory.getLogger(PayCenter4WxServiceImpl.class);

    @Autowired
    private ParkWeixinDao parkWeixinDao;

    /**
     * Its custByMchType turns the park's stored row into the config actually used for payment.
     */
    @Autowired
    private ParkWeixinServiceImpl parkWeixinService;

    /**
     * Supplies the pay base URL, the default notify URLs and the sandbox flag for every client
     * built here.
     */
    @Autowired
    private WxConfig wxConfig;

    @Autowired
    private AccountRecordDao accountRecordDao;

    /**
     * Reads the merchant certificate bytes by path when a client is built with the certificate.
     */
    @Autowired
    private OssService ossService;

    @Autowired
    private BillDao billDao;

    @Autowired
    private BillInfoDao billInfoDao;

    @Autowired
    private ParkService parkService;

    /**
     * 微信要求的终端IP: 下单请求不带用户IP, 用本服务的
     */
    private static final String SPBILL_CREATE_IP = "127.0.0.1";

    @Override
    public String doUnifiedOrder(UnifiedOrderRequest unifiedOrderRequest) {
        ParkWeixin parkWeixin = getParkWeixin(unifiedOrderRequest.getParkCode());
        if (Objects.isNull(parkWeixin)) {
            return ResultTools.setResponse("2006", CodeConstants.getName("2006"));
        }
        WxPayUnifiedOrderRequest request = new WxPayUnifiedOrderRequest();
        request.setBody(unifiedOrderRequest.getProductInfo());
        // For example, park P01 and trade 123 give P01123. doPayResult, doCloseOrder, doRefund and
        // microPay all rebuild this same string.
        request.setOutTradeNo(unifiedOrderRequest.getParkCode() + unifiedOrderRequest.getTradeNo());
        // The price must be an integer string in fen. A decimal such as 12.5 throws
        // NumberFormatException, which is not a WxPayException, so the catch below does not handle
        // it.
        request.setTotalFee(Integer.valueOf(unifiedOrderRequest.getPrice()));
        request.setSpbillCreateIp(SPBILL_CREATE_IP);
        // The park's notifyUrl is used when it is not blank; otherwise the global default from
        // WxConfig is used.
        request.setNotifyUrl(StringUtils.defaultIfBlank(parkWeixin.getNotifyUrl(), wxConfig.getBaseUnifiedOrderNotifyUrl()));
        try {
            UnifiedOrderResponse unifiedOrderResponse = new UnifiedOrderResponse();
            // WAIT is set before branching, because both order types only create a prepaid order.
            unifiedOrderResponse.setTradeStatus(PayCenterTradeStatus.WAIT.getCode());
            if (SelectTradeType.WX_NATIVE.getCode().equals(unifiedOrderRequest.getSelectTradeType())) {
                // 扫码: 返回二维码链接
                request.setTradeType(WxPayConstants.TradeType.NATIVE);
                // NATIVE orders carry the trade number as productId.
                request.setProductId(unifiedOrderRequest.getTradeNo());
                WxPayNativeOrderResult result = getWxPayService(parkWeixin, false).createOrder(request);
                unifiedOrderResponse.setPayInfo(result.getCodeUrl());
            } else if (SelectTradeType.WX_JSAPI.getCode().equals(unifiedOrderRequest.getSelectTradeType())) {
                // 公众号: 返回前端调起支付的参数
                // openId 为授权链接所用 appId (特约商户为上级商户的) 下的用户标识
                request.setTradeType(WxPayConstants.TradeType.JSAPI);
                request.setOpenid(unifiedOrderRequest.getOpenId());
                // createOrder's result type follows the trade type: NATIVE yields
                // WxPayNativeOrderResult and JSAPI yields WxPayMpOrderResult. The variable type
                // must match the tradeType set above.
                WxPayMpOrderResult result = getWxPayService(parkWeixin, false).createOrder(request);
                // These six signed fields are what the front end passes to WeChat's JSAPI payment
                // call.
                Map<String, String> payInfo = new HashMap<>();
                payInfo.put("appId", result.getAppId());
                payInfo.put("timeStamp", result.getTimeStamp());
                payInfo.put("nonceStr", result.getNonceStr());
                payInfo.put("package", result.getPackageValue());
                payInfo.put("signType", result.getSignType());
                payInfo.put("paySign", result.getPaySign());
                Map<String, Object> map = new HashMap<>();
                map.put("payParams", payInfo);
                unifiedOrderResponse.setMapPayInfo(map);
                unifiedOrderResponse.setPayInfo(JsonTools.toString(map));
            } else {
                return ResultTools.setResponse("402", "下单类型不正确");
            }
            return ResultTools.setResponse("200", CodeConstants.getName("200"), unifiedOrderResponse);
        } catch (WxPayException e) {
            // Any WeChat error is logged as a 支付下单失败-微信 monitoring event and answered 1100 with
            // the exception message.
            log.warn("<监控埋点> alarmType:{},keyword1:{},keyword2:{}", LogWarnTypeEnum.支付下单失败.name() + "-微信", unifiedOrderRequest, e.getMessage());
            return ResultTools.setResponse("1100", e.getMessage());
        }
    }

    /**
     * The caller supplies the ParkWeixin, so unlike the other entry points there is no lookup and
     * no missing-config answer here.
     */
    @Override
    public String microPay(UnifiedOrderRequest unifiedOrderRequest, ParkWeixin parkWeixin) {
        WxPayMicropayRequest request = new WxPayMicropayRequest();
        request.setBody(unifiedOrderRequest.getProductInfo());
        request.setOutTradeNo(unifiedOrderRequest.getParkCode() + unifiedOrderRequest.getTradeNo());
        request.setTotalFee(Integer.valueOf(unifiedOrderRequest.getPrice()));
        request.setSpbillCreateIp(SPBILL_CREATE_IP);
        request.setAuthCode(unifiedOrderRequest.getPayCode());
        WxPayService wxPayService = getWxPayService(parkWeixin, false);
        // The record is fetched before paying so that both success and failure can update it; a
        // missing record only skips those updates.
        AccountRecord accountRecord = accountRecordDao.selectByParkCodeAndTradeNo(unifiedOrderRequest.getParkCode(), unifiedOrderRequest.getTradeNo());
        try {
            WxPayMicropayResult result = wxPayService.micropay(request);
            // An immediate success records WeChat's transaction id and openid through paid.
            paid(accountRecord, result.getTransactionId(), result.getOpenid());
            return ResultTools.setResponse("200", CodeConstants.getName("200"));
        } catch (WxPayException e) {
            // 用户支付中(输密码): 每3秒查询一次订单, 最多10次
            if ("USERPAYING".equals(e.getErrCode())) {
                try {
                    // Only USERPAYING enters polling. Each round sleeps first, so the first query
                    // is 3 seconds after micropay, and the worst case holds the thread for about
                    // 30 seconds.
                    for (int i = 0; i < 10; i++) {
                        Thread.sleep(3000);
                        // Each query is by out_trade_no; the transaction id is passed as null.
                        WxPayOrderQueryResult query = wxPayService.queryOrder(null, request.getOutTradeNo());
                        if (WxPayConstants.WxpayTradeStatus.SUCCESS.equals(query.getTradeState())) {
                            paid(accountRecord, query.getTransactionId(), query.getOpenid());
                            return ResultTools.setResponse("200", CodeConstants.getName("200"));
                        }
                        // A state other than USERPAYING or NOTPAY stops polling at once, while
                        // SUCCESS in any round has already returned 200 through paid.
                        if (!WxPayConstants.WxpayTradeStatus.USER_PAYING.equals(query.getTradeState())
                                && !WxPayConstants.WxpayTradeStatus.NOTPAY.equals(query.getTradeState())) {
                            break;
                        }
                    }
                } catch (Exception ex) {
                    // An interrupted sleep or a failed query also ends polling, and control falls
                    // through to the failure handling below.
                    log.error("<微信付款码支付查询异常>", ex);
                }
            }
            // Reached for every other error code and whenever polling ended without SUCCESS. The
            // record becomes ERROR, and the answer carries the original micropay exception
            // message, such as the USERPAYING one, even after ten unsuccessful queries.
            log.warn("<监控埋点> alarmType:{},keyword1:{},keyword2:{}", LogWarnTypeEnum.支付下单失败.name() + "-微信付款码", unifiedOrderRequest, e.getMessage());
            if (Objects.nonNull(accountRecord)) {
                accountRecord.setStatus(PayCenterTradeStatus.ERROR.getCode());
                accountRecordDao.update(accountRecord);
            }
            return ResultTools.setResponse("1100", e.getMessage());
        }
    }

    @Override
    public String doPayResult(PayResultRequest payResultRequest) {
        ParkWeixin parkWeixin = getParkWeixin(payResultRequest.getParkCode());
        if (Objects.isNull(parkWeixin)) {
            return ResultTools.setResponse("2006", CodeConstants.getName("2006"));
        }
        try {
            // The order is queried by out_trade_no with the client built without a certificate.
            WxPayOrderQueryResult result = getWxPayService(parkWeixin, false).queryOrder(null, payResultRequest.getParkCode() + payResultRequest.getTradeNo());
            log.info("<微信订单查询> 车场:{}, 流水号:{}, 状态:{}", payResultRequest.getParkCode(), payResultRequest.getTradeNo(), result.getTradeState());
            // Any non-SUCCESS state, including NOTPAY, answers 1100 with that state rather than a
            // 200 with WAIT.
            if (!WxPayConstants.WxpayTradeStatus.SUCCESS.equals(result.getTradeState())) {
                return ResultTools.setResponse("1100", "状态:" + result.getTradeState());
            }
            // 已支付: 流水改为成功
            AccountRecord accountRecord = accountRecordDao.selectByParkCodeAndTradeNo(payResultRequest.getParkCode(), payResultRequest.getTradeNo());
            // paid runs only if the record exists and is not yet SUCCESS, so repeated queries keep
            // the first payTime. That payTime is the local clock at the time of the query.
            if (Objects.nonNull(accountRecord) && !PayCenterTradeStatus.SUCCESS.getCode().equals(accountRecord.getStatus())) {
                paid(accountRecord, result.getTransactionId(), result.getOpenid());
            }
            PayResultResponse payResultResponse = new PayResultResponse();
            payResultResponse.setTradeNo(payResultRequest.getTradeNo());
            payResultResponse.setTradeStatus(PayCenterTradeStatus.SUCCESS.getCode());
            return ResultTools.setResponse("200", CodeConstants.getName("200"), payResultResponse);
        } catch (WxPayException e) {
            log.error("<微信订单查询异常> {}", e.getMessage());
            return ResultTools.setResponse("1100", e.getMessage());
        }
    }

    @Override
    public String doRefund(RefundRequest refundRequest) {
        ParkWeixin parkWeixin = getParkWeixin(refundRequest.getParkCode());
        if (Objects.isNull(parkWeixin)) {
            return ResultTools.setResponse("2006", CodeConstants.getName("2006"));
        }
        // 全额退款, 金额单位分
        WxPayRefundRequest request = new WxPayRefundRequest();
        request.setOutTradeNo(refundRequest.getParkCode() + refundRequest.getTradeNo());
        request.setOutRefundNo(refundRequest.getRefundTradeNo());
        // Both amounts come from the same price, so price 1250 sends 1250 as the total and 1250 as
        // the refund.
        request.setTotalFee(Integer.valueOf(refundRequest.getPrice()));
        request.setRefundFee(Integer.valueOf(refundRequest.getPrice()));
        request.setRefundDesc(refundRequest.getOrderNote());
        // The park's refund notify URL is used when not blank; otherwise the WxConfig default is
        // used.
        request.setNotifyUrl(StringUtils.defaultIfBlank(parkWeixin.getRefundNotifyUrl(), wxConfig.getBaseRefundNotifyUrl()));
        try {
            // This is the only call that builds the client with the merchant certificate read
            // through OssService.
            WxPayRefundResult result = getWxPayService(parkWeixin, true).refund(request);
            Map<String, Object> data = new HashMap<>();
            // The answer returns WeChat's own refund number and amount rather than echoing the
            // request.
            data.put("refundTradeNo", result.getOutRefundNo());
            data.put("refundId", result.getRefundId());
            data.put("refundFee", result.getRefundFee());
            return ResultTools.setResponse("200", CodeConstants.getName("200"), data);
        } catch (WxPayException e) {
            log.error("<微信退款失败> 车场:{}, 流水号:{}, {}", refundRequest.getParkCode(), refundRequest.getTradeNo(), e.getMessage());
            // A refused or failed refund answers 1200 with the exception message; no AccountRecord
            // is changed.
            return ResultTools.setResponse("1200", e.getMessage());
        }
    }

    @Override
    public String doCloseOrder(CloseOrderRequest closeOrderRequest) {
        ParkWeixin parkWeixin = getParkWeixin(closeOrderRequest.getParkCode());
        if (Objects.isNull(parkWeixin)) {
            return ResultTools.setResponse("2006", CodeConstants.getName("2006"));
        }
        try {
            // Closes by out_trade_no. Success means only that no WxPayException was thrown; the
            // record is not changed.
            getWxPayService(parkWeixin, false).closeOrder(closeOrderRequest.getParkCode() + closeOrderRequest.getTradeNo());
            return ResultTools.setResponse("200", CodeConstants.getName("200"));
        } catch (WxPayException e) {
            return ResultTools.setResponse("1100", e.getMessage());
        }
    }

    /**
     * 下载微信账单并与平台流水对账 (Bill/BillInfo), 日期 yyyy-MM-dd, 缺省为昨天
     */
    @Override
    public String downloadTransactionDetails(TransactionDetailsDownloadRequest request) {
        // A given parkCode limits the run to that park; otherwise the parks of types 1 and 2 from
        // parkService are handled in list order.
        List<Park> parkList = Lists.newArrayList();
        if (request.getParkCode() != null) {
            parkList.add(parkService.findByParkCode(request.getParkCode()).getData());
        } else {
            parkList.addAll(parkService.parkListByType(1).getData());
            parkList.addAll(parkService.parkListByType(2).getData());
        }
        // billDate is in yyyy-MM-dd and defaults to yesterday; it is used as given for the deletes
        // and the record query.
        String billDate = StringUtils.isNotEmpty(request.getStartTime()) ? request.getStartTime() : getBeforeDate();
        for (Park park : parkList) {
            String parkCode = park.getParkCode();
            ParkWeixin parkWeixin = getParkWeixin(parkCode);
            if (Objects.isNull(parkWeixin)) {
                log.info("未获取到微信相关配置,车场编号{}", parkCode);
                // Parks without a WeChat config are skipped without failing the run.
                continue;
            }
            try {
                // Old WX rows for this park and day are deleted before the download. A failed
                // download or parse therefore leaves the day without WX rows for this park until a
                // rerun succeeds.
                billDao.deleteByParkidDate(park.getId(), billDate, BillPlatform.WX.getCode());
                billInfoDao.deleteByParkidDate(park.getId(), billDate, BillPlatform.WX.getCode());
                // WeChat takes the date without separators, so the dashes are stripped and a
                // yyyy-MM-dd date becomes eight digits.
                WxPayBillResult billResult = getWxPayService(parkWeixin, false)
                        .downloadBill(billDate.replace("-", ""), WxPayConstants.BillType.ALL, null, null);
                // 商户账单里只取本车场的订单 (商户订单号以车场编号开头)
                List<WxPayBillInfo> bills = billResult == null ? new ArrayList<>() : billResult.getBillInfoList().stream()
                        .filter(b -> b.getOutTradeNo().startsWith(parkCode)).collect(Collectors.toList());
                // These records, filtered by park, date and the WX channel, form the platform side
                // of both comparisons.
                List<AccountRecord> records = accountRecordDao.selectByParkCodeAndDate(parkCode, billDate, "WX");
                saveBill(bills, records, park.getId(), parkWeixin.getAppId(), billDate);
                saveBillInfo(bills, records, park.getId(), parkWeixin.getAppId());
            } catch (Exception e) {
                log.error("【微信账单查询异常】>>>> 车场:{}, 信息:{}", parkCode, e.getMessage());
                // The first failing park ends the run with 500; earlier parks keep their rows and
                // later parks are not processed.
                return ResultTools.setResponse("500", "微信对账单生成失败");
            }
        }
        return ResultTools.setResponse("200", "微信对账单生成成功");
    }

    //新增微信账单汇总表: 笔数与金额(分)都相等为1, 否则为2
    private void saveBill(List<WxPayBillInfo> bills, List<AccountRecord> records, long parkId, String appid, String billDate) {
        // WeChat amounts are yuan strings summed exactly with BigDecimal. movePointRight(2)
        // converts them to fen for the comparison: 12.50 plus 0.30 gives 12.80, that is 1280 fen,
        // which matches records whose incomes sum to 1280.
        BigDecimal thirdTotal = bills.stream().map(b -> new BigDecimal(b.getTotalFee())).reduce(BigDecimal.ZERO, BigDecimal::add);
        // Incomes are fen and summed as int; the stored platform total is that sum divided by 100,
        // for example 1280 becomes 12.8.
        int platformTotal = records.stream().mapToInt(AccountRecord::getIncome).sum();
        Bill bill = new Bill();
        bill.setAppid(appid);
        bill.setParkId(parkId);
        bill.setReportDate(billDate);
        bill.setThirdCount(bills.size());
        bill.setThirdTotal(thirdTotal.toPlainString());
        bill.setPlatformCount(records.size());
        bill.setPlatformTotal(String.valueOf(platformTotal / 100.0));
        bill.setBillPlatfrom(BillPlatform.WX.getCode());
        boolean same = bills.size() == records.size() && thirdTotal.movePointRight(2).intValue() == platformTotal;
        bill.setResult(same ? 1 : 2);
        billDao.insert(bill);
    }

    //新增微信账单明细: 微信账单的每一笔, 以及只在平台流水里的每一笔
    private void saveBillInfo(List<WxPayBillInfo> bills, List<AccountRecord> records, long parkId, String appid) {
        // Each bill row claims at most one record with the same outTradeNo, so the records left
        // afterwards exist only on the platform side.
        List<AccountRecord> unmatched = new ArrayList<>(records);
        for (WxPayBillInfo b : bills) {
            BillInfo billInfo = new BillInfo();
            billInfo.setParkId(parkId);
            billInfo.setAppid(appid);
            billInfo.setBillPlatfrom(BillPlatform.WX.getCode());
            billInfo.setTradeTime(b.getTradeTime());
            billInfo.setOutTradeNo(b.getOutTradeNo());
            billInfo.setThirdTotal(Double.valueOf(b.getTotalFee()));
            // The third-party status is WeChat's own trade state for the row.
            billInfo.setThirdStatus(b.getTradeState());
            billInfo.setPlatformStatus("FAIL");
            billInfo.setResult(2);
            AccountRecord record = unmatched.stream().filter(r -> b.getOutTradeNo().equals(r.getOutTradeNo())).findFirst().orElse(null);
            if (record != null) {
                unmatched.remove(record);
                billInfo.setTradeNo(record.getTradeNo());
                billInfo.setPlatformTotal(record.getIncome() / 100.0);
                // Platform status follows the record's own status, so a matched record that is not
                // SUCCESS shows FAIL.
                billInfo.setPlatformStatus(PayCenterTradeStatus.SUCCESS.getCode().equals(record.getStatus()) ? "SUCCESS" : "FAIL");
                // Result 1 needs only equal amounts in fen, whatever either status is: a bill of
                // 12.50 against income 1250 matches.
                if (new BigDecimal(b.getTotalFee()).movePointRight(2).intValue() == record.getIncome()) {
                    billInfo.setResult(1);
                }
            }
            // The description is added to every row that ends at result 2, whether or not a record
            // matched.
            if (billInfo.getResult() == 2) {
                billInfo.setDescribe("云平台没有此交易记录/或交易金额不对等,流水号 " + b.getOutTradeNo());
            }
            billInfoDao.insert(billInfo);
        }
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Leftover records become rows with platform status SUCCESS and third-party status FAIL.
        for (AccountRecord record : unmatched) {
            BillInfo billInfo = new BillInfo();
            billInfo.setParkId(parkId);
            billInfo.setAppid(appid);
            billInfo.setBillPlatfrom(BillPlatform.WX.getCode());
            billInfo.setTradeTime(sf.format(record.getTradeDate()));
            billInfo.setTradeNo(record.getTradeNo());
            billInfo.setOutTradeNo(record.getOutTradeNo());
            billInfo.setPlatformTotal(record.getIncome() / 100.0);
            billInfo.setPlatformStatus("SUCCESS");
            billInfo.setThirdStatus("FAIL");
            billInfo.setResult(2);
            billInfo.setDescribe("第三方平台没有此交易记录,流水号 " + record.getOutTradeNo());
            billInfoDao.insert(billInfo);
        }
    }

    //获取系统前一天的时间
    private String getBeforeDate() {
        // Yesterday by the server's default time zone, formatted yyyy-MM-dd.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    //流水改为支付成功
    private void paid(AccountRecord accountRecord, String transactionId, String openId) {
        // A null record is ignored. Otherwise payTime is the local clock, and WeChat's transaction
        // id and openid are stored.
        if (Objects.nonNull(accountRecord)) {
            accountRecord.setStatus(PayCenterTradeStatus.SUCCESS.getCode());
            accountRecord.setPayTime(new Date());
            accountRecord.setCenterSeqId(transactionId);
            accountRecord.setOpenId(openId);
            accountRecordDao.update(accountRecord);
        }
    }

    //车场微信配置, 特约商户取上级商户的配置
    private ParkWeixin getParkWeixin(String parkCode) {
        ParkWeixin parkWeixin = parkWeixinDao.selectByParkCode(parkCode);
        if (Objects.isNull(parkWeixin)) {
            return null;
        }
        // Every operation here uses whatever custByMchType returns for the park's stored row.
        return parkWeixinService.custByMchType(parkWeixin);
    }

    /**
     * 车场的微信支付客户端; withCert 为退款、红包等需要商户证书(p12, 车场 certPath 经 OssService 读取)的接口
     */
    public WxPayService getWxPayService(ParkWeixin parkWeixin, boolean withCert) {
        // A new config and service are built for every call; nothing is cached between requests.
        WxPayConfig payConfig = new WxPayConfig();
        payConfig.setPayBaseUrl(wxConfig.getPayBaseUrl());
        payConfig.setAppId(parkWeixin.getAppId());
        payConfig.setMchId(parkWeixin.getMchId());
        payConfig.setMchKey(parkWeixin.getApiKey());
        // A blank subMchId becomes null rather than an empty string.
        payConfig.setSubMchId(StringUtils.trimToNull(parkWeixin.getSubMchId()));
        // Sandbox is used only when the flag is exactly TRUE; a null flag counts as false.
        payConfig.setUseSandboxEnv(Boolean.TRUE.equals(wxConfig.getUseSandboxEnv()));
        if (withCert) {
            // The certificate bytes are read by certPath on every refund call and are not kept.
            ObjectResponse<byte[]> cert = ossService.getOSS2Bytes(parkWeixin.getCertPath());
            payConfig.setKeyContent(cert.getData());
        }
        WxPayService wxPayService = new WxPayServiceImpl();
        wxPayService.setConfig(payConfig);
        return wxPayService;
    }
}
