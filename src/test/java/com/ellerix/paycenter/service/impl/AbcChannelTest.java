/*
 * Exercises the ABC bank channel through the HttpInvoker payCenterService bean. It covers unified
 * orders for scan and QR payment, the bank's pay notice posted back to this service, and the
 * no-sense entry notice and exit charge. A control path at standin.url reads what the bank
 * received and sets its answers (paid, signed). Each outcome is checked in account_record, in
 * park_abcnose_sign or among the notices LocalNotifyService collected.
 */
package com.ellerix.paycenter.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.ellerix.commonbase.constants.PlatformPayType;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.RpcClient;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.paycenter.domain.autopay.request.EnterNotifyRequest;
import com.ellerix.paycenter.domain.autopay.request.ExitpayRequest;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;
import com.ellerix.paycenter.stubs.LocalNotifyService;

import java.net.URI;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** The ABC channel over RPC payCenterService: unified order (scan, QR), the pay notice, the no-sense entry notice and exit charge. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AbcChannelTest {

    /**
     * Up to five digits from nanoTime keep this run's park and trade numbers apart from earlier
     * ones.
     */
    private static final String RUN = String.valueOf(System.nanoTime() % 100000);
    private static final String PARK = "ABCT" + RUN;
    private static final String PID = "abc-test";

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private LocalNotifyService notifyService;
    @Value("${standin.url}")
    private String standin;
    @LocalServerPort
    private int port;

    @BeforeEach
    void setUp() {
        // INSERT … SELECT … WHERE NOT EXISTS adds the park only when it has no row yet, so setUp
        // before each test leaves one row per park. The merchant id is M plus the park code.
        jdbc.update("INSERT INTO park_abc(park_code, merchant_id) SELECT ?, ? FROM DUAL WHERE NOT EXISTS "
                + "(SELECT 1 FROM park_abc WHERE park_code = ?)", PARK, "M" + PARK, PARK);
        // The same pattern adds the no-sense settings, which point at a PKCS#12 file and password
        // relative to the working directory.
        jdbc.update("INSERT INTO park_abcnose(park_code, partner_id, pfx_path, pfx_pwd) SELECT ?, ?, "
                + "'stubs/keys/abc_partner_test.pfx', 'abc-test' FROM DUAL WHERE NOT EXISTS "
                + "(SELECT 1 FROM park_abcnose WHERE park_code = ?)", PARK, "P" + PARK, PARK);
    }

    private IPayCenterService rpc() {
        return RpcClient.of(port, "payCenterService", IPayCenterService.class);
    }

    /** RPC payCenterService.doUnifiedOrder: the WAIT record, then the channel it picks for the trade type. */
    private ObjectResponse<UnifiedOrderResponse> order(String park, String tradeNo, String type, String payCode, String price) {
        UnifiedOrderRequest request = new UnifiedOrderRequest();
        request.setPid(PID);
        request.setParkCode(park);
        request.setTradeNo(tradeNo);
        request.setSelectTradeType(type);
        request.setPayCode(payCode);
        request.setPrice(price);
        return rpc().doUnifiedOrder(request);
    }

    /** A test's own call to the ABC stand-in's control path. */
    private JSONObject bank(String action, String key, String value) {
        // value is bound as a URI variable, so it is encoded; e.g. bank("result", "OrderNo", PARK
        // + "S" + RUN) reads what the bank holds for that order number.
        return JSONObject.parseObject(rest.postForObject(standin + "/abc/_control/" + action + "?" + key + "={v}", null, String.class, value));
    }

    /** The bank's notice, posted to the path of the order's ResultNotifyURL on this service. */
    private String notice(JSONObject result) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("MSG", result.getString("MSG"));
        // Only the path of ResultNotifyURL is used, so the notice reaches this test server's port
        // whatever host the URL names.
        return rest.postForObject(URI.create(result.getString("ResultNotifyURL")).getPath(), form, String.class);
    }

    private String status(String tradeNo) {
        // Orders are looked up by out_trade_no, the park code followed by the trade number, which
        // is also the bank's order number in the calls above.
        return jdbc.queryForObject("SELECT status FROM account_record WHERE out_trade_no = ?", String.class, PARK + tradeNo);
    }

    @Test
    void unifiedOrderScanAndQrReachTheBankAndStayWaiting() {
        assertEquals("200", order(PARK, "S" + RUN, "ABC-SCAN", "134567890123456789", "250").getCode());
        // The bank got the order with a result notice URL ending in /abc/notify/pay/<pid>/<park>.
        assertTrue(bank("result", "OrderNo", PARK + "S" + RUN).getString("ResultNotifyURL").endsWith("/abc/notify/pay/" + PID + "/" + PARK));

        // A QR order needs no pay code. It stays W both in the answer and in account_record, and
        // its pay info carries the out trade number.
        UnifiedOrderResponse qr = order(PARK, "Q" + RUN, "ABC-QRCODE", null, "300").getData();
        assertEquals("W", qr.getTradeStatus());
        assertTrue(qr.getPayInfo().contains(PARK + "Q" + RUN));
        assertEquals("W", status("Q" + RUN));
    }

    @Test
    void unifiedOrderRefusesUnknownParkBadPayCodeAndBankRefusal() {
        // 2006 for a park with no ABC row, 402 for pay code 99, and 1100 for a zero price on a QR
        // order.
        assertEquals("2006", order("NOABC" + RUN, "N" + RUN, "ABC-SCAN", "134567890123456789", "1").getCode());
        assertEquals("402", order(PARK, "B" + RUN, "ABC-SCAN", "99", "1").getCode());
        assertEquals("1100", order(PARK, "Z" + RUN, "ABC-QRCODE", null, "0").getCode());
    }

    @Test
    void payNoticeMarksThePaidOrderOnly() {
        String tradeNo = "A" + RUN;
        order(PARK, tradeNo, "ABC-SCAN", "281234567890123456", "120");
        // An unpaid result is answered ERROR and leaves the order W. Only the paid result turns it
        // to S and passes a notice carrying the price on to LocalNotifyService.
        assertEquals("ERROR", notice(bank("result", "OrderNo", PARK + tradeNo)));
        assertEquals("W", status(tradeNo));

        assertEquals("<URL>SUCCESS</URL>", notice(bank("paid", "OrderNo", PARK + tradeNo)));
        assertEquals("S", status(tradeNo));
        assertTrue(notifyService.getNotices().stream().anyMatch(n -> tradeNo.equals(n.getTradeNo()) && "120".equals(n.getPrice())));
    }

    @Test
    void noSenseEntryStoresTheSignStateAndExitChargesASignedPlateOnly() {
        String plate = "京T" + RUN;
        EnterNotifyRequest enter = new EnterNotifyRequest();
        enter.setParkCode(PARK);
        enter.setOrderNum("E" + RUN);
        enter.setPlateNum(plate);
        enter.setEnterTime("2024-05-01 08:00:00");
        ExitpayRequest exit = new ExitpayRequest();
        exit.setParkCode(PARK);
        exit.setTradeNo("X" + RUN);
        exit.setPlateNum(plate);
        exit.setEnterTime("2024-05-01 08:00:00");
        exit.setExitTime("2024-05-01 10:00:00");
        exit.setTotalPrice("500");
        exit.setUnpayPrice("500");
        enter.setNoSenseType(PlatformPayType.NO_SEN_ABC_PAY.getCode());
        exit.setNoSenseType(PlatformPayType.NO_SEN_ABC_PAY.getCode());
        IPayCenterService rpc = rpc();

        // not signed at the bank: the entry is answered 记录不存在, nothing stored, the exit refused
        assertEquals("记录不存在", rpc.autoPayEnterNotify(enter).getMsg());
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM park_abcnose_sign WHERE plate_num = ?", Integer.class, plate));
        assertEquals("500", rpc.autopay(exit).getCode());

        // Marks the plate signed at the bank; the same entry notice then succeeds and stores
        // result code 0000 with the order number as seq_no.
        bank("signed", "carNo", plate);
        assertEquals("200", rpc.autoPayEnterNotify(enter).getCode());
        assertEquals("0000", jdbc.queryForObject("SELECT result_code FROM park_abcnose_sign WHERE plate_num = ? AND seq_no = ?", String.class, plate, "E" + RUN));

        // The charge succeeds with data ABC followed by the trade number, and the bank's record
        // under that trade number as seqNo holds the unpaid 500.
        ObjectResponse charged = rpc.autopay(exit);
        assertEquals("200", charged.getCode());
        assertEquals("ABCX" + RUN, charged.getData());
        assertEquals("500", bank("charge", "seqNo", "X" + RUN).getString("payAmt"));
    }
}
