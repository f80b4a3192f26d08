/*
 * Drives the UnionPay no-sense pay flow against the running service. Notices signed with the
 * park's key are posted as forms to /quickpaycontract, and entry, exit and exit-charge requests go
 * to /parkpay signed for a third-party pid. The exit charge is also called over HttpInvoker. Each
 * test then reads autopay_order or account_record directly. Park, merchant and key carry a per-run
 * suffix, and setUp creates the third-party and park rows they need.
 */
package com.ellerix.paycenter.controller.abcpay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ellerix.commonbase.SignTools;
import com.ellerix.commonbase.constants.PlatformPayType;
import com.ellerix.paycenter.RpcClient;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.paycenter.domain.autopay.request.ExitpayRequest;
import com.ellerix.paycenter.domain.autopay.response.CmbcCarStatusQueryResponse;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;
import com.ellerix.paycenter.tool.UnionpaySignTools;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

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

/** UnionPay (CMBC) no-sense pay: the bank's notices at /quickpaycontract, the entry/exit notices and the exit charge through /parkpay and RPC payCenterService (stand-in bank). */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class UnionpayAutopayTest {

    /**
     * nanoTime modulo one million gives up to six digits, making clashes with rows left by earlier
     * runs in the same database unlikely.
     */
    private static final String RUN = String.valueOf(System.nanoTime() % 1000000);
    private static final String PARK = "UPPARK" + RUN;
    private static final String MER = "UPMER" + RUN;
    private static final String KEY = "up-key-" + RUN;
    private static final String PID = "up-test";
    private static final String SECRET = "up-secret";

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;
    @Value("${standin.url}")
    private String standin;
    @LocalServerPort
    private int port;

    @BeforeEach
    void setUp() {
        // INSERT IGNORE leaves an existing pid row untouched, so the fixed pid and secret can be
        // reused across runs.
        jdbc.update("INSERT IGNORE INTO third_info(pid, secret_key) VALUES (?, ?)", PID, SECRET);
        // park_unionpay gets its row once per merchant code: the check runs before every test, but
        // only the first test of a run finds the row absent.
        if (jdbc.queryForObject("SELECT COUNT(*) FROM park_unionpay WHERE mer_code = ?", Integer.class, MER) == 0) {
            jdbc.update("INSERT INTO park_unionpay(park_code, mer_code, secret_key) VALUES (?, ?, ?)", PARK, MER, KEY);
        }
    }

    /**
     * Same round trip as bankAnswer, with the reply mapped onto the bank's query response type.
     */
    private CmbcCarStatusQueryResponse bank(String key, String... fields) {
        return JSON.parseObject(bankAnswer(key, fields), CmbcCarStatusQueryResponse.class);
    }

    /** the bank's notice, signed with key, posted to /quickpaycontract: the answer as sent */
    private String bankAnswer(String key, String... fields) {
        // fields are name/value pairs. The LinkedHashMap keeps MerCode, Remark, the pairs and Sign
        // in that order in the posted form, while the signature itself covers the sorted fields.
        // An odd number of fields throws ArrayIndexOutOfBoundsException.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("MerCode", MER);
        map.put("Remark", "r" + RUN);
        for (int i = 0; i < fields.length; i += 2) {
            map.put(fields[i], fields[i + 1]);
        }
        // Sign is added after signing. With a wrong key the message looks normal, but its Sign
        // cannot match one computed with the park's key.
        map.put(UnionpaySignTools.SIGN_FIELD, UnionpaySignTools.sign(map, key));
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        map.forEach(form::add);
        return rest.postForObject("/quickpaycontract", form, String.class);
    }

    private String parkpay(String serviceName, String... fields) {
        Map<String, Object> biz = new HashMap<>();
        biz.put("parkCode", PARK);
        for (int i = 0; i < fields.length; i += 2) {
            biz.put(fields[i], fields[i + 1]);
        }
        PayCenterBaseRequest<Map<String, Object>> request = new PayCenterBaseRequest<>();
        request.setPid(PID);
        request.setServiceName(serviceName);
        request.setBizContent(biz);
        request.setSign(SignTools.getMD5Sign(request, SECRET));
        // Returns only the code field of the JSON reply, e.g. 200 on success.
        return JSON.parseObject(rest.postForObject("/parkpay", request, String.class)).getString("code");
    }

    /**
     * Entry notice for the UnionPay no-sense type with a fixed entry time, which the car status
     * query later echoes.
     */
    private String enter(String orderNum, String plate) {
        return parkpay("autopay.enter.notify", "orderNum", orderNum, "plateNum", plate, "enterTime", "2031-02-03 08:00:00",
                "noSenseType", PlatformPayType.NO_SEN_UNION_PAY.getCode());
    }

    @Test
    void signPushOpensAndClosesThePlateAndAWrongSignatureIsRefused() {
        String plate = "苏A" + RUN;
        // The order row starts with open_status 0; the sign notice for its plate is what sets it
        // to 1.
        jdbc.update("INSERT INTO autopay_order(park_code, order_num, plate_num, status, open_status) VALUES (?, 'S1', ?, 1, 0)", PARK, plate);
        String open = "SELECT open_status FROM autopay_order WHERE park_code = ? AND order_num = 'S1'";

        // the answer's field names are the bank's message fields
        JSONObject signed = JSON.parseObject(bankAnswer(KEY, "TransId", "SIGN_NOTIFY", "CarNo", plate, "CustId", "C" + RUN, "OperaType", "sign"));
        // The reply echoes Remark and answers TransId with a _RESP suffix; 0000 is the success
        // code.
        assertEquals("0000/SIGN_NOTIFY_RESP/r" + RUN, signed.get("ResultCode") + "/" + signed.get("TransId") + "/" + signed.get("Remark"));
        assertEquals(1, jdbc.queryForObject(open, Integer.class, PARK));

        // The cancel notice for the same plate reverses the sign notice.
        bank(KEY, "TransId", "SIGN_NOTIFY", "CarNo", plate, "CustId", "C" + RUN, "OperaType", "cancel");
        assertEquals(0, jdbc.queryForObject(open, Integer.class, PARK));

        // Signed with "wrong" instead of KEY, the notice is refused with 1001. open_status was 0
        // after the cancel, so a wrongly accepted sign notice would have turned it to 1; the order
        // of these steps is what makes the check meaningful.
        CmbcCarStatusQueryResponse answer = bank("wrong", "TransId", "SIGN_NOTIFY", "CarNo", plate, "CustId", "C" + RUN, "OperaType", "sign");
        assertEquals("1001", answer.getResultCode());
        assertEquals(0, jdbc.queryForObject(open, Integer.class, PARK));
    }

    @Test
    void carStatusQueryFollowsTheEntryAndExitNotices() {
        String plate = "苏B" + RUN;
        // The /parkpay entry notice alone is enough for the bank's status query to report the
        // plate as in the park (status 1), with the entry time that was sent.
        assertEquals("200", enter("Q1", plate));
        CmbcCarStatusQueryResponse answer = bank(KEY, "TransId", "CAR_STATUS_QUERY", "CarNo", plate);
        assertEquals("0000/CAR_STATUS_QUERY_RESP/1/2031-02-03 08:00:00",
                answer.getResultCode() + "/" + answer.getTransId() + "/" + answer.getStatus() + "/" + answer.getEnterTime());

        // An exit with paidPrice 0; afterwards the query reports status 0.
        assertEquals("200", parkpay("autopay.exit.notify", "orderNum", "Q1", "plateNum", plate, "exitTime", "2031-02-03 10:00:00",
                "paidPrice", "0", "noSenseType", PlatformPayType.NO_SEN_UNION_PAY.getCode()));
        assertEquals("0", bank(KEY, "TransId", "CAR_STATUS_QUERY", "CarNo", plate).getStatus());
    }

    private String exitpay(String tradeNo, String plate) {
        // Charges 800 of 800 unpaid for a two-hour stay; the code of the reply gives the outcome.
        return parkpay("autopay.exitpay", "tradeNo", tradeNo, "plateNum", plate, "enterTime", "2031-02-03 08:00:00",
                "exitTime", "2031-02-03 10:00:00", "totalPrice", "800", "unpayPrice", "800",
                "noSenseType", PlatformPayType.NO_SEN_UNION_PAY.getCode());
    }

    @Test
    void exitpayChargesAPayablePlateOnce() {
        String plate = "苏C" + RUN;
        assertEquals("200", enter("E1", plate));
        // The entry notice leaves exactly one open order (status 1) for the plate before the
        // charge.
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM autopay_order WHERE park_code = ? AND plate_num = ? AND status = 1",
                Integer.class, PARK, plate));
        // Tells the bank at standin.url that this plate under this merchant and key can be
        // charged; the plate used for T2 below is never registered.
        rest.postForObject(standin + "/unionpay/_control/payable?merCode={m}&secretKey={k}&carNo={p}", null, String.class, MER, KEY, plate);

        assertEquals("200", exitpay("T1", plate));
        String record = "SELECT CONCAT(status, '/', income, '/', trade_type) FROM account_record WHERE park_code = ? AND trade_no = ?";
        // One success row: status S, income 800, trade type UNIONPAY-NOSENSE.
        assertEquals("S/800/UNIONPAY-NOSENSE", jdbc.queryForObject(record, String.class, PARK, "T1"));
        // Reusing trade number T1 is refused with 405 rather than charged twice.
        assertEquals("405", exitpay("T1", plate));

        // A plate never made payable is refused with 2100, yet it still leaves an account_record
        // row with status E.
        assertEquals("2100", exitpay("T2", "苏D" + RUN));
        assertEquals("E/800/UNIONPAY-NOSENSE", jdbc.queryForObject(record, String.class, PARK, "T2"));
    }

    @Test
    void rpcAutopayChargesThroughTheUnionpayChannel() {
        String plate = "苏E" + RUN;
        assertEquals("200", enter("R1", plate));
        rest.postForObject(standin + "/unionpay/_control/payable?merCode={m}&secretKey={k}&carNo={p}", null, String.class, MER, KEY, plate);
        ExitpayRequest request = new ExitpayRequest();
        request.setParkCode(PARK);
        request.setTradeNo("T3");
        request.setPlateNum(plate);
        request.setEnterTime("2031-02-03 08:00:00");
        request.setExitTime("2031-02-03 10:00:00");
        request.setTotalPrice("800");
        request.setUnpayPrice("800");
        request.setNoSenseType(PlatformPayType.NO_SEN_UNION_PAY.getCode());

        // The same charge goes through the payCenterService bean exported over HttpInvoker on this
        // server's port and ends in the same kind of success row.
        assertEquals("200", RpcClient.of(port, "payCenterService", IPayCenterService.class).autopay(request).getCode());
        assertEquals("S/800/UNIONPAY-NOSENSE", jdbc.queryForObject("SELECT CONCAT(status, '/', income, '/', trade_type) "
                + "FROM account_record WHERE park_code = ? AND trade_no = 'T3'", String.class, PARK));
    }
}
