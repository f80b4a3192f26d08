/*
 * Tests the Yunzong channel of the pay center against the Yunzong host and the park system's
 * receiver, both at standin.url. Orders go through the payCenterService RPC proxy on a background
 * thread, because tests mark a pay-code order paid while its call is still pending. Each such test
 * polls account_record until the channel has written a YZ order number, tells the host that number
 * is paid, and only then waits on the answer. setUp gives every test the park PARK, with its
 * park_yz and park_config rows, and the rmps caller credentials, whose secret also verifies what
 * is passed on to the park system.
 */
package com.ellerix.paycenter.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ellerix.commonbase.SignTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.RpcClient;
import com.ellerix.paycenter.api.IParkPayService;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.paycenter.api.request.NotifyBaseRequest;
import com.ellerix.paycenter.dao.AccountRecordDao;
import com.ellerix.paycenter.domain.AccountRecord;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;
import com.ellerix.paycenter.domain.normalpay.response.YzAdvertResponse;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;

import com.xxl.job.core.executor.XxlJobExecutor;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.client.RestTemplate;

/** The Yunzong channel against the stand-in Yunzong host and park system. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class YzPayTest {

    /**
     * A suffix below 100000 taken from the clock. Trade numbers in the tests append PARK as well,
     * so they differ between runs.
     */
    private static final String PARK = "YPT" + System.nanoTime() % 100000;

    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private AccountRecordDao accountRecordDao;
    @Value("${standin.url}")
    private String standin;
    @LocalServerPort
    private int port;

    private final RestTemplate http = new RestTemplate();
    private long parkId;

    @BeforeEach
    void setUp() {
        // park() only adds rows that are missing, so calling it before every test reuses the same
        // rows. parkId is the cloud_park id.
        parkId = park(PARK);
        // The secret stored for pid rmps is read back later to verify the request the park system
        // received.
        jdbc.update("INSERT IGNORE INTO third_info(pid, secret_key) VALUES ('rmps', 'rmps-secret')");
    }

    /** a park with Yunzong pay (park_yz) and a rebate rate */
    private long park(String code) {
        jdbc.update("INSERT IGNORE INTO cloud_park(park_code, park_name, total_park, park_type) VALUES (?, 'yz test', 10, 1)", code);
        long id = jdbc.queryForObject("SELECT id FROM cloud_park WHERE park_code = ?", Long.class, code);
        // sub_mchid is YP plus the park code, and notify_url points at the park system's receiver
        // on the host.
        jdbc.update("INSERT IGNORE INTO park_yz(park_id, park_code, mch_id, sub_mchid, notify_url, status) VALUES (?, ?, 'YMT', ?, ?, 1)",
                id, code, "YP" + code, standin + "/rmps/notify");
        // park_config is checked by count, so a later call keeps the return_yz value already
        // stored.
        if (jdbc.queryForObject("SELECT COUNT(*) FROM park_config WHERE park_id = ?", Integer.class, id) == 0) {
            jdbc.update("INSERT INTO park_config(park_id, return_yz) VALUES (?, '0.6')", id);
        }
        return id;
    }

    private IPayCenterService rpc() {
        return RpcClient.of(port, "payCenterService", IPayCenterService.class);
    }

    /** RPC payCenterService.doUnifiedOrder: it writes the WAIT record, then calls the channel named by the trade type */
    private CompletableFuture<ObjectResponse<UnifiedOrderResponse>> order(String park, String tradeNo, String type, String payCode, String openId) {
        UnifiedOrderRequest request = new UnifiedOrderRequest();
        request.setPid("rmps");
        request.setParkCode(park);
        request.setTradeNo(tradeNo);
        // The price is always 250, and the rebate and bill figures in the tests follow from it.
        request.setPrice("250");
        request.setSelectTradeType(type);
        request.setPayCode(payCode);
        request.setOpenId(openId);
        request.setProductInfo("停车费");
        // The proxy is built on the calling thread and captured, so the async task only makes the
        // call.
        IPayCenterService rpc = rpc();
        // Runs on the common pool, so the caller can mark the order paid while the RPC is still
        // pending.
        return CompletableFuture.supplyAsync(() -> rpc.doUnifiedOrder(request));
    }

    /** the Yunzong order number the channel placed (it is written to the record) */
    private String placed(String park, String tradeNo) throws InterruptedException {
        // Polls up to 100 times 100 ms, about 10 s. The record may be missing at first, or may
        // still carry a number that does not start with YZ.
        for (int i = 0; i < 100; i++) {
            AccountRecord record = accountRecordDao.selectByParkCodeAndTradeNo(park, tradeNo);
            if (record != null && record.getOutTradeNo().startsWith("YZ")) {
                return record.getOutTradeNo();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no Yunzong order for " + tradeNo);
    }

    private JSONObject markPaid(String outTradeNo) {
        // Returns the host's answer as JSON, and the notice test passes it on unchanged as the
        // notice context.
        return JSON.parseObject(http.postForObject(standin + "/yz/_control/paid?out_trade_no=" + outTradeNo, null, String.class));
    }

    private Map<String, Object> row(String sql, Object... args) {
        return jdbc.queryForMap(sql, args);
    }

    @Test
    void payCodeOrdersArePaidOnceTheHostMarksThemPaid() throws Exception {
        // a WeChat code, and a 24-digit Alipay code
        String[][] cases = {{"S1" + PARK, "134567890123456789"}, {"S2" + PARK, "280000000000000000000001"}};
        for (String[] c : cases) {
            CompletableFuture<ObjectResponse<UnifiedOrderResponse>> answer = order(PARK, c[0], "YZ-SCAN", c[1], null);
            markPaid(placed(PARK, c[0]));
            // The answer is awaited only after the order has been marked paid, for at most 40 s.
            assertEquals("200", answer.get(40, TimeUnit.SECONDS).getCode());
            Map<String, Object> record = row("SELECT status, center_seq_id FROM account_record WHERE park_code = ? AND trade_no = ?", PARK, c[0]);
            assertEquals("S", record.get("status"));
            assertNotNull(record.get("center_seq_id"));
            Map<String, Object> rebate = row("SELECT paid_price, paycenter_aisle FROM return_account WHERE trade_no = ?", c[0]);
            // The price string 250 appears as paid_price 2.50, and pay-code orders carry
            // paycenter_aisle 1.
            assertEquals("2.50", rebate.get("paid_price").toString());
            assertEquals(1, rebate.get("paycenter_aisle"));
        }
        // The short code 990000 is expected to be refused with 402. The future is awaited with no
        // timeout and nothing marks this order paid.
        assertEquals("402", order(PARK, "S3" + PARK, "YZ-SCAN", "990000", null).get().getCode());
    }

    @Test
    void jsapiOrderAnswersTheCashierUrl() throws Exception {
        ObjectResponse<UnifiedOrderResponse> response = order(PARK, "J1" + PARK, "YZ-JSAPI", null, "o-yz-test").get(20, TimeUnit.SECONDS);
        assertEquals("200", response.getCode());
        // Without a payment, the JSAPI order answers at once with status W and a cashier link on
        // the host.
        assertEquals("W", response.getData().getTradeStatus());
        assertTrue(response.getData().getPayInfo().startsWith(standin + "/yz/cashier/"));
    }

    @Test
    void yunzongNoticeMarksThePaymentAndTellsTheParkSystem() throws Exception {
        String tradeNo = "N1" + PARK;
        order(PARK, tradeNo, "YZ-JSAPI", null, "o-yz-test").get(20, TimeUnit.SECONDS);
        JSONObject notice = markPaid(placed(PARK, tradeNo));
        NotifyBaseRequest request = new NotifyBaseRequest();
        request.setServiceName("notification4YzPayServiceImpl");
        request.setPid("rmps");
        request.setParkCode(PARK);

        // the same notice without Yunzong's signature pays nothing
        request.setContext(JSON.parseObject(notice.toJSONString()).fluentRemove("sign").toJSONString());
        assertNotEquals("SUCCESS", RpcClient.of(port, "parkPayService", IParkPayService.class).notifyResult(request));
        assertEquals("W", row("SELECT status FROM account_record WHERE park_code = ? AND trade_no = ?", PARK, tradeNo).get("status"));

        // notice still has its sign here, because the removal above worked on a parsed copy.
        request.setContext(notice.toJSONString());
        assertEquals("SUCCESS", RpcClient.of(port, "parkPayService", IParkPayService.class).notifyResult(request));
        Map<String, Object> record = row("SELECT status, center_seq_id FROM account_record WHERE park_code = ? AND trade_no = ?", PARK, tradeNo);
        assertEquals("S", record.get("status"));
        // center_seq_id must equal channel_trade_no, read from the notice's biz_content, which is
        // itself a JSON string.
        assertEquals(JSON.parseObject(notice.getString("biz_content")).getString("channel_trade_no"), record.get("center_seq_id"));
        // A noticed payment carries paycenter_aisle 5, whereas the pay-code flow above carries 1.
        assertEquals(5, row("SELECT paycenter_aisle FROM return_account WHERE trade_no = ?", tradeNo).get("paycenter_aisle"));

        String secret = jdbc.queryForObject("SELECT secret_key FROM third_info WHERE pid = 'rmps'", String.class);
        // The host lists every request the park system received, and the filter keeps the one for
        // this trade and park.
        JSONArray received = JSON.parseArray(http.getForObject(standin + "/rmps/_control/received", String.class));
        // parkId is compared through Number.longValue, because the JSON value may come back as an
        // Integer or a Long.
        PayCenterBaseRequest<Map<String, Object>> sent = received.stream().map(o -> JSON.parseObject(o.toString(), new TypeReference<PayCenterBaseRequest<Map<String, Object>>>() {
        })).filter(r -> tradeNo.equals(r.getBizContent().get("tradeNo")) && Long.valueOf(parkId).equals(((Number) r.getBizContent().get("parkId")).longValue()))
                .findFirst().orElseThrow();
        assertEquals("250", sent.getBizContent().get("price"));
        // The forwarded request must verify against the rmps secret read from third_info.
        assertTrue(SignTools.verifyMD5Sign(sent, secret));
    }

    @Test
    void advertComesBackAndItsTrackUrlsAreCalled() {
        // A user agent unique to this run lets the track list be matched to this call alone.
        String agent = "yz-test-agent-" + PARK;
        ObjectResponse response = rpc().getAdVert("127.0.0.1", agent, 1);
        assertEquals("200", response.getCode());
        assertNotNull(((YzAdvertResponse) response.getData()).getCreativeImg().getUrl());
        JSONArray tracks = JSON.parseArray(http.getForObject(standin + "/yz/_control/tracks", String.class));
        assertTrue(tracks.stream().anyMatch(t -> agent.equals(((JSONObject) t).getString("userAgent"))));
    }

    @Test
    void reconciliationJobMatchesThePaidOrdersOfTheParkWithTheBill() throws Exception {
        // LocalDate.now() uses the JVM's default zone, and the same string fills startTime,
        // endTime and the bill lookup.
        String day = LocalDate.now().toString();
        // A second park, PARK plus B, keeps other tests' orders in PARK out of this park's bill.
        String code = PARK + "B";
        long billPark = park(code);
        for (String tradeNo : List.of("B1" + code, "B2" + code)) {
            CompletableFuture<ObjectResponse<UnifiedOrderResponse>> answer = order(code, tradeNo, "YZ-SCAN", "134567890123456789", null);
            markPaid(placed(code, tradeNo));
            assertEquals("200", answer.get(40, TimeUnit.SECONDS).getCode());
        }
        String param = "{\"startTime\":\"" + day + "\",\"endTime\":\"" + day + "\",\"parkId\":\"" + code + "\"}";

        XxlJobExecutor.loadJobHandler("yzReconciliationHandler").execute(param);
        Map<String, Object> bill = row("SELECT third_count, platform_count, platform_total, result, bill_platfrom FROM bill WHERE park_id = ? AND report_date = ?", billPark, day);
        // Worked totals: two orders of 250 make platform_total 500, shown as 5. The counts match
        // and result is 1.
        assertEquals(Map.of("third_count", 2, "platform_count", 2, "platform_total", "5", "result", 1, "bill_platfrom", 5), bill);
        assertEquals(List.of(1, 1), jdbc.queryForList("SELECT result FROM bill_info WHERE park_id = ?", Integer.class, billPark));

        // more records than the bill: one the bill lacks, one whose amount differs
        jdbc.update("INSERT INTO account_record(park_code, trade_no, out_trade_no, trade_type, income, status, trade_date) "
                + "SELECT park_code, ?, ?, trade_type, 100, status, trade_date FROM account_record WHERE park_code = ? AND trade_no = ?", "B3" + code, "YZB3" + code, code, "B1" + code);
        // B3 copies B1's park, type, status and trade date, with income 100 and a new YZ number,
        // so it falls on the same day but is not in the bill. B2's income 300 no longer matches
        // the 2.50 the host billed.
        jdbc.update("UPDATE account_record SET income = 300 WHERE park_code = ? AND trade_no = ?", code, "B2" + code);
        XxlJobExecutor.loadJobHandler("yzReconciliationHandler").execute(param);
        // Sorted by trade_no: B1 still agrees (1), B2 differs (2) and B3 is missing from the bill
        // (2). Three rows, not five, show that the rerun replaced the first run's rows.
        assertEquals(Arrays.asList(1, 2, 2), jdbc.queryForList("SELECT result FROM bill_info WHERE park_id = ? ORDER BY trade_no", Integer.class, billPark));
    }
}
