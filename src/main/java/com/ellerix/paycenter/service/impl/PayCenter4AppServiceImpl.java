/*
 * Reconciles one park's daily app payments, as reported by a remote bill service, against the
 * platform's own account records, and stores a summary row plus per-trade rows.
 * downloadTransactionDetails resolves the park and bill date, then analysisDownBill has
 * downloadBill fetch a zip through a signed, encrypted request, extracts and parses its CSV rows
 * into an AppHzPayBillResult, and deletes the files. Existing Bill and BillInfo rows for that
 * park, date and APP platform are then deleted and rebuilt by saveBill and saveBillInfo from the
 * parsed rows and the matching account records. The other interface operations return null.
 */
package com.ellerix.paycenter.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.JsonTools;
import com.ellerix.commonbase.MD5encryptTool;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.constants.BillPlatform;
import com.ellerix.paycenter.dao.AccountRecordDao;
import com.ellerix.paycenter.dao.BillDao;
import com.ellerix.paycenter.dao.BillInfoDao;
import com.ellerix.paycenter.domain.AccountRecord;
import com.ellerix.paycenter.domain.Bill;
import com.ellerix.paycenter.domain.BillInfo;
import com.ellerix.paycenter.domain.ParkWeixin;
import com.ellerix.paycenter.domain.normalpay.request.TransactionDetailsDownloadRequest;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.request.ApiHzRequest;
import com.ellerix.paycenter.domain.request.AppHzPayBillBaseResult;
import com.ellerix.paycenter.domain.request.AppHzPayBillResult;
import com.ellerix.paycenter.domain.request.BillHzRequest;
import com.ellerix.paycenter.domain.request.CloseOrderRequest;
import com.ellerix.paycenter.domain.request.PayResultRequest;
import com.ellerix.paycenter.domain.request.RefundRequest;
import com.ellerix.paycenter.enumeration.PayCenterTradeStatus;
import com.ellerix.paycenter.service.IWxPayCenterService;
import com.ellerix.paycenter.tool.AESUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * One Spring bean serves all calls; per-call data lives in locals, but working files under
 * BASEPATH are named only by bill date and entry name.
 */
@Service
public class PayCenter4AppServiceImpl implements IWxPayCenterService {
    private static final Logger logger = LoggerFactory.getLogger(PayCenter4AppServiceImpl.class);

    /**
     * Supplies the platform-side records that the downloaded bill is compared with.
     */
    @Autowired
    private AccountRecordDao accountRecordDao;

    /**
     * Holds one summary row per park, date and platform, deleted and re-inserted on every run.
     */
    @Autowired
    private BillDao billDao;

    /**
     * Holds one row per compared trade, rebuilt together with the summary row.
     */
    @Autowired
    private BillInfoDao billInfoDao;

    /**
     * Turns the request's park code into the park whose id keys the stored rows.
     */
    @Autowired
    private ParkService parkService;

    /**
     * Sent unencrypted as the accessKeyId query parameter.
     */
    @Value("${app.hz.accesskey}")
    private String ACCESSKEY;

    /**
     * Key passed to AESUtil.encryptEcbMode for the request payload.
     */
    @Value("${app.hz.key}")
    private String KEY;

    /**
     * Bill endpoint; the signed query string is appended after a question mark.
     */
    @Value("${app.hz.url}")
    private String URL;

    /**
     * Sent in the bill request and stored as appid on the Bill row and on the BillInfo rows built
     * from the third-party side.
     */
    @Value("${app.hz.merchantno}")
    private String MERCHANTNO;

    private String PLATFORM = "4";

    /**
     * Joined to file names by plain concatenation, so it needs a trailing separator unless it is
     * empty.
     */
    @Value("${app.hz.basepath}")
    private String BASEPATH;

