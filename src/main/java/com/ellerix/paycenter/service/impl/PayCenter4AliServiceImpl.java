/*
 * Handles Alipay payments for parks: QR precreate and JSAPI create orders, trade queries, refunds,
 * and reconciliation of a day's Alipay trade bill against platform AccountRecords. Each operation
 * first resolves the park's ParkAlipay through getParkAlipay, then builds a fresh
 * DefaultAlipayClient from that config in getClient. Ordering, querying and refunding all address
 * the trade as the park code followed by the trade number, with amounts arriving in fen and sent
 * to Alipay in yuan. Reconciliation downloads the zipped bill, keeps the lines whose order number
 * starts with the park code, replaces that day's ALI Bill and BillInfo rows, and writes a summary
 * row plus one row per trade.
 */
package com.ellerix.paycenter.service.impl;

import cn.hutool.http.HttpUtil;

import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.domain.AlipayDataDataserviceBillDownloadurlQueryModel;
import com.alipay.api.domain.AlipayTradeCreateModel;
import com.alipay.api.domain.AlipayTradePrecreateModel;
import com.alipay.api.domain.AlipayTradeQueryModel;
import com.alipay.api.domain.AlipayTradeRefundModel;
import com.alipay.api.request.AlipayDataDataserviceBillDownloadurlQueryRequest;
import com.alipay.api.request.AlipayTradeCreateRequest;
import com.alipay.api.request.AlipayTradePrecreateRequest;
import com.alipay.api.request.AlipayTradeQueryRequest;
import com.alipay.api.request.AlipayTradeRefundRequest;
import com.alipay.api.response.AlipayDataDataserviceBillDownloadurlQueryResponse;
import com.alipay.api.response.AlipayTradeCreateResponse;
import com.alipay.api.response.AlipayTradePrecreateResponse;
import com.alipay.api.response.AlipayTradeQueryResponse;
import com.alipay.api.response.AlipayTradeRefundResponse;
import com.google.common.collect.Maps;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.commonbase.JsonTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.commonbase.constants.LogWarnTypeEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.config.AliConfig;
import com.ellerix.paycenter.constants.BillPlatform;
import com.ellerix.paycenter.dao.AccountRecordDao;
import com.ellerix.paycenter.dao.BillDao;
import com.ellerix.paycenter.dao.BillInfoDao;
import com.ellerix.paycenter.dao.ParkAlipayDao;
import com.ellerix.paycenter.domain.AccountRecord;
import com.ellerix.paycenter.domain.Bill;
import com.ellerix.paycenter.domain.BillInfo;
import com.ellerix.paycenter.domain.ParkAlipay;
import com.ellerix.paycenter.domain.normalpay.request.TransactionDetailsDownloadRequest;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.response.PayResultResponse;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;
import com.ellerix.paycenter.domain.request.AliPayBillBaseResult;
import com.ellerix.paycenter.domain.request.AliPayBillDetailResult;
import com.ellerix.paycenter.domain.request.PayResultRequest;
import com.ellerix.paycenter.domain.request.RefundRequest;
import com.ellerix.paycenter.enumeration.PayCenterTradeStatus;
import com.ellerix.paycenter.enumeration.SelectTradeType;
import com.ellerix.paycenter.service.IPayCenterService;
import com.ellerix.paycenter.service.rpc.AuthorizationServiceImpl;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 支付宝支付渠道: 扫码(当面付预下单)、服务窗(交易创建)、查询、退款、对账单
 */
@Service
public class PayCenter4AliServiceImpl implements IPayCenterService {

    private static final Logger log = LoggerFactory.getLogger(PayCenter4AliServiceImpl.class);

    @Autowired
    private ParkAlipayDao parkAlipayDao;
    /**
     * Used only by getParkAlipay, which passes each stored ParkAlipay row through custByMchType
     * before any call to Alipay.
     */
    @Autowired
    private AuthorizationServiceImpl authorizationService;
    @Autowired
    private AccountRecordDao accountRecordDao;
    @Autowired
    private BillDao billDao;
    @Autowired
    private BillInfoDao billInfoDao;
    /**
     * Supplies the parks that downloadTransactionDetails reconciles, either one park by code or
     * the two park-type lists.
     */
    @Autowired
    private ParkService parkService;

