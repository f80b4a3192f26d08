/*
 * Exercises the Alipay channel over RPC `payCenterService` and over the MD5-signed `/parkpay`
 * post. Gateway payments are set through its `_control` endpoint, and outcomes are read from
 * `account_record`, `bill` and `bill_info`. One run suffix from `System.nanoTime` names the park,
 * its parent and a park with a mismatched key, so runs do not share rows, and the parks are
 * inserted by the first test only. Tests that need a paid record call order, `paid` and then
 * `payResult`; the record is checked as S only after that query to the gateway.
 */
package com.ellerix.paycenter.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.ellerix.commonbase.SignTools;
import com.ellerix.paycenter.RpcClient;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.paycenter.dao.AccountRecordDao;
import com.ellerix.paycenter.domain.AccountRecord;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;
import com.ellerix.paycenter.domain.request.PayResultRequest;
import com.xxl.job.core.executor.XxlJobExecutor;

import java.security.KeyPairGenerator;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;

import stubs.hosts.AliHost;

/** The Alipay channel as payCenterService and /parkpay reach it, against the stand-in gateway. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PayCenter4AliServiceTest {

    /**
     * One suffix shared by the park code and the app id, so both are new in each run.
     */
    private static final String RUN = String.valueOf(System.nanoTime() % 1000000);
    private static final String PARK = "ALIT" + RUN;
    private static final String APP = "2021" + RUN;

    @Autowired
    private AccountRecordDao accountRecordDao;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private TestRestTemplate rest;
    @Value("${standin.url}")
    private String standin;
    @LocalServerPort
    private int port;

    private IPayCenterService payCenterService;

    @BeforeEach
    void parks() throws Exception {
        payCenterService = RpcClient.of(port, "payCenterService", IPayCenterService.class);
        // Statics persist across the test instances of a run, so only the first test finds no
        // `cloud_park` row and inserts the parks.
        if (jdbc.queryForObject("SELECT COUNT(*) FROM cloud_park WHERE park_code = ?", Integer.class, PARK) > 0) {
            return;
        }
        jdbc.update("INSERT INTO cloud_park(park_code, park_name, park_type) VALUES (?, 'ali test', 1)", PARK);
        // the park is a sub-merchant: its app and keys are its parent's
        jdbc.update("INSERT INTO park_alipay(park_code, sign_type, app_id, private_key, ali_public_key) VALUES (?, 1, ?, ?, ?)",
                PARK + "P", APP, AliHost.key("ali_app_private.key"), AliHost.key("ali_gateway_public.key"));
        // The parent row's generated id is read back and stored as `parent_id` of `PARK`'s row,
        // which holds no app id or keys of its own.
        Integer parent = jdbc.queryForObject("SELECT id FROM park_alipay WHERE park_code = ?", Integer.class, PARK + "P");
        jdbc.update("INSERT INTO park_alipay(park_code, sign_type, parent_id) VALUES (?, 2, ?)", PARK, parent);
        // a park whose row holds another key than the gateway's
        String otherKey = Base64.getEncoder().encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
        jdbc.update("INSERT INTO park_alipay(park_code, sign_type, app_id, private_key, ali_public_key) VALUES (?, 1, ?, ?, ?)",
                PARK + "X", APP, AliHost.key("ali_app_private.key"), otherKey);
        // `INSERT IGNORE` because this pid and secret are fixed across runs; the refund test signs
        // with them.
        jdbc.update("INSERT IGNORE INTO third_info(pid, secret_key) VALUES ('ali-test', 'ali-secret')");
    }

    /** RPC payCenterService.doUnifiedOrder: it writes the WAIT record and asks the channel of the trade type. */
    private JSONObject order(String park, String tradeNo, String type, String userId) {
        UnifiedOrderRequest request = new UnifiedOrderRequest();
        request.setParkCode(park);
        request.setTradeNo(tradeNo);
        // The refund test sends the same price and expects it back as 12.50.
        request.setPrice("1250");
        request.setSelectTradeType(type);
        request.setProductInfo("停车费");
        request.setUserId(userId);
        return (JSONObject) JSONObject.toJSON(payCenterService.doUnifiedOrder(request));
    }

    private String payResult(String tradeNo) {
        PayResultRequest request = new PayResultRequest();
        request.setParkCode(PARK);
        request.setTradeNo(tradeNo);
        // Queries with trade type `ALI-QR` and returns only the trade status of the answer.
        return payCenterService.getPayResult(request, "ALI-QR").getData().getTradeStatus();
    }

    private void paid(String tradeNo) {
        // Tells the gateway to report `out_trade_no` `PARK`+tradeNo as paid.
        rest.postForObject(standin + "/ali/_control/paid?out_trade_no=" + PARK + tradeNo, null, String.class);
    }

    private String status(String tradeNo) {
        // Reads by `park_code` and `trade_no`, so only records of the shared `PARK`.
        return jdbc.queryForObject("SELECT status FROM account_record WHERE park_code = ? AND trade_no = ?", String.class, PARK, tradeNo);
    }

    @Test
    void qrOrderAnswersTheCodeAndIsPaidOnlyOnceTheGatewaySaysSo() {
        JSONObject answer = order(PARK, "Q1", "ALI-QR", null);
        assertEquals("200", answer.getString("code"));
        assertTrue(answer.getJSONObject("data").getString("payInfo").contains("/ali/qr/"));
        assertEquals("W", answer.getJSONObject("data").getString("tradeStatus"));

        // Before the gateway marks it paid, both the query and the stored record stay W.
        assertEquals("W", payResult("Q1"));
        assertEquals("W", status("Q1"));
        paid("Q1");
        assertEquals("S", payResult("Q1"));
        assertEquals("S", status("Q1"));
    }

    @Test
    void jsapiOrderAnswersTheTradeNumbers() {
        // The JSAPI answer's map carries this platform's trade no and the gateway's trade no.
        JSONObject data = order(PARK, "J1", "ALI-JSAPI", "2088000000000001").getJSONObject("data").getJSONObject("mapPayInfo");
        assertEquals("J1", data.getString("tradeNo"));
        assertTrue(data.getString("aliTradeNo").length() > 10);
    }

    @Test
    void replyWhoseSignatureDoesNotVerifyIsRefused() {
        JSONObject answer = order(PARK + "X", "X1", "ALI-QR", null);
        // The gateway's reply does not verify against the key in `PARK`+X's row: answered 1100
        // with a message naming the failed check.
        assertEquals("1100", answer.getString("code"));
        assertTrue(answer.getString("msg").contains("sign check fail"));
    }

    @Test
    void parkpayRefundsAPaidOrder() {
        order(PARK, "R1", "ALI-QR", null);
        paid("R1");
        // The query moves R1 to S before the refund is asked for.
        payResult("R1");
        Map<String, Object> biz = new HashMap<>();
        biz.put("parkCode", PARK);
        biz.put("tradeNo", "R1");
        biz.put("refundTradeNo", "RF1");
        biz.put("price", "1250");
        biz.put("orderNote", "退款");
        PayCenterBaseRequest<Map<String, Object>> request = new PayCenterBaseRequest<>();
        request.setPid("ali-test");
        request.setServiceName("refund");
        request.setBizContent(biz);
        // Signed last, once every field is set, with the secret stored in `third_info`.
        request.setSign(SignTools.getMD5Sign(request, "ali-secret"));

        JSONObject answer = JSONObject.parseObject(rest.postForObject("/parkpay", request, String.class));
        assertEquals("200", answer.getString("code"));
        // The price of 1250 comes back as `refundFee` 12.50.
        assertEquals("12.50", answer.getJSONObject("data").getString("refundFee"));
    }

    @Test
    void reconciliationJobComparesTheDaysBillWithThePaidRecords() throws Exception {
        order(PARK, "B1", "ALI-QR", null);
        paid("B1");
        payResult("B1");
        // paid here, unknown to Alipay
        AccountRecord platformOnly = new AccountRecord();
        platformOnly.setParkCode(PARK);
        platformOnly.setTradeNo("B2");
        platformOnly.setOutTradeNo(PARK + "B2");
        platformOnly.setTradeType("ALI-QR");
        platformOnly.setIncome(300);
        platformOnly.setStatus("S");
        // Dated now so it falls within today's range given to the job.
        platformOnly.setTradeDate(new Date());
        accountRecordDao.insert(platformOnly);

        String today = LocalDate.now(ZoneId.of("Asia/Shanghai")).toString();
        // Runs the handler in-process for today, limited to this park by `parkId`.
        XxlJobExecutor.loadJobHandler("zfbReconciliationHandler").execute(
                "{\"startTime\":\"" + today + "\",\"endTime\":\"" + today + "\",\"parkId\":\"" + PARK + "\"}");

        Long parkId = jdbc.queryForObject("SELECT id FROM cloud_park WHERE park_code = ?", Long.class, PARK);
        // the other tests' paid orders are in both
        Map<String, Object> bill = jdbc.queryForMap("SELECT * FROM bill WHERE park_id = ? AND bill_platfrom = 2 AND report_date = ?", parkId, today);
        // The platform has exactly one paid record more than the gateway's bill: B2.
        assertEquals((Integer) bill.get("third_count") + 1, bill.get("platform_count"));
        // With B2 missing from the gateway's side, the day's bill is expected with result 2.
        assertEquals(2, bill.get("result"));
        List<Map<String, Object>> infos = jdbc.queryForList("SELECT out_trade_no, result FROM bill_info WHERE park_id = ? "
                + "AND out_trade_no IN (?, ?) ORDER BY out_trade_no", parkId, PARK + "B1", PARK + "B2");
        // B1, on both sides, is expected with result 1; B2, on the platform only, with result 2.
        assertEquals(List.of(Map.of("out_trade_no", PARK + "B1", "result", 1), Map.of("out_trade_no", PARK + "B2", "result", 2)), infos);
    }
}
