/*
 * Takes bank payment orders for parking and reconciles each day's bank bill against the platform's
 * account records. In a reconciliation run, downloadTransactionDetails picks the parks and a date,
 * buildBillRequest writes the bill query XML and getXmlBill posts it. getPageCount and getAllBill
 * read every page through getXmlAttribute, repeatList keeps the park's own records, and saveBill
 * and saveBillInfo write a summary row and per-trade rows after that park's old rows for the day
 * are deleted. For orders, doUnifiedOrder looks up the park's bank configuration and calls
 * qrCodeOrder for a QR pay link or scanOrder to charge a customer's payment code; the charge reply
 * goes through returnHandler, which polls queryOrder and updates the account record. Platform
 * amounts are held in fen and bank amounts in yuan, so the code divides or multiplies by 100
 * wherever the two meet.
 */
package com.ellerix.paycenter.service.impl;

import ccb.pay.api.util.CCBPayUtil;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONUtil;

import com.google.common.collect.Maps;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.commonbase.MD5encryptTool;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.constants.LogWarnTypeEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.constants.BillPlatform;
import com.ellerix.paycenter.dao.AccountRecordDao;
import com.ellerix.paycenter.dao.BillDao;
import com.ellerix.paycenter.dao.BillInfoDao;
import com.ellerix.paycenter.dao.ParkCcbDao;
import com.ellerix.paycenter.domain.AccountRecord;
import com.ellerix.paycenter.domain.Bill;
import com.ellerix.paycenter.domain.BillInfo;
import com.ellerix.paycenter.domain.ParkCcb;
import com.ellerix.paycenter.domain.normalpay.request.TransactionDetailsDownloadRequest;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.response.CcbQueryOrderResponse;
import com.ellerix.paycenter.domain.normalpay.response.CcbScanResponse;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;
import com.ellerix.paycenter.domain.request.CcbPayBillBaseResult;
import com.ellerix.paycenter.domain.request.CcbPayBillResult;
import com.ellerix.paycenter.domain.request.PayResultRequest;
import com.ellerix.paycenter.domain.request.RefundRequest;
import com.ellerix.paycenter.enumeration.PayCenterTradeStatus;
import com.ellerix.paycenter.enumeration.SelectTradeType;
import com.ellerix.paycenter.service.IPayCenterService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service. Its fields hold only injected collaborators and configuration,
 * and each call keeps its working data in locals, so one instance can serve concurrent calls.
 */
@Service
public class PayCenter4CcbServiceImpl implements IPayCenterService {

    private static final Logger log = LoggerFactory.getLogger(PayCenter4CcbServiceImpl.class);
    @Autowired
    private ParkCcbDao parkCcbDao;
    @Autowired
    private AccountRecordDao accountRecordDao;
    @Autowired
    private BillDao billDao;
    @Autowired
    private BillInfoDao billInfoDao;
    /**
     * CCBSERVER and PORT make up the plain http address that getXmlBill posts every bill query to.
     */
    @Value("${ccb.server}")
    private String CCBSERVER;
    @Value("${ccb.port}")
    private String PORT;
    /**
     * USER, PASSWD and TXCODE are written into every bill query by buildBillRequest.
     */
    @Value("${ccb.user}")
    private String USER;
    @Value("${ccb.passwd}")
    private String PASSWD;
    @Value("${ccb.txcode}")
    private String TXCODE;
    /**
     * BEPAYURL receives both the payment-code charge from scanOrder and its status queries from
     * queryOrder. MAINURL receives the QR order from qrCodeOrder.
     */
    @Value("${ccb.bepay-url}")
    private String BEPAYURL;
    @Value("${ccb.main-url}")
    private String MAINURL;
    @Autowired
    private ParkService parkService;

    /**
     * Collects the parks of type 1 followed by those of type 2 into one list, so a run without a
     * park code reconciles both kinds in that order.
     */
    private List<Park> getParks() {
        List<Park> list = new ArrayList<>();
        list.addAll(parkService.parkListByType(1).getData());
        list.addAll(parkService.parkListByType(2).getData());
        return list;
    }