    @Override
    public String doUnifiedOrder(UnifiedOrderRequest unifiedOrderRequest) {
        ParkAlipay parkAlipay = getParkAlipay(unifiedOrderRequest.getParkCode());
        if (Objects.isNull(parkAlipay)) {
            return ResultTools.setResponse("2006", CodeConstants.getName("2006"));
        }
        // One client serves the whole order. It is signed with this park's keys, so two parks with
        // different applications never share a client.
        AlipayClient client = getClient(parkAlipay);
        // For example, park P01 and trade 123 give out_trade_no P01123. doPayResult and doRefund
        // rebuild the same string, so all three must stay in step. The amount below goes through a
        // double: price 1250 becomes the string 12.5 and price 100 becomes 1.0.
        String outTradeNo = unifiedOrderRequest.getParkCode() + unifiedOrderRequest.getTradeNo();
        // 金额单位分, 支付宝单位元
        String totalAmount = Double.valueOf(unifiedOrderRequest.getPrice()) / 100 + "";
        UnifiedOrderResponse unifiedOrderResponse = new UnifiedOrderResponse();
        try {
            // ALI_QR uses precreate and returns the QR content in payInfo. ALI_JSAPI uses trade
            // create for the request's userId and returns Alipay's trade number for the front end.
            // Any other type answers 402 without calling Alipay.
            if (SelectTradeType.ALI_QR.getCode().equals(unifiedOrderRequest.getSelectTradeType())) {
                AlipayTradePrecreateRequest request = new AlipayTradePrecreateRequest();
                AlipayTradePrecreateModel model = new AlipayTradePrecreateModel();
                model.setOutTradeNo(outTradeNo);
                model.setTotalAmount(totalAmount);
                model.setSubject(unifiedOrderRequest.getProductInfo());
                request.setBizModel(model);
                // Alipay's asynchronous result goes to the park's own notifyUrl; nothing in this
                // method waits for the payment.
                request.setNotifyUrl(parkAlipay.getNotifyUrl());
                AlipayTradePrecreateResponse response = client.execute(request);
                if (!response.isSuccess()) {
                    return fail(unifiedOrderRequest, response.getSubMsg());
                }
                // 二维码内容
                unifiedOrderResponse.setPayInfo(response.getQrCode());
            } else if (SelectTradeType.ALI_JSAPI.getCode().equals(unifiedOrderRequest.getSelectTradeType())) {
                AlipayTradeCreateRequest request = new AlipayTradeCreateRequest();
                AlipayTradeCreateModel model = new AlipayTradeCreateModel();
                model.setOutTradeNo(outTradeNo);
                model.setTotalAmount(totalAmount);
                model.setSubject(unifiedOrderRequest.getProductInfo());
                // The buyer is the Alipay user id from the request; openId is not consulted here.
                model.setBuyerId(unifiedOrderRequest.getUserId());
                model.setBody(unifiedOrderRequest.getProductInfo());
                request.setBizModel(model);
                request.setNotifyUrl(parkAlipay.getNotifyUrl());
                // The request's retUrl is passed as the return URL, while the notify URL is the
                // park's.
                request.setReturnUrl(unifiedOrderRequest.getRetUrl());
                AlipayTradeCreateResponse response = client.execute(request);
                if (!response.isSuccess()) {
                    return fail(unifiedOrderRequest, response.getSubMsg());
                }
                // 服务窗唤起支付用的交易号
                Map<String, Object> map = Maps.newHashMap();
                map.put("tradeNo", unifiedOrderRequest.getTradeNo());
                map.put("aliTradeNo", response.getTradeNo());
                unifiedOrderResponse.setMapPayInfo(map);
                unifiedOrderResponse.setPayInfo(JsonTools.toString(map));
            } else {
                return ResultTools.setResponse("402", "下单类型不正确");
            }
        } catch (AlipayApiException e) {
            // SDK exceptions take the same fail path as unsuccessful responses, with the exception
            // message in place of Alipay's sub message.
            return fail(unifiedOrderRequest, e.getMessage());
        }
        // Only the two successful branches reach this point, so WAIT and the requested trade type
        // are never attached to an error answer.
        unifiedOrderResponse.setTradeStatus(PayCenterTradeStatus.WAIT.getCode());
        unifiedOrderResponse.setTradeType(unifiedOrderRequest.getSelectTradeType());
        return ResultTools.setResponse("200", CodeConstants.getName("200"), unifiedOrderResponse);
    }