    /**
     * 下载对账单
     *
     * @param request
     * @return
     */
    @Override
    public String downloadTransactionDetails(TransactionDetailsDownloadRequest request) {
        Park park = new Park();
        // A null park code fails at once; an empty string still goes to the park lookup.
        if (request.getParkCode() != null) {
            ObjectResponse<Park> byParkCode = parkService.findByParkCode(request.getParkCode());
            // Both a success status and non-null data are required, so park is non-null for the
            // rest of this branch.
            if (ResultTools.isSuccess(byParkCode) && byParkCode.getData() != null) {
                park = byParkCode.getData();
                String beforeDate = "";
                // The start time is used unchanged as both download date and report date, so it
                // must be yyyy-MM-dd: analysisDownBill strips the dashes for the file name.
                if (StringUtils.isNotEmpty(request.getStartTime())) {
                    beforeDate = request.getStartTime();
                } else {
                    // Defaults to the previous calendar day in dashed form.
                    beforeDate = getBeforeDate(1);
                }
                if (park != null) {
                    // Parsing runs before the deletes, so a failed download or parse throws here
                    // and leaves the earlier rows for this date in place.
                    AppHzPayBillResult appHzPayBillResult = analysisDownBill(beforeDate);
                    // Clearing both tables first lets a rerun for the same park and date replace
                    // rows instead of duplicating them.
                    billDao.deleteByParkidDate(park.getId(), beforeDate,BillPlatform.APP.getCode());
                    billInfoDao.deleteByParkidDate(park.getId(), beforeDate,BillPlatform.APP.getCode());
                    //2.查询云数据库;
                    List<AccountRecord> alist = accountRecordDao.selectByParkCodeAndDate(park.getParkCode(), beforeDate,
                            "APP-ZYZH");
                    //3.生成Bill 表数据；
                    saveBill(appHzPayBillResult, alist, park.getId(), MERCHANTNO, beforeDate);
                    //生成 billinfo表数据
                    saveBillInfo(appHzPayBillResult.getAppHzBillBaseResultLst(), alist, park.getId(), MERCHANTNO);
                    logger.info("账单生成成功,车场号：{},账单日期：{}", park.getParkCode(), beforeDate);
                }
                // Success is reported once rows are written; mismatches show up only in the stored
                // result flags.
                return ResultTools.setResponse("200", "星河停车APP对账单生成成功");
            } else {
                logger.info("账单生成失败,车场号有误，车场号{}",request.getParkCode());
                return ResultTools.setResponse("500","账单生成失败");
            }
        } else {
            logger.info("账单生成失败,参数有误,必须指定车场号");
            return ResultTools.setResponse("500","账单生成失败");
        }
    }