    /**
     * 下载建行账单并同步
     *
     * @param request 下载请求参数
     * @return 请求结果
     */
    @Override
    public String downloadTransactionDetails(TransactionDetailsDownloadRequest request) {
        // With a park code, only that park is reconciled; without one, every park from getParks
        // is.
        List<Park> parkList = new ArrayList<>();
        if (request.getParkCode() != null) {
            ObjectResponse<Park> byParkCode = parkService.findByParkCode(request.getParkCode());
            parkList.add(byParkCode.getData());
        } else {
            parkList = getParks();
        }
        // The date must be in yyyy-MM-dd form. buildBillRequest drops its hyphens for the bank
        // query, while the same string goes unchanged to the account-record, bill and bill-info
        // queries. Without a start time, the previous calendar day is used.
        String beforeDate = "";
        if (StringUtils.isNotEmpty(request.getStartTime())){
            beforeDate = request.getStartTime();
        }else {
            beforeDate = getBeforeDate();
        }
        boolean failed = false;
        for (int i = 0; i < parkList.size(); i++) {
            Park park = parkList.get(i);
            String parkCode = park.getParkCode();
            try {
                // A park with no bank configuration is only logged. It gets no new rows, keeps its
                // earlier ones and does not count as a failure.
                ParkCcb parkCcb = parkCcbDao.selectByParkCode(parkCode);
                if (Objects.isNull(parkCcb)) {
                    log.info("未获取到建设银行相关配置,车场id{}" + parkCode);
                } else {
                    // The request serial is ten random decimal digits, each from 0 to 9, so it may
                    // begin with zero. One serial is reused for every page of this park's query.
                    StringBuffer sf = new StringBuffer();
                    for (int j = 0; j < 10; j++) {
                        sf.append((int) (Math.random() * 10));
                    }
                    // Page 1 is built here and fetched once only to learn the page count.
                    // getAllBill then fetches every page again from the same request text, page 1
                    // included.
                    String sRequest = buildBillRequest(sf.toString(), parkCcb.getMerchantId(), 1, beforeDate, parkCcb.getPosId());
                    String xmlBill = getXmlBill(sRequest);
                    int pageCount = getPageCount(xmlBill);
                    CcbPayBillResult ccb = getAllBill(pageCount, sRequest);
                    // The platform's own records for the same park and day, limited to the "CCB"
                    // source, are what the bank records are matched against in both save methods.
                    List<AccountRecord> alist = accountRecordDao.selectByParkCodeAndDate(parkCode, beforeDate, "CCB");
                    ccb = repeatList(ccb, parkCode);
                    // Rows for this park and date are deleted before they are written again, so
                    // running the job twice for the same day replaces the reconciliation instead of
                    // duplicating it. The bank's bill is read first, so a failed request keeps the
                    // day's earlier rows.
                    billDao.deleteByParkidDate(park.getId(), beforeDate, BillPlatform.CCB.getCode());
                    billInfoDao.deleteByParkidDate(park.getId(), beforeDate, BillPlatform.CCB.getCode());
                    //保存到Bill
                    if (ccb.getCcbPayBillBaseResultLst().size() > 0 || alist.size() > 0) {
                        saveBill(ccb, alist, park.getId(), parkCcb.getMerchantId(), beforeDate);
                        //保存到BillInfo
                        saveBillInfo(ccb.getCcbPayBillBaseResultLst(), alist, park.getId(), parkCcb.getMerchantId());
                    }
                    // Only parks with a configuration pause 100 ms before the next park, and the
                    // pause is skipped when an exception has been thrown.
                    Thread.sleep(100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
                log.error("【建设银行账单查询异常】>>>> 信息:", e.getMessage());
                // The later parks are still reconciled in this run; the failure is answered at the end.
                failed = true;
            }
        }
        return failed ? ResultTools.setResponse("500", "建设银行对账单生成失败") : ResultTools.setResponse("200", "建设银行对账单生成成功");
    }

    //筛选当前车场的账单
    private CcbPayBillResult repeatList(CcbPayBillResult ccbPayBillResult, String parkCode) {
        // Builds a new list of the kept records and writes that list, its count and its fee total
        // back into the object passed in, which is also the one returned.
        List<CcbPayBillBaseResult> list = new ArrayList<>();
        List<CcbPayBillBaseResult> ccbPayBillBaseResultLst = ccbPayBillResult.getCcbPayBillBaseResultLst();
        for (int i = 0; i < ccbPayBillBaseResultLst.size(); i++) {
            CcbPayBillBaseResult ccbPayBillBaseResult = ccbPayBillBaseResultLst.get(i);
            // A record is kept when REM2 equals the park code; one without REM2 (the no-sense
            // charges send none) when its order number contains the park code, which can also
            // match a longer park code that includes this one, such as "P1" inside "P12...". A
            // record with neither REM2 nor an ORDER element has a null order number and throws here.
            if (parkCode.equals(ccbPayBillBaseResult.getParkCode()) || (StringUtils.isEmpty(ccbPayBillBaseResult.getParkCode()) && ccbPayBillBaseResult.getOutTradeNo().contains(parkCode))) {
                list.add(ccbPayBillBaseResult);
            }
        }
        //计算总金额
        double sum = list.stream().mapToDouble(n -> isNumeric(n.getTotalFee()) ? Double.parseDouble(n.getTotalFee()) : 0.00).summaryStatistics().getSum();
        ccbPayBillResult.setTotalFee(String.valueOf(sum));
        ccbPayBillResult.setCcbPayBillBaseResultLst(list);
        ccbPayBillResult.setTotalRecord(list.size());
        return ccbPayBillResult;
    }

    //获取所有页的账单数据
    private CcbPayBillResult getAllBill(int pageCount, String sRequest) {
        CcbPayBillResult ccb = new CcbPayBillResult();
        List<CcbPayBillBaseResult> alist = new ArrayList<>();
        String oldpage = "<PAGE>1</PAGE>";
        // A page count of 0 (no PAGE_COUNT tag) skips the loop, so the result is an empty list with
        // total "0.0" and nothing is saved for the park.
        for (int i = 1; i <= pageCount; i++) {
            String newpage = "<PAGE>" + i + "</PAGE>";
            // Only the first occurrence of the previous page tag is swapped, so the request must
            // still hold exactly the tag written last time. Starting from "<PAGE>1</PAGE>" relies
            // on buildBillRequest having been called with page 1; any other starting page leaves the tag
            // unmatched and every loop fetches the same page.
            sRequest = sRequest.replace(oldpage, newpage);
            // Each page is parsed as soon as it arrives. A request or parse failure throws and
            // discards the pages read so far, so a park is never saved from a partial bill.
            String xmlBill = getXmlBill(sRequest);
            alist.addAll(getXmlAttribute(xmlBill));
            oldpage = newpage;
        }
        //计算总金额
        Double sum = alist.stream().mapToDouble(n -> isNumeric(n.getTotalFee()) ? Double.parseDouble(n.getTotalFee()) : 0.00).summaryStatistics().getSum();
        ccb.setTotalFee(String.valueOf(sum));
        ccb.setTotalRecord(alist.size());
        ccb.setCcbPayBillBaseResultLst(alist);
        return ccb;
    }

    //判断字符串是否为数字
    private boolean isNumeric(String str) {
        // Accepts whatever Double.valueOf parses, including exponent forms such as "1e3" and
        // surrounding spaces. Null and text that is not a number return false because the
        // exception is caught.
        try {
            Double.valueOf(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //解析xml字符串,禁止DOCTYPE以防外部实体注入
    private Document parseXml(String xml) throws Exception {
        // A fresh reader is made for each call. With the feature set, any reply that declares a
        // DOCTYPE fails to parse, and both callers turn that failure into an
        // IllegalStateException.
        SAXReader reader = new SAXReader();
        reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return reader.read(new StringReader(xml));
    }

    //解析xml中LIST内的信息
    private List<CcbPayBillBaseResult> getXmlAttribute(String xml) {
        //存放解析结果
        List<CcbPayBillBaseResult> list = new ArrayList<>();
        Document doc = null;
        try {
            // 将字符串转为XML
            doc = parseXml(xml);
            // 获取根节点
            Element rootElt = doc.getRootElement();
            // 拿到TX_INFO标签
            Iterator txInfoIterator = rootElt.elementIterator("TX_INFO");
            // 循环TX_INFO标签
            while (txInfoIterator.hasNext()) {
                Element recordEle = (Element) txInfoIterator.next();
                // 循环LIST标签
                Iterator listIterator =recordEle.elementIterator("LIST");
                while (listIterator.hasNext()) {
                    Element listElement = (Element) listIterator.next();
                    Iterator itemIterator = listElement.elementIterator();
                    // Each LIST element under each TX_INFO element becomes one record, filled from
                    // its child elements by name. Children with other names are ignored, a missing
                    // child leaves its field null, and a repeated child overwrites the earlier
                    // value.
                    CcbPayBillBaseResult ccb = new CcbPayBillBaseResult();
                    int index = 0;
                    // 循环LIST内的信息
                    while (itemIterator.hasNext()) {
                        Element itemAtr = (Element) itemIterator.next();
                        if ("ACC_DATE".equals(itemAtr.getName())) {
                            ccb.setTradeTime(itemAtr.getData().toString());
                        } else if ("ORDER".equals(itemAtr.getName())) {
                            ccb.setOutTradeNo(itemAtr.getData().toString());
                        } else if ("PAYMENT_MONEY".equals(itemAtr.getName())) {
                            ccb.setTotalFee(itemAtr.getData().toString());
                        } else if ("ORDER_STATUS".equals(itemAtr.getName())) {
                            // The bank's ORDER_STATUS text is kept as is; saveBillInfo treats "1"
                            // as success and anything else as failure.
                            ccb.setTradeState(itemAtr.getData().toString());
                        } else if ("REM2".equals(itemAtr.getName())) {
                            // repeatList compares REM2 with the park code first. scanOrder and
                            // qrCodeOrder send the park code as REMARK2 and as the start of
                            // ORDERID.
                            ccb.setParkCode(itemAtr.getData().toString());
                        }
                    }
                    list.add(ccb);
                }
            }
        } catch (Exception e) {
            // Any parse error, including one on an error body from a non-200 reply, is rethrown.
            // It ends the park's reconciliation in downloadTransactionDetails before that park's
            // old rows are deleted.
            throw new IllegalStateException("建行账单解析失败", e);
        }
        return list;
    }

    /**
     * 解析xml中PAGE_COUNT标签拿到总页数
     *
     * @param xml xml字符串
     * @return 总页数
     */
    private int getPageCount(String xml) {
        Document doc = null;
        // Stays 0 when no TX_INFO child is named PAGE_COUNT.
        int pageCount = 0;
        try {
            // 将字符串转为XML
            doc = parseXml(xml);
            // 获取根节点
            Element rootElt = doc.getRootElement();
            // 拿到TX_INFO标签
            Iterator txInfoIterator = rootElt.elementIterator("TX_INFO");
            // 循环TX_INFO标签
            while (txInfoIterator.hasNext()) {
                Element recordEle = (Element) txInfoIterator.next();
                // 循环TX_INFO里的标签
                Iterator itemIterator = recordEle.elementIterator();
                while (itemIterator.hasNext()) {
                    Element itemAtr = (Element) itemIterator.next();
                    // Only direct children of TX_INFO are checked. The break leaves this TX_INFO
                    // after its first PAGE_COUNT, but a later TX_INFO with its own PAGE_COUNT
                    // would overwrite the value.
                    String name = itemAtr.getQName().getName();
                    //拿到PAGE_COUNT标签的值
                    if ("PAGE_COUNT".equals(name)) {
                        // A value that is not an integer throws NumberFormatException, which the
                        // catch below wraps.
                        pageCount = Integer.valueOf(itemAtr.getData().toString());
                        break;
                    }

                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("建行账单解析失败", e);
        }

        log.info("账单总页数:{}", pageCount);
        return pageCount;
    }

    /**
     * The request is posted to the configured host and port as form field requestXml, URL-encoded
     * in GB18030, and the reply is decoded in GB18030. Line breaks are dropped when the reply
     * lines are joined. A failed request throws, so the park is not reconciled from an empty
     * reply.
     */
    private String getXmlBill(String sRequest) {
        String sResult = ""; //返回值
        OutputStream out = null;

        BufferedReader in = null;
        try {
            String encoding = "GB18030";
            String params = "requestXml=" + URLEncoder.encode(sRequest, encoding);
            log.info("http://" + CCBSERVER + ":" + PORT);
            String path = "http://" + CCBSERVER + ":" + PORT; //请求地址
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            //设置超时
            conn.setConnectTimeout(10000);
            //设置可读写
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The header uses the character count of params. That count equals its byte count
            // because URL encoding leaves only ASCII characters.
            conn.setRequestProperty("Content-Length", String.valueOf(params.length()));
            conn.setRequestProperty("Connection", "close");
            //写入POST参数
            out = conn.getOutputStream();
            out.write(params.getBytes(encoding));
            out.flush();
            // The stream is closed here once the form is written. The finally block closes it
            // again, which has no further effect on a closed stream.
            out.close();
            // A non-200 reply's error body is read and returned like a normal reply, so it reaches
            // the XML parsing in the caller. If the connection has no error stream, the read
            // throws and is wrapped below.
            if (conn.getResponseCode() == 200) {
                log.info("建行账单下载成功");
                in = new BufferedReader(new InputStreamReader(conn.getInputStream(), encoding));
            } else {
                in = new BufferedReader(new InputStreamReader(conn.getErrorStream(), encoding));
            }
            String sLine = null;
            StringBuilder sb = new StringBuilder();  //存放返回值
            while ((sLine = in.readLine()) != null) {
                sb.append(sLine);
            }
            sResult = sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException("建行账单请求失败", e);
        } finally {
            // Close failures are only printed, so they never replace the result or the wrapped
            // request error.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sResult;
    }

    //新增建行账单信息
    private void saveBillInfo(List<CcbPayBillBaseResult> list, List<AccountRecord> alist, long parkid, String appid) {
        // Every bank record gets a BillInfo row, then every platform record that the bank list
        // lacks gets one.
        if (!list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                CcbPayBillBaseResult baseResult = list.get(i);
                // A fee that is not a number makes Double.valueOf throw here, and the exception
                // reaches the park's catch in downloadTransactionDetails.
                double altotalFee = Double.valueOf(baseResult.getTotalFee());
                BillInfo bf = new BillInfo();
                String outTradeNo = baseResult.getOutTradeNo();
                // Appid is the park's merchant id, passed in from downloadTransactionDetails.
                bf.setAppid(appid);
                bf.setThirdTotal(Double.valueOf(baseResult.getTotalFee()));
                bf.setBillPlatfrom(BillPlatform.CCB.getCode());
                bf.setTradeTime(baseResult.getTradeTime());
                bf.setParkId(parkid);
                bf.setOutTradeNo(baseResult.getOutTradeNo());
                if ("1".equals(baseResult.getTradeState())) {
                    bf.setThirdStatus("SUCCESS");
                } else {
                    bf.setThirdStatus("FAIL");
                }
                // Platform status starts as FAIL and changes only when a platform record with the
                // same out-trade number is found.
                bf.setPlatformStatus("FAIL");
                boolean matched = false;
                // Only the first platform record with the same number is used. Amounts are
                // compared as exact doubles: an income of 250 gives 2.5 and matches a bank fee
                // "2.5". A different amount leaves the result at 2, although the platform total,
                // trade number and status are still set.
                for (int j = 0; j < alist.size(); j++) {
                    AccountRecord accountRecord = alist.get(j);
                    if (outTradeNo.equals(accountRecord.getOutTradeNo())) {  //第三方流水号==云平台流水号
                        bf.setPlatformTotal(Double.valueOf(accountRecord.getIncome()) / 100);
                        bf.setTradeNo(accountRecord.getTradeNo());
                        if (PayCenterTradeStatus.SUCCESS.getCode().equals(accountRecord.getStatus())) {
                            bf.setPlatformStatus("SUCCESS");
                        } else {
                            bf.setPlatformStatus("FAIL");
                        }
                        double aDouble = Double.valueOf(accountRecord.getIncome()) / 100;
                        if (aDouble == altotalFee) {
                            matched = true;
                            bf.setResult(1);
                        }
                        break;
                    }
                }
                // Result 1 means the number and the amount both matched; result 2 means there was
                // no platform record or the amount differed.
                if (!matched) {
                    bf.setDescribe("云平台没有此交易记录/或交易金额不对等,流水号 {}" + outTradeNo);
                    bf.setResult(2);
                }
                billInfoDao.insert(bf);
            }
        }
        if (!alist.isEmpty()) {
            for (int i = 0; i < alist.size(); i++) {
                AccountRecord accountRecord = alist.get(i);
                double aDouble = Double.valueOf(accountRecord.getIncome()) / 100;
                BillInfo bf = new BillInfo();
                String outTradeNo = accountRecord.getOutTradeNo();
                // A platform record whose number appears in the bank list already has its row from
                // the first loop and is skipped, so such a trade is not written twice.
                if (list.stream().anyMatch(n -> outTradeNo.equals(n.getOutTradeNo()))) {
                    continue;
                }
                bf.setParkId(parkid);
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Platform-only rows carry the trade time formatted as yyyy-MM-dd HH:mm:ss,
                // whereas bank rows carry the ACC_DATE text exactly as the bank sent it.
                bf.setTradeTime(sf.format(accountRecord.getTradeDate()));
                bf.setTradeNo(accountRecord.getTradeNo());
                bf.setOutTradeNo(accountRecord.getOutTradeNo());
                bf.setPlatformTotal(Double.valueOf(accountRecord.getIncome()) / 100);
                bf.setCreateTime(accountRecord.getCreateTime());
                bf.setBillPlatfrom(BillPlatform.CCB.getCode());
                if (PayCenterTradeStatus.SUCCESS.getCode().equals(accountRecord.getStatus())) {
                    bf.setPlatformStatus("SUCCESS");
                } else {
                    bf.setPlatformStatus("FAIL");
                }
                bf.setThirdStatus("FAIL");
                boolean matched = false;
                for (int j = 0; j < list.size(); j++) {
                    CcbPayBillBaseResult baseResult = list.get(j);
                    if (outTradeNo.equals(baseResult.getOutTradeNo())) {  //第三方流水号==云平台流水号
                        bf.setAppid(baseResult.getAppId());
                        bf.setThirdStatus(baseResult.getTradeState());
                        bf.setThirdTotal(Double.valueOf(baseResult.getTotalFee()));
                        if ("1".equals(baseResult.getTradeState())) {
                            bf.setThirdStatus("SUCCESS");
                        }
                        double altotalFee = Double.valueOf(baseResult.getTotalFee());
                        if (aDouble == altotalFee) {
                            matched = true;
                            bf.setResult(1);
                        }
                        break;
                    }
                }
                if (!matched) {
                    bf.setDescribe("第三方平台没有此交易记录/或交易金额不对等,流水号 {}" + outTradeNo);
                    bf.setResult(2);
                }
                billInfoDao.insert(bf);
            }
        }
    }

    //新增建行账单汇总表
    private void saveBill(CcbPayBillResult billResult, List<AccountRecord> alist, long parkid, String appid, String time) {
        // Sums the platform incomes in fen. The summary holds the counts and totals of both sides,
        // with the platform total converted back to yuan.
        double sum = 0;
        for (int i = 0; i < alist.size(); i++) {
            AccountRecord accountRecord = alist.get(i);
            sum = sum + accountRecord.getIncome();
        }
        Bill b = new Bill();
        b.setAppid(appid);
        b.setParkId(parkid);
        b.setReportDate(time);
        b.setThirdCount(billResult.getTotalRecord());
        b.setThirdTotal(billResult.getTotalFee());
        b.setBillPlatfrom(BillPlatform.CCB.getCode());
        b.setPlatformCount(alist.size());
        b.setPlatformTotal(String.valueOf(sum / 100));
        // Result starts at 1 and becomes 2 when the record counts differ or the totals in fen
        // differ. For example, incomes 1000 and 250 sum to 1250 and are stored as "12.5"; two bank
        // records totalling "12.5" give result 1, while three give 2.
        b.setResult(1);
        if (alist.size() != billResult.getTotalRecord()) {
            b.setResult(2);
        }
        // The bank total in yuan is scaled to fen and rounded, then compared with the summed
        // incomes in fen. For example, "12.5" gives 1250.
        long total = Math.round(Double.valueOf(billResult.getTotalFee()) * 100);
        if (sum != total) {
            b.setResult(2);
        }
        billDao.insert(b);
    }

    //获取系统前一天的时间
    private String getBeforeDate() {
        //获取当天时间
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
        // Uses the server's default time zone and calendar, so "yesterday" is counted from the
        // local clock.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return sp.format(cal.getTime());
    }


    /**
     * 统一下单
     *
     * @param unifiedOrderRequest 下单接口请求参数
     * @return 请求结果
     */
    @Override
    public String doUnifiedOrder(UnifiedOrderRequest unifiedOrderRequest) {
        try {
            // A park with no bank configuration gets code 2006 without any call to the bank.
            ParkCcb parkCcb = parkCcbDao.selectByParkCode(unifiedOrderRequest.getParkCode());
            if (Objects.isNull(parkCcb))
                return ResultTools.setResponse("2006", CodeConstants.getName("2006"));
            // Exceptions from either order call, such as a reply that cannot be parsed or a null
            // trade type, are logged as an order failure and answered with 1100. Only an error
            // from the configuration lookup reaches the outer catch and gives 500.
            try {
                // Trade types are checked in turn. A QR order returns the decoded pay link with
                // status WAIT, a payment-code charge returns 200 with no data once returnHandler
                // reports success, and any other type falls through to code 1200.
                if (unifiedOrderRequest.getSelectTradeType().equals(SelectTradeType.CCB_QRCODE.getCode())) {
                    ObjectResponse<String> response = qrCodeOrder(unifiedOrderRequest, parkCcb);
                    if (ResultTools.isSuccess(response)) {
                        UnifiedOrderResponse unifiedOrderResponse = new UnifiedOrderResponse();
                        unifiedOrderResponse.setPayInfo(response.getData());
                        unifiedOrderResponse.setTradeStatus(PayCenterTradeStatus.WAIT.getCode());
                        return ResultTools.setResponse("200", CodeConstants.getName("200"), unifiedOrderResponse);
                    } else {
                        log.warn("<监控埋点> alarmType:{},keyword1:{},keyword2:{}", LogWarnTypeEnum.支付下单失败.name() + "-建行", unifiedOrderRequest, response);
                        return ResultTools.setResponse("1100", CodeConstants.getName("1100"));
                    }
                }
                if (unifiedOrderRequest.getSelectTradeType().equals(SelectTradeType.CCB_SCAN.getCode())) {
                    ObjectResponse response = scanOrder(unifiedOrderRequest, parkCcb);
                    if (ResultTools.isSuccess(response)) {
                        return ResultTools.setResponse("200", CodeConstants.getName("200"));
                    } else {
                        log.warn("<监控埋点> alarmType:{},keyword1:{},keyword2:{}", LogWarnTypeEnum.支付下单失败.name() + "-建行", unifiedOrderRequest, response);
                        return ResultTools.setResponse("1100", CodeConstants.getName("1100"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                log.warn("<监控埋点> alarmType:{},keyword1:{},keyword2:{}", LogWarnTypeEnum.支付下单失败.name() + "-建行", unifiedOrderRequest, e.getMessage());
                return ResultTools.setResponse("1100", CodeConstants.getName("1100"));
            }
            return ResultTools.setResponse("1200", CodeConstants.getName("1200"));
        } catch (Exception e) {
            e.printStackTrace();
            log.warn("<监控埋点> alarmType:{},keyword1:{},keyword2:{}", LogWarnTypeEnum.支付下单失败.name() + "-建行", unifiedOrderRequest, e.getMessage());
            return ResultTools.setResponse("500", CodeConstants.getName("500"));
        }

    }

    @Override
    public String doPayResult(PayResultRequest payResultRequest) {
        return null;
    }

    @Override
    public String doRefund(RefundRequest refundRequest) {
        return null;
    }

    /**
     * 建行被扫
     */
    private ObjectResponse scanOrder(UnifiedOrderRequest unifiedOrderRequest, ParkCcb parkCcb) throws Exception {
        // The order number is the park code followed by the trade number, and the park code is
        // also sent as REMARK2. repeatList relies on one of these to assign bill records to a
        // park.
        Map<String, String> signParams = Maps.newHashMap();
        signParams.put("MERCHANTID", parkCcb.getMerchantId());
        signParams.put("POSID", parkCcb.getPosId());
        signParams.put("BRANCHID", parkCcb.getBranchId());
        signParams.put("TXCODE", "PAY100");
        signParams.put("MERFLAG", parkCcb.getMerchantType());
        signParams.put("ORDERID", unifiedOrderRequest.getParkCode() + unifiedOrderRequest.getTradeNo());
        signParams.put("QRCODE", unifiedOrderRequest.getPayCode());
        // The price arrives in fen and is sent in yuan: "250" becomes 2.5 and is sent as "2.5".
        signParams.put("AMOUNT", (Double.valueOf(unifiedOrderRequest.getPrice()) / 100) + "");
        signParams.put("REMARK1", unifiedOrderRequest.getPid());
        signParams.put("REMARK2", unifiedOrderRequest.getParkCode());
        //拼接成待签名字符串
        String linkStr = signParams.entrySet().stream()
                .map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.joining("&"));

        //导入签名工具类
        CCBPayUtil ccbPayUtil = new CCBPayUtil();
        //对待签名字符串进行签名
        String signStr = ccbPayUtil.makeCCBParam(linkStr, parkCcb.getPubKey());

        Map<String, Object> requestParams = Maps.newHashMap();
        requestParams.put("MERCHANTID", parkCcb.getMerchantId());
        requestParams.put("POSID", parkCcb.getPosId());
        requestParams.put("BRANCHID", parkCcb.getBranchId());
        requestParams.put("ccbParam", signStr);
        requestParams.put("REMARK1", unifiedOrderRequest.getPid());
        requestParams.put("REMARK2", unifiedOrderRequest.getParkCode());
        String post = HttpUtil.post(BEPAYURL, requestParams);
        log.info("<建行反扫响应参数> {}", post);
        // The reply is trimmed before JSON parsing. Its RESULT, ORDERID and QRCODETYPE go to
        // returnHandler with a poll count of 0, and that ORDERID is what locates the account
        // record.
        CcbScanResponse ccbScanResponse = JSONUtil.toBean(post.trim(), CcbScanResponse.class);
        return returnHandler(ccbScanResponse.getRESULT(), ccbScanResponse.getORDERID(), ccbScanResponse.getQRCODETYPE(), parkCcb, 0);
    }

    /**
     * 正扫下单
     */
    private ObjectResponse<String> qrCodeOrder(UnifiedOrderRequest unifiedOrderRequest, ParkCcb parkCcb) throws Exception {
        // Linked maps keep insertion order, so the string hashed for MAC lists the fields in
        // exactly this order.
        Map<String, Object> signParams = Maps.newLinkedHashMap();
        signParams.put("MERCHANTID", parkCcb.getMerchantId());
        signParams.put("POSID", parkCcb.getPosId());
        signParams.put("BRANCHID", parkCcb.getBranchId());
        signParams.put("ORDERID", unifiedOrderRequest.getParkCode() + unifiedOrderRequest.getTradeNo());
        signParams.put("PAYMENT", (Double.valueOf(unifiedOrderRequest.getPrice()) / 100) + "");
        signParams.put("CURCODE", "01");
        signParams.put("TXCODE", "530550");
        signParams.put("REMARK1", unifiedOrderRequest.getPid());
        signParams.put("REMARK2", unifiedOrderRequest.getParkCode());
        signParams.put("RETURNTYPE", "3");
        signParams.put("TIMEOUT", "");
        // PUB is the last 30 characters of the park's public key; it is hashed into MAC but not
        // sent. A key shorter than 30 characters makes substring throw, which doUnifiedOrder
        // answers with 1100.
        signParams.put("PUB", parkCcb.getPubKey().substring(parkCcb.getPubKey().length() - 30));
        String linkStr = signParams.entrySet().stream()
                .map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.joining("&"));
        // MAC is the lowercase MD5 of the joined pairs, where the empty TIMEOUT contributes
        // "TIMEOUT=".
        String signStr = MD5encryptTool.getMD5(linkStr).toLowerCase();

        // The sent fields repeat the signed ones in the same order, except PUB, with
        // CCB_IBSVersion first and MAC last.
        Map<String, Object> requestParams = Maps.newLinkedHashMap();
        requestParams.put("CCB_IBSVersion", "V6");
        requestParams.put("MERCHANTID", parkCcb.getMerchantId());
        requestParams.put("POSID", parkCcb.getPosId());
        requestParams.put("BRANCHID", parkCcb.getBranchId());
        requestParams.put("ORDERID", unifiedOrderRequest.getParkCode() + unifiedOrderRequest.getTradeNo());
        requestParams.put("PAYMENT", (Double.valueOf(unifiedOrderRequest.getPrice()) / 100) + "");
        requestParams.put("CURCODE", "01");
        requestParams.put("TXCODE", "530550");
        requestParams.put("REMARK1", unifiedOrderRequest.getPid());
        requestParams.put("REMARK2", unifiedOrderRequest.getParkCode());
        requestParams.put("RETURNTYPE", "3");
        requestParams.put("TIMEOUT", "");
        requestParams.put("MAC", signStr);

        // Two calls are needed. The order reply gives a PAYURL, and posting to that address
        // returns a JSON body whose URL-encoded QRURL is decoded as UTF-8 and returned as the pay
        // link. A body without QRURL makes the decode throw.
        String post = HttpUtil.post(MAINURL, requestParams);
        log.info("<建行正扫响应参数> {}", post);
        Map<String, String> response = JSONUtil.toBean(post, Map.class);
        String payurl = response.get("PAYURL");
        String body = HttpRequest.post(payurl).execute().body();
        log.info("<建行正扫解析QRURL> {}", body);
        Map<String, String> qrUrl = JSONUtil.toBean(body, Map.class);
        return ResultTools.success(URLDecoder.decode(qrUrl.get("QRURL"), "utf-8"));
    }

    /**
     * 处理建行被扫结果,待确认(U/Q)时查询订单并递归处理,超过6次按失败处理
     */
    private ObjectResponse returnHandler(String result, String outTradeNo, String qrCodeType, ParkCcb parkCcb, int count) throws InterruptedException, UnsupportedEncodingException {
        // The account record is looked up by out-trade number on every call, including each
        // recursive one. When none exists, the outcome is still returned but nothing is updated.
        AccountRecord accountRecord = accountRecordDao.selectByOutTradeNo(outTradeNo);
        // The limit is checked before the result. The count grows by one per query, so at most
        // seven queries are made, and the call that arrives with count 7 marks the record ERROR
        // whatever the seventh query returned.
        if (count > 6) {
            if (Objects.nonNull(accountRecord)) {
                accountRecord.setStatus(PayCenterTradeStatus.ERROR.getCode());
                accountRecordDao.update(accountRecord);
            }
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100);
        }
        // Y marks the record SUCCESS with the current time as pay time; N marks it ERROR.
        if (result.equals("Y")) {
            if (Objects.nonNull(accountRecord)) {
                accountRecord.setStatus(PayCenterTradeStatus.SUCCESS.getCode());
                accountRecord.setPayTime(new Date());
                accountRecordDao.update(accountRecord);
            }
            return ResultTools.success();
        } else if (result.equals("N")) {
            if (Objects.nonNull(accountRecord)) {
                accountRecord.setStatus(PayCenterTradeStatus.ERROR.getCode());
                accountRecordDao.update(accountRecord);
            }
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100);
        } else if (result.equals("U")) {
            // U queries again at once with the next count and handles that query's result.
            count++;
            CcbQueryOrderResponse ccbQueryOrderResponse = queryOrder(outTradeNo, qrCodeType, parkCcb, count);
            return returnHandler(ccbQueryOrderResponse.getRESULT(), outTradeNo, qrCodeType, parkCcb, count);
        } else if (result.equals("Q")) {
            // Q queries first and then sleeps for the WAITTIME seconds that query returned before
            // handling its result. A blank WAITTIME means no pause.
            count++;
            CcbQueryOrderResponse ccbQueryOrderResponse = queryOrder(outTradeNo, qrCodeType, parkCcb, count);
            if (StringUtils.isNotBlank(ccbQueryOrderResponse.getWAITTIME())) {
                Thread.sleep(Long.valueOf(ccbQueryOrderResponse.getWAITTIME()) * 1000);
            }
            return returnHandler(ccbQueryOrderResponse.getRESULT(), outTradeNo, qrCodeType, parkCcb, count);
        } else {
            // Any other result fails without touching the account record.
            return ResultTools.fail(CodeConstantsEnum.ERROR_1100);

        }
    }

    /**
     * 建行反扫查询
     */
    private CcbQueryOrderResponse queryOrder(String outTradeNo, String qrCodeType, ParkCcb parkCcb, int count) throws UnsupportedEncodingException {
        // Signs the query fields the same way scanOrder does and posts them to the same address.
        // QRYTIME carries the 1-based attempt number that returnHandler passes in, and QRCODETYPE
        // echoes the value from the charge reply.
        Map<String, String> signParams = Maps.newHashMap();
        signParams.put("MERCHANTID", parkCcb.getMerchantId());
        signParams.put("POSID", parkCcb.getPosId());
        signParams.put("BRANCHID", parkCcb.getBranchId());
        signParams.put("TXCODE", "PAY101");
        signParams.put("MERFLAG", parkCcb.getMerchantType());
        signParams.put("ORDERID", outTradeNo);
        signParams.put("QRYTIME", count + "");
        signParams.put("QRCODETYPE", qrCodeType);
        String linkStr = signParams.entrySet().stream()
                .map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.joining("&"));
        CCBPayUtil ccbPayUtil = new CCBPayUtil();
        String signStr = ccbPayUtil.makeCCBParam(linkStr, parkCcb.getPubKey());
        Map<String, Object> requestParams = Maps.newHashMap();
        requestParams.put("MERCHANTID", parkCcb.getMerchantId());
        requestParams.put("POSID", parkCcb.getPosId());
        requestParams.put("BRANCHID", parkCcb.getBranchId());
        requestParams.put("ccbParam", signStr);
        String post = HttpUtil.post(BEPAYURL, requestParams);
        return JSONUtil.toBean(post, CcbQueryOrderResponse.class);
    }

    //拼接请求参数xml
    private String buildBillRequest(String sn, String custid, int page, String date, String poscode) {
        // The date is sent without hyphens as both START and END, so the query covers 00:00 to
        // 23:59 of that one day. All values are inserted without XML escaping, so a value that
        // contains markup changes the request document.
        return "<TX>  \n" +
                "  <REQUEST_SN>" + sn + "</REQUEST_SN>  \n" +
                "  <CUST_ID>" + custid + "</CUST_ID>  \n" +
                "  <USER_ID>" + USER + "</USER_ID>  \n" +
                "  <PASSWORD>" + PASSWD + "</PASSWORD>  \n" +
                "  <TX_CODE>" + TXCODE + "</TX_CODE>  \n" +
                "  <LANGUAGE>CN</LANGUAGE>  \n" +
                "  <TX_INFO>  \n" +
                "    <START>" + date.replace("-", "") + "</START>  \n" +
                "    <STARTHOUR>00</STARTHOUR>  \n" +
                "    <STARTMIN>00</STARTMIN>  \n" +
                "    <END>" + date.replace("-", "") + "</END>  \n" +
                "    <ENDHOUR>23</ENDHOUR>  \n" +
                "    <ENDMIN>59</ENDMIN>  \n" +
                "    <KIND>1</KIND>  \n" +
                "    <ORDER></ORDER>  \n" +
                "    <ACCOUNT></ACCOUNT>  \n" +
                "    <DEXCEL>1</DEXCEL>  \n" +
                "    <MONEY></MONEY>  \n" +
                "    <NORDERBY>1</NORDERBY>  \n" +
                "    <PAGE>" + page + "</PAGE>  \n" +
                "    <POS_CODE>" + poscode + "</POS_CODE>  \n" +
                "    <STATUS>1</STATUS>  \n" +
                "    <Mrch_No></Mrch_No>  \n" +
                "  </TX_INFO>  \n" +
                "</TX> ";
    }

}