    /**
     * Logs a monitoring event tagged 支付下单失败-支付宝 with the whole request and the message. It then
     * answers 1100 with CodeConstants' text for that code, a colon and msg.
     */
    private String fail(UnifiedOrderRequest unifiedOrderRequest, String msg) {
        log.warn("<监控埋点> alarmType:{},keyword1:{},keyword2:{}", LogWarnTypeEnum.支付下单失败.name() + "-支付宝", unifiedOrderRequest, msg);
        return ResultTools.setResponse("1100", CodeConstants.getName("1100") + ":" + msg);
    }

    /**
     * 交易查询; 已支付时流水置为成功
     */
    @Override
    public String doPayResult(PayResultRequest payResultRequest) {
        ParkAlipay parkAlipay = getParkAlipay(payResultRequest.getParkCode());
        if (Objects.isNull(parkAlipay)) {
            return ResultTools.setResponse("2006", CodeConstants.getName("2006"));
        }
        AlipayTradeQueryRequest request = new AlipayTradeQueryRequest();
        AlipayTradeQueryModel model = new AlipayTradeQueryModel();
        // The query uses out_trade_no, so park code plus trade number must match exactly what
        // doUnifiedOrder sent.
        model.setOutTradeNo(payResultRequest.getParkCode() + payResultRequest.getTradeNo());
        request.setBizModel(model);
        try {
            AlipayTradeQueryResponse response = getClient(parkAlipay).execute(request);
            if (!response.isSuccess()) {
                // An unsuccessful query answers 1100 with the sub message and leaves the
                // AccountRecord untouched.
                return ResultTools.setResponse("1100", response.getSubMsg());
            }
            PayResultResponse payResultResponse = new PayResultResponse();
            payResultResponse.setTradeNo(payResultRequest.getTradeNo());
            // Status starts as WAIT: TRADE_SUCCESS and TRADE_FINISHED map to SUCCESS, TRADE_CLOSED
            // maps to ERROR, and any other Alipay status stays WAIT with a 200 answer.
            payResultResponse.setTradeStatus(PayCenterTradeStatus.WAIT.getCode());
            if ("TRADE_SUCCESS".equals(response.getTradeStatus()) || "TRADE_FINISHED".equals(response.getTradeStatus())) {
                payResultResponse.setTradeStatus(PayCenterTradeStatus.SUCCESS.getCode());
                AccountRecord accountRecord = accountRecordDao.selectByParkCodeAndTradeNo(payResultRequest.getParkCode(), payResultRequest.getTradeNo());
                // The record is updated only when it exists and is not yet SUCCESS, so repeated
                // queries keep the first payTime. Here payTime is Alipay's send_pay_date, and the
                // buyer is stored as userId.
                if (Objects.nonNull(accountRecord) && !PayCenterTradeStatus.SUCCESS.getCode().equals(accountRecord.getStatus())) {
                    accountRecord.setStatus(PayCenterTradeStatus.SUCCESS.getCode());
                    accountRecord.setPayTime(response.getSendPayDate());
                    accountRecord.setUserId(response.getBuyerUserId());
                    accountRecordDao.update(accountRecord);
                }
            } else if ("TRADE_CLOSED".equals(response.getTradeStatus())) {
                payResultResponse.setTradeStatus(PayCenterTradeStatus.ERROR.getCode());
            }
            return ResultTools.setResponse("200", CodeConstants.getName("200"), payResultResponse);
        } catch (AlipayApiException e) {
            log.error("支付宝交易查询失败e=", e);
            // SDK exceptions are logged with their stack trace and answered 500; the record is not
            // changed.
            return ResultTools.setResponse("500", CodeConstants.getName("500"));
        }
    }

