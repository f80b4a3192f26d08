/*
 * Exercises the WeChat Pay paths of the pay center against the WeChat host at standin.url. That
 * host's /wx/_control endpoints register the merchant, mark orders paid and set red packet states.
 * setUp registers merchant MCH with KEY on the host and, once per run, writes three parks sharing
 * the RUN suffix: PARK and BILL_PARK with merchant rows of their own, and SUB_PARK as a child of
 * PARK's row. Orders and pay-result queries go through the payCenterService RPC proxy, and refunds
 * go through the /parkpay HTTP endpoint. The jobs run through the XXL-JOB executor, called
 * in-process or over its HTTP port. Tests name an order at the host by park code followed by trade
 * number.
 */
package com.ellerix.paycenter.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.ellerix.commonbase.SignTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.RpcClient;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.paycenter.dao.AccountRecordDao;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.response.PayResultResponse;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;
import com.ellerix.paycenter.domain.request.PayResultRequest;
import com.ellerix.paycenter.enumeration.SelectTradeType;
import com.xxl.job.core.executor.XxlJobExecutor;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.jdbc.core.JdbcTemplate;

/** The WeChat Pay channel against the stand-in WeChat host: orders, pay result, refund, bill, red packets. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PayCenter4WxServiceTest {

    /**
     * One suffix shared by all three park codes, the app id and the sub-merchant id, so this run's
     * rows are told apart from earlier runs' rows.
     */
    private static final String RUN = String.valueOf(System.nanoTime() % 1000000);
    private static final String PARK = "WXT" + RUN;
    private static final String SUB_PARK = "WXS" + RUN;
    private static final String BILL_PARK = "WXB" + RUN;
    /** the merchant whose p12 (password = mch_id) is stubs/oss/wx/apiclient_cert.p12 */
    private static final String MCH = "1230000109";
    /**
     * Registered with the host in setUp and stored as api_key of both merchant rows, so the pay
     * center and the host sign with the same key.
     */
    private static final String KEY = "wxstandinkey0123456789abcdefABCD";

    @Autowired
    private AccountRecordDao accountRecordDao;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private TestRestTemplate rest;
    @Value("${standin.url}")
    private String standin;
    @Value("${xxl.job.executor.port}")
    private int jobPort;
    @LocalServerPort
    private int port;

    private IPayCenterService payCenterService;

    @BeforeEach
    void setUp() {
        // A fresh RPC proxy for each test, bound to this run's random server port.
        payCenterService = RpcClient.of(port, "payCenterService", IPayCenterService.class);
        control("merchant?mch_id=" + MCH + "&key=" + KEY);
        // The merchant call above is sent before every test, but RUN is static, so this count
        // finds the rows after the first test and skips the inserts.
        if (jdbc.queryForObject("SELECT COUNT(*) FROM park_weixin WHERE park_code = ?", Integer.class, PARK) == 0) {
            for (String park : new String[]{PARK, BILL_PARK}) {
                jdbc.update("INSERT INTO park_weixin(park_code, sign_type, app_id, app_secret, mch_id, api_key, cert_path) "
                        + "VALUES (?, 1, 'wxapp" + RUN + "', 'secret', ?, ?, 'wx/apiclient_cert.p12')", park, MCH, KEY);
            }
            // SUB_PARK's row has no key or app id of its own. It points at PARK's row through
            // parent_id and carries only a sub-merchant id.
            Integer parent = jdbc.queryForObject("SELECT id FROM park_weixin WHERE park_code = ?", Integer.class, PARK);
            jdbc.update("INSERT INTO park_weixin(park_code, sign_type, parent_id, sub_mch_id) VALUES (?, 2, ?, '1900" + RUN + "')", SUB_PARK, parent);
            // BILL_PARK also needs a cloud_park row, whose id the bill test uses to find the job's
            // bill rows.
            jdbc.update("INSERT INTO cloud_park(park_code, park_name) VALUES (?, 'wx test park')", BILL_PARK);
        }
    }

    private String control(String what) {
        return rest.postForObject(standin + "/wx/_control/" + what, null, String.class);
    }

    /** RPC payCenterService.doUnifiedOrder: it writes the WAIT record and asks the channel of the trade type. */
    private ObjectResponse<UnifiedOrderResponse> order(String park, String tradeNo, SelectTradeType type, String price) {
        UnifiedOrderRequest request = new UnifiedOrderRequest();
        request.setParkCode(park);
        request.setTradeNo(tradeNo);
        request.setPrice(price);
        request.setSelectTradeType(type.getCode());
        request.setProductInfo("停车费");
        request.setOpenId("openid-" + tradeNo);
        return payCenterService.doUnifiedOrder(request);
    }

    private ObjectResponse<PayResultResponse> payResult(String park, String tradeNo) {
        PayResultRequest request = new PayResultRequest();
        request.setParkCode(park);
        request.setTradeNo(tradeNo);
        // The trade type argument is always the WX_NATIVE code, whatever type the order was placed
        // with.
        return payCenterService.getPayResult(request, SelectTradeType.WX_NATIVE.getCode());
    }

    private String status(String tradeNo) {
        // Looks up PARK only, so it serves the native-order test and not the other parks.
        return accountRecordDao.selectByParkCodeAndTradeNo(PARK, tradeNo).getStatus();
    }

    @Test
    void nativeOrderAnswersCodeUrlAndIsPaidOnlyOnceWeChatSaysSo() {
        ObjectResponse<UnifiedOrderResponse> answer = order(PARK, "N1", SelectTradeType.WX_NATIVE, "150");
        assertEquals("200", answer.getCode());
        assertTrue(answer.getData().getPayInfo().startsWith("weixin://wxpay/bizpayurl?pr="));
        assertEquals("W", status("N1"));

        ObjectResponse<PayResultResponse> unpaid = payResult(PARK, "N1");
        // While the host still reports NOTPAY, the query answers 1100 and must leave the record
        // unchanged.
        assertEquals("1100", unpaid.getCode());
        assertTrue(unpaid.getMsg().contains("NOTPAY"));
        assertEquals("W", status("N1"));

        control("paid?out_trade_no=" + PARK + "N1");
        // The pay-result query itself is expected to bring the record to S once the host reports
        // the order paid.
        ObjectResponse<PayResultResponse> paid = payResult(PARK, "N1");
        assertEquals("200", paid.getCode());
        assertEquals("S", paid.getData().getTradeStatus());
        assertEquals("S", status("N1"));
    }

    @Test
    void jsapiOrderOfSubMerchantAnswersPayParamsSignedWithTheParentKey() {
        ObjectResponse<UnifiedOrderResponse> answer = order(SUB_PARK, "J1", SelectTradeType.WX_JSAPI, "200");
        assertEquals("200", answer.getCode());
        // The JSAPI answer nests its payment parameters under payParams in the map form of the pay
        // info. appId must be the app id of the parent row, since SUB_PARK has none.
        Map<String, String> payParams = (Map<String, String>) answer.getData().getMapPayInfo().get("payParams");
        assertEquals("wxapp" + RUN, payParams.get("appId"));
        assertTrue(payParams.get("package").startsWith("prepay_id=wx"));
        // Only the signature's length is checked, not its value.
        assertEquals(32, payParams.get("paySign").length());
    }

    @Test
    void parkWithoutWeixinRowIsRefused() {
        // WXNONE plus RUN has no park_weixin row, and the order is expected to be refused with
        // code 2006.
        assertEquals("2006", order("WXNONE" + RUN, "X1", SelectTradeType.WX_NATIVE, "100").getCode());
    }

    @Test
    void parkpayRefundOfPaidOrderReachesWeChat() {
        order(PARK, "R1", SelectTradeType.WX_NATIVE, "300");
        control("paid?out_trade_no=" + PARK + "R1");
        // INSERT IGNORE keeps the caller credentials the same across tests and runs, and the
        // request below is signed with their secret.
        jdbc.update("INSERT IGNORE INTO third_info(pid, secret_key) VALUES ('wx-test', 'wx-secret')");
        PayCenterBaseRequest<Map<String, Object>> request = new PayCenterBaseRequest<>();
        request.setPid("wx-test");
        request.setServiceName("refund");
        request.setBizContent(Map.of("parkCode", PARK, "tradeNo", "R1", "refundTradeNo", "RF" + RUN, "price", "300", "orderNote", "退款"));
        // The sign is computed last, over the request once it is filled, with the pid's secret.
        request.setSign(SignTools.getMD5Sign(request, "wx-secret"));

        JSONObject answer = JSONObject.parseObject(rest.postForObject("/parkpay", request, String.class));
        assertEquals("200", answer.getString("code"));
        assertEquals("RF" + RUN, answer.getJSONObject("data").getString("refundTradeNo"));
        // refundFee comes back as the integer 300, the same figure as the order price.
        assertEquals(300, answer.getJSONObject("data").getIntValue("refundFee"));
        // WeChat refuses a second full refund
        assertEquals("1200", JSONObject.parseObject(rest.postForObject("/parkpay", request, String.class)).getString("code"));
    }

    @Test
    void reconciliationJobComparesEachDaysBillWithAccountRecords() throws Exception {
        order(BILL_PARK, "B1", SelectTradeType.WX_NATIVE, "120");
        control("paid?out_trade_no=" + BILL_PARK + "B1");
        // Querying the pay result brings B1's local record to S now that the host reports it paid.
        payResult(BILL_PARK, "B1");
        // paid on the platform's side only
        order(BILL_PARK, "B2", SelectTradeType.WX_NATIVE, "80");
        // B2 is made S directly in the database and is never reported paid to the host, so the
        // host's bill holds only B1.
        jdbc.update("UPDATE account_record SET status = 'S' WHERE out_trade_no = ?", BILL_PARK + "B2");

        // The day is taken in Asia/Shanghai, and the job covers yesterday through today of that
        // calendar.
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Shanghai"));
        XxlJobExecutor.loadJobHandler("wxReconciliationHandler").execute(
                "{\"startTime\":\"" + today.minusDays(1) + "\",\"endTime\":\"" + today + "\",\"parkId\":\"" + BILL_PARK + "\"}");

        Long parkId = jdbc.queryForObject("SELECT id FROM cloud_park WHERE park_code = ?", Long.class, BILL_PARK);
        // One bill row with bill_platfrom 1 is expected for each day of the range, including
        // yesterday, which has no orders.
        assertEquals(List.of(today.minusDays(1).toString(), today.toString()), jdbc.queryForList(
                "SELECT report_date FROM bill WHERE park_id = ? AND bill_platfrom = 1 ORDER BY report_date", String.class, parkId));
        Map<String, Object> bill = jdbc.queryForMap("SELECT * FROM bill WHERE park_id = ? AND bill_platfrom = 1 AND report_date = ?", parkId, today.toString());
        // Worked figures for today: the host billed only B1, 120 cents shown as 1.20, while the
        // platform counts both B1 and B2. The counts differ, and result is expected to be 2.
        assertEquals(1, bill.get("third_count"));
        assertEquals("1.20", bill.get("third_total"));
        assertEquals(2, bill.get("platform_count"));
        assertEquals(2, bill.get("result"));
        assertEquals(1, jdbc.queryForObject("SELECT result FROM bill_info WHERE out_trade_no = ?", Integer.class, BILL_PARK + "B1"));
        // B2 is missing from the host's bill, and its bill_info row is expected to show
        // third_status FAIL.
        assertEquals("FAIL", jdbc.queryForObject("SELECT third_status FROM bill_info WHERE out_trade_no = ?", String.class, BILL_PARK + "B2"));
    }

    @Test
    void redpackStatusHandlerStoresTheStatusWeChatReports() throws Exception {
        String billNo = "HB" + RUN;
        // The row starts as SENT while the host is told that the same bill number is RECEIVED, so
        // the two agree only after the job has run.
        jdbc.update("INSERT INTO redpack(park_code, trade_no, out_trade_no, status, amount, redpack_model) VALUES (?, 'H1', ?, 'SENT', 100, 1)", PARK, billNo);
        control("redpack?mch_billno=" + billNo + "&status=RECEIVED");

        HttpHeaders headers = new HttpHeaders();
        // The executor's /run endpoint needs this access token header. The body is an XXL-JOB
        // trigger for the BEAN handler redpackStatusHandler.
        headers.set("XXL-JOB-ACCESS-TOKEN", "paycenter-job-token");
        String trigger = "{\"jobId\":5,\"executorHandler\":\"redpackStatusHandler\",\"executorParams\":\"\",\"glueType\":\"BEAN\","
                + "\"executorBlockStrategy\":\"SERIAL_EXECUTION\",\"logId\":5,\"logDateTime\":0}";
        String ran = rest.postForObject("http://127.0.0.1:" + jobPort + "/run", new HttpEntity<>(trigger, headers), String.class);
        // Code 200 only means the trigger was accepted. The handler runs afterwards, so the status
        // is polled.
        assertEquals(200, JSONObject.parseObject(ran).getIntValue("code"));

        String status = null;
        // Up to 50 polls of 200 ms, about 10 s, ending early once RECEIVED appears.
        for (int i = 0; i < 50 && !"RECEIVED".equals(status); i++) {
            Thread.sleep(200);
            status = jdbc.queryForObject("SELECT status FROM redpack WHERE out_trade_no = ?", String.class, billNo);
        }
        assertEquals("RECEIVED", status);
    }
}