    /**
     * 解析账单; 下载或解析失败时抛出异常
     *
     * @param date 账单日期，格式 yyyy-MM-dd
     * @return
     */
    private AppHzPayBillResult analysisDownBill(String date) {
        AppHzPayBillResult result = new AppHzPayBillResult();
        try {
            String filename = downloadBill(date.replace("-", ""));
            // Opens the zip that downloadBill wrote, using the same BASEPATH plus yyyyMMdd.zip
            // name.
            ZipFile zipFile = new ZipFile(BASEPATH + filename);
            Enumeration<?> entries = zipFile.entries();
            String fn ="";
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // Each entry is extracted next to the zip under its own entry name.
                fn = BASEPATH + entry.getName();
                File file = new File(fn);
                // Entries whose names resolve outside BASEPATH, for example through ".." segments,
                // are skipped and never written.
                if (!isInsideBasePath(file)) {
                    logger.warn("账单压缩包条目路径不在目录内，已跳过：{}", entry.getName());
                    continue;
                }
                // Returns false for an existing file; the stream below then truncates it.
                file.createNewFile();
                InputStream is = zipFile.getInputStream(entry);
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.close();
                is.close();

                // Reads the extracted file back with the platform default charset.
                FileReader fr = new FileReader(fn);
                BufferedReader bf = new BufferedReader(fr);
                String str;
                int lineNo = 0;
                List<AppHzPayBillBaseResult> baseResultList = new ArrayList<>();
                // 前两行为表头，从第三行开始解析
                while ((str = bf.readLine()) != null) {
                    if (lineNo > 1) {
                        // Column 0 is the transaction id, column 1 the order number used as both
                        // out trade no and trade no, column 2 the row type, column 3 the amount. A
                        // row with fewer than three fields throws and aborts the whole parse.
                        String[] split = str.split(",");
                        if ("PAY".equals(split[2])) {
                            AppHzPayBillBaseResult bill = new AppHzPayBillBaseResult();
                            bill.setTransactionId(split[0]);
                            bill.setTradeState("SUCCESS");
                            bill.setOutTradeNo(split[1]);
                            bill.setTradeNo(split[1]);
                            bill.setTotalFee(split[3]);
                            // Overwrites the previous state; "1" is the value saveBillInfo maps to
                            // SUCCESS.
                            bill.setTradeState("1");
                            // Trade time is the bill date itself, with no time of day.
                            bill.setTradeTime(date);
                            baseResultList.add(bill);
                        }
                    }
                    lineNo++;
                }
                // Each entry replaces the list and totals, so with several entries the last one
                // parsed wins; with no entries they stay unset.
                result.setAppHzBillBaseResultLst(baseResultList);
                result.setTotalRecord(baseResultList.size());
                //获取浮点数总和
                double sum = baseResultList.stream().mapToDouble(n -> isNumeric(n.getTotalFee()) ? Double.parseDouble(n.getTotalFee()) : 0).summaryStatistics().getSum();
                result.setTotalFee(String.valueOf(sum));
                bf.close();
                fr.close();
                // The extracted file is removed once parsed, and the zip after the loop.
                file.delete();
            }
            zipFile.close();
            File file = new File(BASEPATH + filename);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including download problems that only surface when the zip is opened,
            // becomes an IllegalStateException carrying the bill date.
            throw new IllegalStateException("星河停车APP账单解析失败,账单日期：" + date, e);
        }
        return result;
    }


    /**
     * 判断文件是否位于 BASEPATH 目录内
     * @param file
     * @return
     */
    private boolean isInsideBasePath(File file) throws IOException {
        // An empty BASEPATH means the current working directory.
        String base = new File(BASEPATH.isEmpty() ? "." : BASEPATH).getCanonicalPath();
        // The trailing separator stops sibling directories from matching, e.g. base /data/bill
        // would otherwise accept /data/bill2/x.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        // Canonical paths resolve ".." and symbolic links before the prefix comparison.
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * 判断string 是否是数字
     * @param str
     * @return
     */
    private boolean isNumeric(String str) {
        try {
            // Accepts anything Double.valueOf parses, such as "1e3", "NaN" or values padded with
            // whitespace; null throws and yields false.
            Double.valueOf(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 下载加密压缩包到本地
     *
     * @param date 账单日期，格式 yyyyMMdd
     * @return
     */
    private String downloadBill(String date) {
        // The zip name is the compact date plus ".zip", the name analysisDownBill opens.
        String filename = date + ".zip";
        BillHzRequest requestData = new BillHzRequest();
        requestData.setBillDate(date);
        requestData.setMerchantNo(MERCHANTNO);
        ApiHzRequest apiBaseRequest = new ApiHzRequest();
        try {
            String data = JsonTools.toString(requestData);
            // The sorted JSON string is both hashed for the signature and encrypted, so the two
            // always derive from the same text.
            data = AESUtil.dictionariesSorting(JSONObject.parseObject(data));
            apiBaseRequest.setSignatureString(MD5encryptTool.getMD5(data));
            apiBaseRequest.setAccessKeyId(ACCESSKEY);
            // Millisecond epoch time.
            apiBaseRequest.setTimestamp(String.valueOf(System.currentTimeMillis()));
            apiBaseRequest.setEncryptDataString(AESUtil.encryptEcbMode(data, KEY));
            DataChangeTools.bean2gson(apiBaseRequest);
            String query = "signatureString=" + apiBaseRequest.getSignatureString() + "&accessKeyId=" + apiBaseRequest.getAccessKeyId() + "&encryptDataString=" + apiBaseRequest.getEncryptDataString() + "&timestamp=" + apiBaseRequest.getTimestamp();
            URL url = new URL(URL + "?" + query);
            URLConnection conn = url.openConnection();
            // With doOutput set, getOutputStream makes an HTTP connection send a POST with an
            // empty body; the parameters travel only in the query string.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.flush();
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            InputStream inputStream = conn.getInputStream();
            // The response body is written as the zip, overwriting any earlier file for the same
            // date.
            File targetFile = new File(BASEPATH + filename);
            OutputStream outputStream = new FileOutputStream(targetFile);
            int bytesWritten = 0;
            int byteCount = 0;
            byte[] bytes = new byte[1024];
            while ((byteCount = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, byteCount);
                bytesWritten += byteCount;
            }
            outputStream.close();
            outputStream.close();
            wr.close();
            rd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filename;
    }

    /**
     * 获取前一的时间
     *
     * @param type 1 2020-04-01 2 20200401;
     * @return
     */
    private String getBeforeDate(int type) {
        SimpleDateFormat sp;
        if (type == 1) {
            sp = new SimpleDateFormat("yyyy-MM-dd");
        } else {
            sp = new SimpleDateFormat("yyyyMMdd");
        }
        Calendar cal = Calendar.getInstance();
        // Subtracting one day lets Calendar roll back the month and year as needed.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return sp.format(cal.getTime());
    }


    /**
     * 存入Bill 对象
     *
     * @param billResult
     * @param alist
     * @param parkid
     * @param appid
     * @param time
     */
    private void saveBill(AppHzPayBillResult billResult, List<AccountRecord> alist, long parkid, String appid,
                          String time) {

        double sum = 0;
        // Incomes are summed as whole minor units: intValue drops any fraction, and the total is
        // divided by 100 for storage, e.g. 1000 and 250 give "12.5".
        for (int i = 0; i < alist.size(); i++) {
            AccountRecord accountRecord = alist.get(i);
            sum = sum + accountRecord.getIncome().intValue();
        }
        Bill b = new Bill();
        b.setAppid(appid);
        b.setParkId(parkid);
        b.setReportDate(time);
        b.setThirdCount(billResult.getTotalRecord());
        b.setThirdTotal(billResult.getTotalFee());
        b.setBillPlatfrom(BillPlatform.APP.getCode());
        b.setPlatformCount(alist.size());
        b.setPlatformTotal(String.valueOf(sum / 100));
        // 1 means counts and amounts both agree; either mismatch below sets 2.
        b.setResult(1);
        //条数不尽相等
        if (alist.size() != (billResult.getTotalRecord())) {
            b.setResult(2);
        }
        //金额不相等
        long total = Math.round(Double.valueOf(billResult.getTotalFee()) * 100);
        if (sum != total) {
            b.setResult(2);
        }
        billDao.insert(b);
    }


    /**
     * 生成BillInfo 对象数据
     *
     * @param list   第三方平台数据
     * @param alist  云平台数据
     * @param parkid
     * @param appid
     */
    private void saveBillInfo(List<AppHzPayBillBaseResult> list, List<AccountRecord> alist, long parkid, String appid) {
        //第三方数据大于 云平台数据
        if (list.size() >= alist.size()) {
            // The longer list drives the rows, with ties going to the third-party side; records on
            // the shorter side that match nothing on the longer side get no row.
            for (int i = 0; i < list.size(); i++) {
                AppHzPayBillBaseResult baseResult = list.get(i);
                double altotalFee = Double.valueOf(baseResult.getTotalFee());
                BillInfo bf = new BillInfo();
                String outTradeNo = baseResult.getOutTradeNo();
                bf.setAppid(appid);
                bf.setThirdTotal(Double.valueOf(baseResult.getTotalFee()));
                bf.setBillPlatfrom(BillPlatform.APP.getCode());
                bf.setTradeTime(baseResult.getTradeTime());
                bf.setParkId(parkid);
                bf.setOutTradeNo(baseResult.getOutTradeNo());
                // "1" is the state analysisDownBill assigns to every parsed PAY row.
                if ("1".equals(baseResult.getTradeState())) {
                    bf.setThirdStatus("SUCCESS");
                } else {
                    bf.setThirdStatus("FAIL");
                }
                // Stays FAIL unless a platform record with the same trade number is found.
                bf.setPlatformStatus("FAIL");
                boolean matched = false;
                for (int j = 0; j < alist.size(); j++) {
                    AccountRecord accountRecord = alist.get(j);
                    // Third-party order number is matched to the platform trade number; only the
                    // first match is used.
                    if (outTradeNo.equals(accountRecord.getTradeNo())) {
                        bf.setPlatformTotal((double) accountRecord.getIncome().intValue() / 100);
                        bf.setTradeNo(accountRecord.getTradeNo());
                        if (PayCenterTradeStatus.SUCCESS.getCode().equals(accountRecord.getStatus())) {
                            bf.setPlatformStatus("SUCCESS");
                        } else {
                            bf.setPlatformStatus("FAIL");
                        }
                        double aDouble = (double) accountRecord.getIncome().intValue() / 100;
                        // Both sides become the nearest double of a two-decimal amount, e.g.
                        // income 1250 / 100 and "12.5" are both 12.5, so amounts agreeing to the
                        // cent compare equal.
                        if (aDouble == altotalFee) {
                            matched = true;
                            bf.setResult(1);
                        }
                        break;
                    }
                }
                // Covers both no matching record and a matching record with a different amount.
                if (!matched) {
                    bf.setDescribe("云平台没有此交易记录/或交易金额不对等,流水号 {}" + outTradeNo);
                    bf.setResult(2);
                }
                billInfoDao.insert(bf);
            }
        } else if (list.size() < alist.size()) {
            //云平台数据大于 第三方平台数据
            for (int i = 0; i < alist.size(); i++) {
                // Same comparison as above, but driven by platform records when they outnumber the
                // bill rows.
                AccountRecord accountRecord = alist.get(i);
                double aDouble = (double) accountRecord.getIncome().intValue() / 100;
                BillInfo bf = new BillInfo();
                String outTradeNo = accountRecord.getOutTradeNo();
                bf.setParkId(parkid);
                // Trade time here carries the record's time of day, unlike the other branch, which
                // stores only the bill date.
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                bf.setTradeTime(sf.format(accountRecord.getTradeDate()));
                bf.setTradeNo(accountRecord.getTradeNo());
                bf.setOutTradeNo(accountRecord.getOutTradeNo());
                bf.setPlatformTotal((double) accountRecord.getIncome().intValue() / 100);
                bf.setCreateTime(accountRecord.getCreateTime());
                bf.setBillPlatfrom(BillPlatform.APP.getCode());
                if (PayCenterTradeStatus.SUCCESS.getCode().equals(accountRecord.getStatus())) {
                    bf.setPlatformStatus("SUCCESS");
                } else {
                    bf.setPlatformStatus("FAIL");
                }
                // Stays FAIL unless a bill row with the same number is found.
                bf.setThirdStatus("FAIL");
                boolean matched = false;
                for (int j = 0; j < list.size(); j++) {
                    AppHzPayBillBaseResult appHzPayBillBaseResult = list.get(j);
                    if (accountRecord.getTradeNo().equals(appHzPayBillBaseResult.getOutTradeNo())) {
                        // App id comes from the parsed row, which analysisDownBill never sets, not
                        // from the appid argument used in the other branch.
                        bf.setAppid(appHzPayBillBaseResult.getAppId());
                        // The raw state is kept unless it is "1", which becomes SUCCESS.
                        bf.setThirdStatus(appHzPayBillBaseResult.getTradeState());
                        bf.setThirdTotal(Double.valueOf(appHzPayBillBaseResult.getTotalFee()));
                        if ("1".equals(appHzPayBillBaseResult.getTradeState())) {
                            bf.setThirdStatus("SUCCESS");
                        }
                        double altotalFee = Double.valueOf(appHzPayBillBaseResult.getTotalFee());
                        if (aDouble == altotalFee) {
                            matched = true;
                            bf.setResult(1);
                        }
                        break;
                    }
                }
                // Unmatched or different-amount records are flagged 2 with a description naming
                // the order number.
                if (!matched) {
                    bf.setDescribe("第三方平台没有此交易记录/或交易金额不对等,流水号 {}" + outTradeNo);
                    bf.setResult(2);
                }
                billInfoDao.insert(bf);
            }
        }
    }


    /**
     * Each remaining interface operation returns null without using its arguments.
     */
    @Override
    public String doUnifiedOrder(UnifiedOrderRequest orderRequest) {
        return null;
    }

    @Override
    public String doPayResult(PayResultRequest payResultRequest) {
        return null;
    }

    @Override
    public String doRefund(RefundRequest refundRequest) {
        return null;
    }

    @Override
    public String doCloseOrder(CloseOrderRequest closeOrderRequest) {
        return null;
    }

    @Override
    public String microPay(UnifiedOrderRequest unifiedOrderRequest, ParkWeixin parkWeixin) {
        return null;
    }
}