    /**
     * 退款: 退还price(分), 退款请求号为refundTradeNo
     */
    @Override
    public String doRefund(RefundRequest refundRequest) {
        ParkAlipay parkAlipay = getParkAlipay(refundRequest.getParkCode());
        if (Objects.isNull(parkAlipay)) {
            return ResultTools.setResponse("2006", CodeConstants.getName("2006"));
        }
        AlipayTradeRefundRequest request = new AlipayTradeRefundRequest();
        AlipayTradeRefundModel model = new AlipayTradeRefundModel();
        model.setOutTradeNo(refundRequest.getParkCode() + refundRequest.getTradeNo());
        // The price in fen becomes yuan through a double, so 1250 refunds 12.5 and 5 refunds 0.05.
        // The refund request number is the caller's refundTradeNo, and the reason is orderNote.
        model.setRefundAmount(Double.valueOf(refundRequest.getPrice()) / 100 + "");
        model.setOutRequestNo(refundRequest.getRefundTradeNo());
        model.setRefundReason(refundRequest.getOrderNote());
        request.setBizModel(model);
        try {
            AlipayTradeRefundResponse response = getClient(parkAlipay).execute(request);
            if (!response.isSuccess()) {
                // A refused refund answers 1200 with Alipay's sub message. No AccountRecord is
                // changed on either outcome.
                log.warn("[支付宝退款]退款失败,流水号[{}],返回信息[{}]", refundRequest.getTradeNo(), response.getSubMsg());
                return ResultTools.setResponse("1200", CodeConstants.getName("1200") + ":" + response.getSubMsg());
            }
            Map<String, Object> map = Maps.newHashMap();
            map.put("tradeNo", refundRequest.getTradeNo());
            map.put("refundTradeNo", refundRequest.getRefundTradeNo());
            // The answer pairs the platform trade and refund numbers with Alipay's trade number.
            map.put("aliTradeNo", response.getTradeNo());
            // 累计退款金额(元)
            map.put("refundFee", response.getRefundFee());
            return ResultTools.setResponse("200", CodeConstants.getName("200"), map);
        } catch (AlipayApiException e) {
            log.error("支付宝退款失败e=", e);
            return ResultTools.setResponse("500", CodeConstants.getName("500"));
        }
    }

    /**
     * 下载支付宝账单(某车场或全部车场, startTime那天, 缺省为前一天)并生成对账结果
     */
    @Override
    public String downloadTransactionDetails(TransactionDetailsDownloadRequest request) {
        // A given parkCode limits the run to that park. Otherwise the parks of types 1 and 2 from
        // parkService are reconciled one after another in list order.
        List<Park> parks = new ArrayList<>();
        if (request.getParkCode() != null) {
            parks.add(parkService.findByParkCode(request.getParkCode()).getData());
        } else {
            parks.addAll(parkService.parkListByType(1).getData());
            parks.addAll(parkService.parkListByType(2).getData());
        }
        // billDate is passed unchanged to Alipay, to the AccountRecord query and to both deletes.
        // When startTime is empty it is yesterday in yyyy-MM-dd.
        String billDate = StringUtils.isNotEmpty(request.getStartTime()) ? request.getStartTime() : getBeforeDate();
        for (Park park : parks) {
            ParkAlipay parkAlipay = getParkAlipay(park.getParkCode());
            // Parks without an Alipay config are skipped; they do not fail the run.
            if (Objects.isNull(parkAlipay)) {
                log.info("未获取到支付宝相关配置,车场编号{}", park.getParkCode());
                continue;
            }
            try {
                AlipayDataDataserviceBillDownloadurlQueryRequest urlRequest = new AlipayDataDataserviceBillDownloadurlQueryRequest();
                AlipayDataDataserviceBillDownloadurlQueryModel model = new AlipayDataDataserviceBillDownloadurlQueryModel();
                model.setBillType("trade");
                model.setBillDate(billDate);
                urlRequest.setBizModel(model);
                AlipayDataDataserviceBillDownloadurlQueryResponse response = getClient(parkAlipay).execute(urlRequest);
                // The first park whose URL query or bill processing fails ends the whole run with
                // 500. Parks handled before it keep their new rows, and later parks are not
                // processed.
                if (!response.isSuccess()) {
                    log.warn("[支付宝对账]账单下载地址查询失败,车场编号[{}],返回信息[{}]", park.getParkCode(), response.getSubMsg());
                    return ResultTools.setResponse("500", "支付宝对账单生成失败");
                }
                // The bill is fully downloaded and parsed before anything is deleted.
                AliPayBillBaseResult bill = readBill(HttpUtil.downloadBytes(response.getBillDownloadUrl()), park.getParkCode(), parkAlipay.getAppId());
                // These records, filtered by park, date and the ALI channel, are the platform side
                // of both the summary and the detail comparison.
                List<AccountRecord> records = accountRecordDao.selectByParkCodeAndDate(park.getParkCode(), billDate, "ALI");
                // Old rows for this park, day and ALI platform are removed only after readBill
                // succeeded, so a rerun replaces rather than duplicates, and a bad bill leaves the
                // previous rows in place.
                billDao.deleteByParkidDate(park.getId(), billDate, BillPlatform.ALI.getCode());
                billInfoDao.deleteByParkidDate(park.getId(), billDate, BillPlatform.ALI.getCode());
                saveBill(bill, records, park.getId(), parkAlipay.getAppId(), billDate);
                saveBillInfo(bill, records, park.getId(), parkAlipay.getAppId());
            } catch (Exception e) {
                log.error("【支付宝账单查询异常】车场编号:{}", park.getParkCode(), e);
                return ResultTools.setResponse("500", "支付宝对账单生成失败");
            }
        }
        return ResultTools.setResponse("200", "支付宝对账单生成成功");
    }

