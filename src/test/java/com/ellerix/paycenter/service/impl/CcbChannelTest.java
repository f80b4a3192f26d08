/*
 * Drives the CCB channel end to end through the running server and checks the database afterwards.
 * Orders go over RPC `payCenterService` or as a signed `/parkpay` post. What the bank answers is
 * set beforehand through the CCB host's `_control` endpoints, and results are read back from
 * `account_record`, `bill` and `bill_info` with `JdbcTemplate`. All tests share one park code,
 * made unique per run from `System.nanoTime`, so rows left by earlier runs do not collide, and
 * `setUp` inserts that park's rows only when they are absent. The reconciliation tests run the
 * `ccbReconciliationHandler` job in-process for today and add further parks of their own through
 * `park()`.
 */
package com.ellerix.paycenter.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.ellerix.commonbase.SignTools;
import com.ellerix.commonbase.constants.PlatformPayType;
import com.ellerix.paycenter.RpcClient;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.paycenter.domain.autopay.request.ExitpayRequest;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;
import com.ellerix.paycenter.stubs.LocalNotifyService;
import com.xxl.job.core.executor.XxlJobExecutor;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;

import stubs.hosts.CcbHost;

/** The CCB channel against the stand-in CCB host: QR and scan orders, the pay notice, the no-sense exit charge, the bill. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CcbChannelTest {

    /**
     * Static, so every test instance of a run sees the same code. The modulo keeps at most six
     * digits after the prefix, and the plate tests take the last five characters.
     */
    private static final String PARK = "CCBT" + System.nanoTime() % 1000000;
    private static final String PID = "ccb-test";
    private static final String SECRET = "ccb-secret";
    /**
     * The day as a yyyy-MM-dd string from `LocalDate.toString`. It is passed as the job's start
     * and end time and compared with `bill.report_date` and the `trade_time` prefix of
     * `bill_info`.
     */
    private static final String TODAY = LocalDate.now(ZoneId.of("Asia/Shanghai")).toString();

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private LocalNotifyService notifyService;
    @LocalServerPort
    private int port;
    @Value("${standin.url}")
    private String standin;

    /**
     * Rebuilt in each `setUp` against the random port the server was started on.
     */
    private IPayCenterService payCenterService;

    @BeforeEach
    void setUp() throws Exception {
        payCenterService = RpcClient.of(port, "payCenterService", IPayCenterService.class);
        // JUnit makes a new instance per test but `PARK` is static, so only the first test of a
        // run finds no row. The count guard keeps later tests from inserting the park twice.
        if (jdbc.queryForObject("SELECT COUNT(*) FROM park_ccb WHERE park_code = ?", Integer.class, PARK) == 0) {
            String pubKey = CcbHost.publicKey();
            // Both park tables get the same merchant id, pos, branch, type and host public key for
            // the shared park.
            for (String table : new String[]{"park_ccb", "park_ccbnose"}) {
                jdbc.update("INSERT INTO " + table + "(park_code, merchant_id, pos_id, branch_id, merchant_type, pub_key) VALUES (?, ?, '001', '110', '1', ?)",
                        PARK, "M" + PARK, pubKey);
            }
            jdbc.update("INSERT INTO cloud_park(park_code, park_name, park_type) VALUES (?, 'ccb test', 0)", PARK);
            // `INSERT IGNORE` because the pid is fixed and its row outlives a run; `exitpay` signs
            // with this secret.
            jdbc.update("INSERT IGNORE INTO third_info(pid, secret_key) VALUES (?, ?)", PID, SECRET);
        }
    }

    /** A CCB park of its own under the merchant given (park_type 1 and 2 are in the all-park runs); its cloud_park id. */
    private long park(String code, String merchant, int type) throws Exception {
        // Only `park_ccb` is written here, not `park_ccbnose`. These parks take QR orders and
        // reconciliation only.
        jdbc.update("INSERT INTO park_ccb(park_code, merchant_id, pos_id, branch_id, merchant_type, pub_key) VALUES (?, ?, '001', '110', '1', ?)",
                code, merchant, CcbHost.publicKey());
        jdbc.update("INSERT INTO cloud_park(park_code, park_name, park_type) VALUES (?, 'ccb test', ?)", code, type);
        // The id is read back by code, so codes must be unique or `queryForObject` fails on more
        // than one row.
        return jdbc.queryForObject("SELECT id FROM cloud_park WHERE park_code = ?", Long.class, code);
    }

    private JSONObject order(String tradeNo, String type, String payCode) {
        return order(PARK, tradeNo, type, payCode);
    }

    /** RPC payCenterService.doUnifiedOrder: it writes the WAIT record and asks the channel of the trade type. */
    private JSONObject order(String park, String tradeNo, String type, String payCode) {
        UnifiedOrderRequest request = new UnifiedOrderRequest();
        request.setPid(PID);
        request.setParkCode(park);
        request.setTradeNo(tradeNo);
        // 8.20 yuan: a bill total that scaled to fen is not a whole double (819.99...)
        request.setPrice("820");
        // The trade type picks the channel that answers: `CCB-QRCODE` or `CCB-SCAN` in these
        // tests.
        request.setSelectTradeType(type);
        // Only scan orders carry a pay code; QR orders pass null.
        request.setPayCode(payCode);
        return (JSONObject) JSONObject.toJSON(payCenterService.doUnifiedOrder(request));
    }

    private String status(String tradeNo) {
        // `out_trade_no` is the park code followed by the trade no, so this reads records of the
        // shared `PARK` only.
        return jdbc.queryForObject("SELECT status FROM account_record WHERE out_trade_no = ?", String.class, PARK + tradeNo);
    }

    private String control(String path) {
        // POSTs with no body to the CCB host's control path and returns its reply as text. The
        // query string sets what the host answers next.
        return rest.postForObject(standin + "/ccb/_control/" + path, null, String.class);
    }

    /** A QR order of the park, paid at the bank, whose notice marks the record paid. */
    private void paidOrder(String park, String tradeNo) {
        order(park, tradeNo, "CCB-QRCODE", null);
        // `ORDERID` is the park code plus the trade no. The notify URL points the host's notice at
        // this server's `/ccb/notify/pay` on the random port, so the record becomes paid through
        // the real notice path.
        control("paid?ORDERID=" + park + tradeNo + "&notify=http://127.0.0.1:" + port + "/ccb/notify/pay");
    }

    /** The CCB reconciliation job of today, for one park or (null) for all. */
    private void reconcile(String park) throws Exception {
        // Builds the job parameter by hand. With a null park the `parkId` key is left out, and all
        // parks are run; for park "X" the string ends with `,"parkId":"X"}`.
        XxlJobExecutor.loadJobHandler("ccbReconciliationHandler").execute("{\"startTime\":\"" + TODAY + "\",\"endTime\":\"" + TODAY + "\""
                + (park == null ? "" : ",\"parkId\":\"" + park + "\"") + "}");
    }

    /** The park's CCB rows of today: the bill's bank counts and the number of bill_info rows. */
    private String rows(long parkId) {
        // Gives "counts/rows": the bill's `third_count` values joined by commas (or '-' when there
        // is no bill row), then the number of `bill_info` rows whose `trade_time` starts with
        // `TODAY`. For example, "99/1" is one bill with count 99 and one row.
        return jdbc.queryForObject("SELECT CONCAT(IFNULL((SELECT GROUP_CONCAT(third_count) FROM bill WHERE park_id = ? AND report_date = ? AND bill_platfrom = 3), '-'), '/',"
                + " (SELECT COUNT(*) FROM bill_info WHERE park_id = ? AND trade_time LIKE CONCAT(?, '%') AND bill_platfrom = 3))", String.class, parkId, TODAY, parkId, TODAY);
    }

    @Test
    void qrOrderAnswersTheQrUrl() {
        JSONObject answer = order("Q1", "CCB-QRCODE", null);
        assertEquals("200", answer.getString("code"));
        // A fresh QR order waits (W) until a notice or query says otherwise.
        assertEquals("W", answer.getJSONObject("data").getString("tradeStatus"));
        // The pay info is a URL on the CCB host whose `ORDERID` is the park code plus the trade
        // no.
        assertTrue(answer.getJSONObject("data").getString("payInfo").endsWith("/ccb/qr?ORDERID=" + PARK + "Q1"));
    }

    @Test
    void scanOrderPollsUntilPaidOrGivesUp() {
        // S1 is marked paid at the bank before the order is made, so the polling scan finds it
        // paid.
        control("paid?ORDERID=" + PARK + "S1");
        assertEquals("200", order("S1", "CCB-SCAN", "134567890123456789").getString("code"));
        assertEquals("S", status("S1"));

        // S2 is never marked paid: the scan gives up with code 1100 and the record ends in E.
        assertEquals("1100", order("S2", "CCB-SCAN", "134567890123456780").getString("code"));
        assertEquals("E", status("S2"));
    }

    @Test
    void signedNoticeMarksTheRecordPaidAndWrongSignIsRefused() {
        order("N1", "CCB-QRCODE", null);
        // The host relays this server's answer to its notice, here SUCCESS.
        assertEquals("SUCCESS", control("paid?ORDERID=" + PARK + "N1&notify=http://127.0.0.1:" + port + "/ccb/notify/pay"));
        assertEquals("S", status("N1"));
        // The notice passed on carries the trade no without the park prefix and the ordered price
        // 820.
        assertTrue(notifyService.getNotices().stream().anyMatch(n -> "N1".equals(n.getTradeNo()) && "820".equals(n.getPrice())));

        order("N2", "CCB-QRCODE", null);
        // A notice sent straight to the endpoint with a bad `SIGN` is answered ERROR, and N2 keeps
        // waiting.
        assertEquals("ERROR", rest.getForObject("/ccb/notify/pay?ORDERID=" + PARK + "N2&REMARK1=" + PID + "&REMARK2=" + PARK + "&SUCCESS=Y&SIGN=00ff", String.class));
        assertEquals("W", status("N2"));
    }

    private String exitpay(String tradeNo, String plate) {
        Map<String, Object> biz = new HashMap<>();
        biz.put("parkCode", PARK);
        biz.put("tradeNo", tradeNo);
        biz.put("plateNum", plate);
        // The exit time is 3600 after the entry time.
        biz.put("enterTime", "1700000000");
        biz.put("exitTime", "1700003600");
        biz.put("totalPrice", "800");
        biz.put("unpayPrice", "800");
        biz.put("noSenseType", "NO_SEN_CCB_PAY");
        PayCenterBaseRequest<Map<String, Object>> request = new PayCenterBaseRequest<>();
        request.setPid(PID);
        request.setServiceName("ccb.autopay.exitpay");
        request.setBizContent(biz);
        // The MD5 sign covers the filled request, so it must be computed after `bizContent` and
        // `serviceName` are set.
        request.setSign(SignTools.getMD5Sign(request, SECRET));
        // Only the `code` field of the JSON answer is returned.
        return JSONObject.parseObject(rest.postForObject("/parkpay", request, String.class)).getString("code");
    }

    @Test
    void exitpayChargesASignedPlateOnce() {
        // The plate is built from the park code so that each run uses a plate of its own.
        String plate = "京" + PARK.substring(PARK.length() - 5);
        // The host is told this plate is signed up and able to pay.
        control("plate?AUTHNO=" + plate + "&signed=1&payable=1");
        assertEquals("200", exitpay("X1", plate));
        assertEquals("S", status("X1"));
        // The exit charge is stored under its own trade type, `CCB-NOSENSE`.
        assertEquals("CCB-NOSENSE", jdbc.queryForObject("SELECT trade_type FROM account_record WHERE out_trade_no = ?", String.class, PARK + "X1"));
        // A second charge of the same trade no X1 is answered 405.
        assertEquals("405", exitpay("X1", plate));

        // The plate with U appended was never set up on the host: it is answered 2100 and no
        // record is written.
        assertEquals("2100", exitpay("X2", plate + "U"));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM account_record WHERE out_trade_no = ?", Integer.class, PARK + "X2"));
    }

    @Test
    void exitpayChargedButNotSavedAnswersTheCharge() {
        String plate = "津" + PARK.substring(PARK.length() - 5);
        control("plate?AUTHNO=" + plate + "&signed=1&payable=1");
        String trigger = "fail_" + PARK;
        // The trigger fails only the insert of this run's X3 record, using SQLSTATE 45000; other
        // inserts go through.
        jdbc.execute("CREATE TRIGGER " + trigger + " BEFORE INSERT ON account_record FOR EACH ROW BEGIN IF NEW.out_trade_no = '" + PARK
                + "X3' THEN SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'database down'; END IF; END");
        try {
            // the bank charges, the record cannot be saved: the charge is made, not failed
            assertEquals("200", exitpay("X3", plate));
        } finally {
            // Dropped in `finally`, so a failed assertion cannot leave the trigger in place to
            // break later inserts.
            jdbc.execute("DROP TRIGGER " + trigger);
        }
    }

    @Test
    void rpcAutopayChargesASignedPlate() {
        String plate = "沪" + PARK.substring(PARK.length() - 5);
        control("plate?AUTHNO=" + plate + "&signed=1&payable=1");
        ExitpayRequest request = new ExitpayRequest();
        request.setParkCode(PARK);
        request.setTradeNo("A1");
        request.setPlateNum(plate);
        request.setEnterTime("1700000000");
        request.setExitTime("1700003600");
        request.setTotalPrice("600");
        request.setUnpayPrice("600");
        request.setNoSenseType(PlatformPayType.NO_SEN_CCB_PAY.getCode());
        // The same exit charge, reached over RPC `autopay` instead of `/parkpay`.
        assertEquals("200", payCenterService.autopay(request).getCode());
        assertEquals("S", status("A1"));
    }

    @Test
    void reconciliationJobWritesBillAndBillInfo() throws Exception {
        // B1 is paid through the notice before the job runs, so both the bank and the platform
        // have it.
        paidOrder(PARK, "B1");
        reconcile(PARK);

        Long parkId = jdbc.queryForObject("SELECT id FROM cloud_park WHERE park_code = ?", Long.class, PARK);
        assertEquals(1, jdbc.queryForObject("SELECT result FROM bill WHERE park_id = ? AND bill_platfrom = 3 AND report_date = ?", Integer.class, parkId, TODAY));
        Map<String, Object> info = jdbc.queryForMap("SELECT * FROM bill_info WHERE park_id = ? AND out_trade_no = ?", parkId, PARK + "B1");
        assertEquals(1, info.get("result"));
        // `trade_no` holds the trade no without the park prefix.
        assertEquals("B1", info.get("trade_no"));
    }

    @Test
    void billInfoHoldsEveryRecordOfTheParkOnEitherSide() throws Exception {
        // `longer`'s code begins with `park`'s code and shares its merchant id, so matching by
        // code prefix or by merchant would mix the two parks. The expected map has no C1.
        String park = PARK + "A", longer = park + "1";
        long parkId = park(park, "M" + park, 0);
        park(longer, "M" + park, 0);
        paidOrder(park, "B1");
        paidOrder(longer, "C1");
        // paid at the bank without a notice: the platform's record still waits
        order(park, "B2", "CCB-QRCODE", null);
        // No notify URL is given, so no notice reaches the server for B2.
        control("paid?ORDERID=" + park + "B2");
        // only the platform has them; the bank has nothing at all of the lone park
        String lone = PARK + "L";
        long loneId = park(lone, "M" + lone, 0);
        for (String[] record : new String[][]{{park, "P3"}, {lone, "L1"}}) {
            // Paid records written straight into the platform's table, dated now so that they fall
            // on `TODAY`.
            jdbc.update("INSERT INTO account_record(park_code, trade_no, out_trade_no, trade_type, income, status, trade_date) VALUES (?, ?, ?, 'CCB-QRCODE', 820, 'S', ?)",
                    record[0], record[1], record[0] + record[1], new Timestamp(System.currentTimeMillis()));
        }
        reconcile(park);
        reconcile(lone);
        Map<String, Object> results = new HashMap<>();
        // Collects `out_trade_no` to result for both parks. Because the comparison is by whole-map
        // equality, any extra row fails it.
        jdbc.queryForList("SELECT out_trade_no, result FROM bill_info WHERE park_id IN (?, ?)", parkId, loneId).forEach(r -> results.put((String) r.get("out_trade_no"), r.get("result")));
        // B1, known to both sides, is expected with result 1; B2, P3 and L1 are each expected with
        // result 2.
        assertEquals(Map.of(park + "B1", 1, park + "B2", 2, park + "P3", 2, lone + "L1", 2), results);
    }

    @Test
    void aBrokenBillDownloadKeepsTheDaysRowsAndTheNextParksGoOn() throws Exception {
        String broken = PARK + "F", next = PARK + "G";
        long brokenId = park(broken, "M" + broken, 1);
        long nextId = park(next, "M" + next, 1);
        paidOrder(next, "G1");
        // Rows already present for today: a bill with `third_count` 99 and one `bill_info` row.
        // The failed runs below must leave them as they are.
        jdbc.update("INSERT INTO bill(park_id, report_date, third_count, bill_platfrom) VALUES (?, ?, 99, 3)", brokenId, TODAY);
        jdbc.update("INSERT INTO bill_info(park_id, trade_time, out_trade_no, bill_platfrom) VALUES (?, ?, 'earlier', 3)", brokenId, TODAY + " 08:00:00");
        // the bank's connection breaks: the all-park run keeps the park's earlier rows and goes on
        control("bill?CUST_ID=M" + broken + "&PAGE=1&reply=drop");
        reconcile(null);
        // The broken park still reads 99/1; the next park was reconciled anyway, with bank count 1
        // and one row.
        assertEquals("99/1", rows(brokenId));
        assertEquals("1/1", rows(nextId));
        // the first reply is cut off
        control("bill?CUST_ID=M" + broken + "&PAGE=1&reply=broken");
        reconcile(broken);
        assertEquals("99/1", rows(brokenId));

        // eleven orders are two pages, and the second page's reply is cut off
        control("bill?CUST_ID=M" + broken + "&PAGE=1&reply=");
        for (int i = 1; i <= 11; i++) {
            paidOrder(broken, "F" + i);
        }
        control("bill?CUST_ID=M" + broken + "&PAGE=2&reply=broken");
        reconcile(broken);
        // Page 1 was read but page 2 failed, and the park still reads 99/1. Nothing is written or
        // replaced unless every page is read.
        assertEquals("99/1", rows(brokenId));

        control("bill?CUST_ID=M" + broken + "&PAGE=2&reply=");
        reconcile(broken);
        // Both pages read: bank count 11 and eleven rows. The count 99 and the earlier row have
        // been replaced by the day's bill.
        assertEquals("11/11", rows(brokenId));
    }
}
