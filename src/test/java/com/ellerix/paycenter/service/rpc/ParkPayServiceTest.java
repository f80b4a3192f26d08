/*
 * Sends signed PayCenterBaseRequest envelopes to the /parkpay HTTP endpoint and to parkPayService
 * over RPC, checking that each is verified and handed to the service its serviceName names. An
 * empty field gives code 400, a bad signature 401 and an unknown service 404. A refund that
 * reaches the refund service answers with that service's own error. notifyResult is checked to
 * mark a waiting account_record paid and to pass the payment to LocalNotifyService. setUp makes
 * sure the caller's pid and secret exist before any request is signed.
 */
package com.ellerix.paycenter.service.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.ellerix.commonbase.SignTools;
import com.ellerix.paycenter.RpcClient;
import com.ellerix.paycenter.api.IParkPayService;
import com.ellerix.paycenter.api.request.NotifyBaseRequest;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;
import com.ellerix.paycenter.stubs.LocalNotifyService;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;

/** /parkpay and the parkPayService over RPC, as a caller reaches them. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ParkPayServiceTest {

    private static final String PID = "pp-test";
    private static final String SECRET = "pp-secret";
    /**
     * The park code varies per run, so the fixed trade numbers T1 and G1 do not clash with
     * account_record rows from earlier runs.
     */
    private static final String PARK = "PPTEST" + System.nanoTime() % 100000;

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private LocalNotifyService notifyService;
    @LocalServerPort
    private int port;

    private IParkPayService rpc;

    @BeforeEach
    void setUp() {
        // INSERT IGNORE keeps the fixed pid row across tests and runs instead of failing on the
        // second insert.
        jdbc.update("INSERT IGNORE INTO third_info(pid, secret_key) VALUES (?, ?)", PID, SECRET);
        rpc = RpcClient.of(port, "parkPayService", IParkPayService.class);
    }

    /**
     * Builds a refund envelope for PARK with refund trade number "R" plus the trade number. The
     * signature is computed last, over all fields, so a caller that changes a field afterwards
     * must sign again, as the unknown-service case does.
     */
    private PayCenterBaseRequest<Map<String, Object>> refund(String tradeNo, String secret) {
        Map<String, Object> biz = new HashMap<>();
        biz.put("parkCode", PARK);
        biz.put("tradeNo", tradeNo);
        biz.put("refundTradeNo", "R" + tradeNo);
        biz.put("price", "1");
        biz.put("orderNote", "test");
        PayCenterBaseRequest<Map<String, Object>> request = new PayCenterBaseRequest<>();
        request.setPid(PID);
        request.setServiceName("refund");
        request.setBizContent(biz);
        request.setSign(SignTools.getMD5Sign(request, secret));
        return request;
    }

    private JSONObject parkpay(Object request) {
        // The relative path is resolved by TestRestTemplate against the random port, and the body
        // is parsed as JSON to read code and msg.
        return JSONObject.parseObject(rest.postForObject("/parkpay", request, String.class));
    }

    @Test
    void parkpayReachesTheServiceNamedBySignedRequest() {
        // the refund service itself answers: the record has a trade type that no channel serves
        jdbc.update("INSERT INTO account_record(park_code, trade_no, out_trade_no, trade_type, income, status) "
                + "VALUES (?, 'T1', ?, 'NO-SUCH-TYPE', 1, 'S')", PARK, PARK + "T1");
        // Passing verification is shown by the 402 and its message, which come from the refund
        // service when it meets the record's unserved trade type.
        JSONObject answer = parkpay(refund("T1", SECRET));
        assertEquals("402", answer.getString("code"));
        assertTrue(answer.getString("msg").contains("下单类型不正确"));
    }

    @Test
    void parkpayRefusesEmptyFieldWrongSignatureAndUnknownService() {
        PayCenterBaseRequest<Map<String, Object>> empty = refund("T2", SECRET);
        // The pid is nulled after signing, and the test expects 400 for the missing field.
        empty.setPid(null);
        assertEquals("400", parkpay(empty).getString("code"));

        assertEquals("401", parkpay(refund("T2", "wrong")).getString("code"));

        PayCenterBaseRequest<Map<String, Object>> unknown = refund("T2", SECRET);
        unknown.setServiceName("no.such.thing");
        // Re-signed after the service name changes, so the signature is valid and the unknown
        // service is the only cause of the 404.
        unknown.setSign(SignTools.getMD5Sign(unknown, SECRET));
        assertEquals("404", parkpay(unknown).getString("code"));
    }

    @Test
    void rpcExecuteVerifiesAndDispatches() {
        assertEquals("401", JSONObject.parseObject(rpc.execute(refund("T3", "wrong"))).getString("code"));
        // With a valid signature the refund for T3 gives 404; no account_record for T3 was
        // inserted.
        assertEquals("404", JSONObject.parseObject(rpc.execute(refund("T3", SECRET))).getString("code"));
    }

    @Test
    void rpcNotifyResultMarksTheRecordPaidAndNotifies() {
        jdbc.update("INSERT INTO account_record(park_code, trade_no, out_trade_no, trade_type, income, status) "
                + "VALUES (?, 'G1', ?, 'GANSU', 250, 'W')", PARK, PARK + "G1");
        NotifyBaseRequest notice = new NotifyBaseRequest();
        // The service name selects the notification handler, and the context carries the record's
        // out_trade_no, PARK + G1.
        notice.setServiceName("notification4GanSuServiceImpl");
        notice.setContext(PARK + "G1");
        notice.setParkCode(PARK);

        assertEquals("SUCCESS", rpc.notifyResult(notice));
        assertEquals("S", jdbc.queryForObject("SELECT status FROM account_record WHERE out_trade_no = ?", String.class, PARK + "G1"));
        assertTrue(notifyService.getNotices().stream().anyMatch(n -> "G1".equals(n.getTradeNo()) && "250".equals(n.getPrice())));

        notice.setContext(PARK + "unknown");
        // A context that matches no out_trade_no makes notifyResult return ERROR.
        assertEquals("ERROR", rpc.notifyResult(notice));
    }
}