    /**
     * 账单为zip, 内含GBK的csv: #开头为说明行, 首行为表头; 取本车场(商户订单号以车场编号开头)的交易行
     */
    private AliPayBillBaseResult readBill(byte[] zip, String parkCode, String appId) throws Exception {
        List<AliPayBillDetailResult> details = new ArrayList<>();
        // Entry names are decoded as GBK so the 汇总 test below can match them, and each entry body
        // is decoded as GBK as well.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip), Charset.forName("GBK"))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // 汇总文件不取
                if (entry.getName().contains("汇总")) {
                    continue;
                }
                // readAllBytes returns only the current entry's content, because ZipInputStream
                // reports end of stream at each entry boundary. Lines may end in CRLF or LF.
                for (String line : new String(in.readAllBytes(), Charset.forName("GBK")).split("\r?\n")) {
                    // A limit of -1 keeps trailing empty columns, so a row whose last fields are
                    // blank still counts toward the 12-column minimum.
                    String[] cols = line.split(",", -1);
                    // A row is kept only if it is not a # line, has at least 12 columns, has 交易 in
                    // column 2 and has a column 1 that starts with parkCode. The header row fails
                    // the 交易 test.
                    if (line.startsWith("#") || cols.length < 12 || !"交易".equals(cols[2].trim()) || !cols[1].trim().startsWith(parkCode)) {
                        continue;
                    }
                    AliPayBillDetailResult detail = new AliPayBillDetailResult();
                    // Columns 0, 1, 5, 9 and 11 fill tradeNo, outTradeNo, tradeTime, deviceInfo
                    // and totalFee. totalFee is in yuan, as fen's conversion shows.
                    detail.setTradeNo(cols[0].trim());
                    detail.setOutTradeNo(cols[1].trim());
                    detail.setTradeTime(cols[5].trim());
                    detail.setDeviceInfo(cols[9].trim());
                    detail.setTotalFee(cols[11].trim());
                    detail.setAppId(appId);
                    // Each kept row is recorded as SUCCESS, since only 交易 rows pass the filter.
                    detail.setTradeState("SUCCESS");
                    details.add(detail);
                }
            }
        }
        AliPayBillBaseResult result = new AliPayBillBaseResult();
        result.setAliPayBillBaseResultLst(details);
        result.setTotalRecord(details.size());
        // The total is summed in whole fen and divided back once. For example, rows of 0.10 and
        // 0.20 give 10 + 20 = 30 fen and the string 0.3, avoiding the drift of adding doubles.
        result.setTotalFee(String.valueOf(details.stream().mapToLong(d -> fen(d.getTotalFee())).sum() / 100.0));
        return result;
    }

    private static long fen(String yuan) {
        // Rounding is needed because yuan times 100 is often inexact in double arithmetic: 0.29 *
        // 100 is just under 29 and rounds to 29. A blank or non-numeric amount throws
        // NumberFormatException, which downloadTransactionDetails answers with 500.
        return Math.round(Double.parseDouble(yuan) * 100);
    }

    //新增支付宝账单汇总表
    private void saveBill(AliPayBillBaseResult bill, List<AccountRecord> records, long parkId, String appId, String billDate) {
        // Income is in fen and summed as a long; both totals are stored as yuan strings.
        long platformTotal = records.stream().mapToLong(AccountRecord::getIncome).sum();
        Bill b = new Bill();
        b.setAppid(appId);
        b.setParkId(parkId);
        b.setReportDate(billDate);
        b.setThirdCount(bill.getTotalRecord());
        b.setThirdTotal(bill.getTotalFee());
        b.setPlatformCount(records.size());
        // For example, incomes 1000 and 250 give platformTotal 1250 and the string 12.5. The
        // result below is 1 only if Alipay also has two rows and fen of its total is 1250.
        b.setPlatformTotal(String.valueOf(platformTotal / 100.0));
        b.setBillPlatfrom(BillPlatform.ALI.getCode());
        // 笔数与金额(分)都相等为1, 否则为2
        b.setResult(records.size() == bill.getTotalRecord() && platformTotal == fen(bill.getTotalFee()) ? 1 : 2);
        billDao.insert(b);
    }

    //新增支付宝对账详单: 账单的每笔交易, 及平台有而账单没有的流水
    private void saveBillInfo(AliPayBillBaseResult bill, List<AccountRecord> records, long parkId, String appId) {
        // unmatched starts as a copy of all records. Each bill row removes at most one record with
        // the same outTradeNo, so whatever remains afterwards exists only on the platform side.
        List<AccountRecord> unmatched = new ArrayList<>(records);
        for (AliPayBillDetailResult detail : bill.getAliPayBillBaseResultLst()) {
            BillInfo bf = new BillInfo();
            bf.setParkId(parkId);
            bf.setAppid(appId);
            bf.setTradeTime(detail.getTradeTime());
            bf.setOutTradeNo(detail.getOutTradeNo());
            bf.setThirdTotal(Double.valueOf(detail.getTotalFee()));
            bf.setThirdStatus(detail.getTradeState());
            // Each bill row starts as a mismatch, with platform FAIL, result 2 and a description,
            // and is upgraded when a record matches.
            bf.setPlatformStatus("FAIL");
            bf.setBillPlatfrom(BillPlatform.ALI.getCode());
            bf.setResult(2);
            bf.setDescribe("云平台没有此交易记录/或交易金额不对等,流水号 " + detail.getOutTradeNo());
            AccountRecord record = unmatched.stream().filter(r -> detail.getOutTradeNo().equals(r.getOutTradeNo())).findFirst().orElse(null);
            if (record != null) {
                unmatched.remove(record);
                bf.setTradeNo(record.getTradeNo());
                bf.setPlatformTotal(record.getIncome() / 100.0);
                // A matched record shows platform SUCCESS whatever its own status is.
                bf.setPlatformStatus("SUCCESS");
                // Only an equal amount in fen sets result 1 and clears the description: a bill of
                // 12.50 against income 1250 matches, while 12.40 keeps result 2.
                if (record.getIncome() == fen(detail.getTotalFee())) {
                    bf.setResult(1);
                    bf.setDescribe(null);
                }
            }
            billInfoDao.insert(bf);
        }
        // These records had no bill row with their outTradeNo, so each becomes a row with
        // third-party status FAIL.
        for (AccountRecord record : unmatched) {
            BillInfo bf = new BillInfo();
            bf.setParkId(parkId);
            bf.setAppid(appId);
            bf.setTradeTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(record.getTradeDate()));
            bf.setTradeNo(record.getTradeNo());
            bf.setOutTradeNo(record.getOutTradeNo());
            bf.setPlatformTotal(record.getIncome() / 100.0);
            bf.setPlatformStatus("SUCCESS");
            bf.setThirdStatus("FAIL");
            bf.setBillPlatfrom(BillPlatform.ALI.getCode());
            bf.setResult(2);
            bf.setDescribe("第三方平台没有此交易记录,流水号 " + record.getOutTradeNo());
            billInfoDao.insert(bf);
        }
    }

    //获取系统前一天的时间
    private String getBeforeDate() {
        // Yesterday by the server's default time zone, formatted yyyy-MM-dd.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    /**
     * 车场的支付宝配置; 特约商户使用上级商户的应用
     */
    private ParkAlipay getParkAlipay(String parkCode) {
        ParkAlipay parkAlipay = parkAlipayDao.selectByParkCode(parkCode);
        // Returns null when the park has no row. Otherwise every operation here uses whatever
        // authorizationService.custByMchType returns for that row.
        return Objects.isNull(parkAlipay) ? null : authorizationService.custByMchType(parkAlipay);
    }

    private AlipayClient getClient(ParkAlipay parkAlipay) {
        // A new client is built per call, signed with the park's private key and verifying with
        // its Alipay public key. Gateway, format, charset and sign type come from AliConfig.
        return new DefaultAlipayClient(AliConfig.URL, parkAlipay.getAppId(), parkAlipay.getPrivateKey(), AliConfig.FORMAT, AliConfig.CHARSET, parkAlipay.getAliPublicKey(), AliConfig.SIGNTYPE);
    }
}
