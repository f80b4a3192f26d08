/*
 * Exercises the Bank of Gansu no-sense channel against the running service. Sign notices are
 * posted as forms to /autopay/gansu/notify_sign with a signature made from the bank's PKCS#12 key.
 * Exit charges go through /parkpay and through the HttpInvoker payCenterService bean. Each check
 * reads park_gansu_sign or account_record directly. setUp registers the third-party pid and, once
 * per merchant id, the park's key file paths and password.
 */
package com.ellerix.paycenter.controller.autopay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.ellerix.commonbase.SignTools;
import com.ellerix.commonbase.constants.PlatformPayType;
import com.ellerix.paycenter.RpcClient;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.paycenter.domain.autopay.request.ExitpayRequest;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;
import com.ellerix.paycenter.tool.GanSuUtils;

import java.io.FileInputStream;
import java.io.InputStream;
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
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** Bank of Gansu no-sense pay: the bank's sign notice, and the exit charge through /parkpay and RPC payCenterService (stand-in bank). */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class GansuAutoPayTest {

    /**
     * Up to six digits from nanoTime keep this run's merchant and park codes apart from rows left
     * by earlier runs.
     */
    private static final String RUN = String.valueOf(System.nanoTime() % 1000000);
    private static final String MCH = "GSMCH" + RUN;
    private static final String PARK = "GSPARK" + RUN;
    private static final String PID = "gs-test";
    private static final String SECRET = "gs-secret";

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
        jdbc.update("INSERT IGNORE INTO third_info(pid, secret_key) VALUES (?, ?)", PID, SECRET);
        // The row is inserted only when the merchant id is absent, so repeated setUp calls within
        // a run keep a single row. The key paths are stored as given, relative paths included.
        if (jdbc.queryForObject("SELECT COUNT(*) FROM park_gansu_nose WHERE merchant_id = ?", Integer.class, MCH) == 0) {
            jdbc.update("INSERT INTO park_gansu_nose(park_code, merchant_id, public_key_path, private_key_path, private_key_pwd) "
                    + "VALUES (?, ?, 'gansu/bank.cer', 'gansu/park.p12', 'gansu-park')", PARK, MCH);
        }
    }

    /**
     * plain is sent as Plain, but the signature is made over signedPlain. When the two differ, the
     * notice carries a signature that does not cover what it sends.
     */
    private String notifySign(String plain, String signedPlain) throws Exception {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("transName", "IMTZ");
        form.add("Plain", plain);
        // The key file is read relative to the working directory and closed once the signature is
        // made.
        try (InputStream bankKey = new FileInputStream("stubs/keys/gansu/bank.p12")) {
            form.add("Signature", GanSuUtils.signature(signedPlain, bankKey, "gansu-bank"));
        }
        return rest.postForObject("/autopay/gansu/notify_sign", form, String.class);
    }

    private String signStatus(String plate) {
        // GROUP_CONCAT joins every stored status with commas, so a result of exactly 00 or 01 also
        // shows there is a single sign row for the plate; a second row would read 00,01.
        return jdbc.queryForObject("SELECT GROUP_CONCAT(sign_status) FROM park_gansu_sign WHERE merchant_id = ? AND plate_num = ?",
                String.class, MCH, plate);
    }

    @Test
    void signNoticeIsStoredUpdatedAndAnsweredSigned() throws Exception {
        String plate = "甘A" + RUN;
        // Pipe-separated name=value pairs. SignStatus 00 is the signed state and 01 the dissolved
        // one, as the checks below show.
        String signed = "TranAbbr=IMTZ|MerchantId=" + MCH + "|SignNo=SN" + RUN + "|SignStatus=00|SignType=101|UniqueType=" + plate;
        String answer = notifySign(signed, signed);
        assertEquals("00", signStatus(plate));
        // The answer is XML whose plain text must report ReturnCode=000000 and verify against the
        // park's certificate, so the service signs its answer with the park key.
        String plain = GanSuUtils.getPlainFromXml(answer);
        assertTrue(answer.startsWith("<?xml") && plain.contains("ReturnCode=000000"), answer);
        // 11 is the length of <Signature>, so the substring is the element's text.
        String signature = answer.substring(answer.indexOf("<Signature>") + 11, answer.indexOf("</Signature>"));
        try (InputStream parkCert = new FileInputStream("stubs/keys/gansu/park.cer")) {
            assertTrue(GanSuUtils.check(plain, signature, parkCert));
        }

        String dissolved = signed.replace("SignStatus=00", "SignStatus=01");
        // The same notice with SignStatus 01 updates the existing row rather than adding a second
        // one.
        notifySign(dissolved, dissolved);
        assertEquals("01", signStatus(plate));

        // a notice whose signature is not the bank's over this plain
        String refused = notifySign(signed, dissolved);
        // The refusal comes as a JSON reply with code 401, and the stored status stays 01.
        assertEquals("401", JSONObject.parseObject(refused).getString("code"));
        assertEquals("01", signStatus(plate));
    }

    /**
     * A 90-minute stay priced 500 with 300 still unpaid; the unpaid 300 is what gets charged and
     * recorded as income.
     */
    private JSONObject exitpay(String tradeNo, String plate) {
        Map<String, Object> biz = new HashMap<>();
        biz.put("parkCode", PARK);
        biz.put("tradeNo", tradeNo);
        biz.put("plateNum", plate);
        biz.put("enterTime", "2031-01-01 08:00:00");
        biz.put("exitTime", "2031-01-01 09:30:00");
        biz.put("totalPrice", "500");
        biz.put("unpayPrice", "300");
        biz.put("noSenseType", PlatformPayType.NO_SEN_GANSU_PAY.getCode());
        PayCenterBaseRequest<Map<String, Object>> request = new PayCenterBaseRequest<>();
        request.setPid(PID);
        request.setServiceName("ganSu.bank.auto.pay.exitpay");
        request.setBizContent(biz);
        request.setSign(SignTools.getMD5Sign(request, SECRET));
        return JSONObject.parseObject(rest.postForObject("/parkpay", request, String.class));
    }

    @Test
    void exitpayChargesASignedPlateOnceAndRefusesAnUnsignedOne() {
        String plate = "甘B" + RUN;
        // Tells the bank at standin.url that this plate under MCH can be charged; the plate used
        // for T2 below is never registered.
        rest.postForObject(standin + "/gansu/_control/payable?merchantId={m}&plateNum={p}", null, String.class, MCH, plate);

        assertEquals("200", exitpay("T1", plate).getString("code"));
        assertEquals("S/300/GANSU-NOSENSE", jdbc.queryForObject("SELECT CONCAT(status, '/', income, '/', trade_type) "
                + "FROM account_record WHERE park_code = ? AND trade_no = 'T1'", String.class, PARK));
        // The same trade number sent again is refused with 405.
        assertEquals("405", exitpay("T1", plate).getString("code"));
        // a trade number longer than the record holds: the bank charged it, so the answer is still a success
        assertEquals("200", exitpay("T4".repeat(33), plate).getString("code"));

        // An unregistered plate is refused with 2006 and, unlike the UnionPay channel's refusal,
        // leaves no account_record row.
        assertEquals("2006", exitpay("T2", "甘C" + RUN).getString("code"));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM account_record WHERE park_code = ? AND trade_no = 'T2'", Integer.class, PARK));
    }

    @Test
    void rpcAutopayChargesThroughTheGansuChannel() {
        String plate = "甘D" + RUN;
        rest.postForObject(standin + "/gansu/_control/payable?merchantId={m}&plateNum={p}", null, String.class, MCH, plate);
        ExitpayRequest request = new ExitpayRequest();
        request.setParkCode(PARK);
        request.setTradeNo("T3");
        request.setPlateNum(plate);
        request.setEnterTime("2031-01-01 08:00:00");
        request.setExitTime("2031-01-01 09:30:00");
        request.setTotalPrice("500");
        request.setUnpayPrice("300");
        request.setNoSenseType(PlatformPayType.NO_SEN_GANSU_PAY.getCode());

        // The same charge goes through HttpInvoker; the income is again the unpaid 300.
        assertEquals("200", RpcClient.of(port, "payCenterService", IPayCenterService.class).autopay(request).getCode());
        assertEquals("S/300/GANSU-NOSENSE", jdbc.queryForObject("SELECT CONCAT(status, '/', income, '/', trade_type) "
                + "FROM account_record WHERE park_code = ? AND trade_no = 'T3'", String.class, PARK));
    }
}
