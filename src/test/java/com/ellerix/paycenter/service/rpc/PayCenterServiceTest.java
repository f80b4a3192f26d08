/*
 * Checks payCenterService's own rules over RPC and runs the Alipay reconciliation job with an
 * empty parameter. The rules covered are duplicate and unknown-type orders, unknown trades and
 * autopay types, one-time record storage and the supported pay types of a park. setUp registers
 * the WeChat merchant with the host at standin.url before every test. It then seeds, once per RUN,
 * a WeChat park with a Yunzong row, an Alipay sub-merchant park under a parent row holding the key
 * pair, and the caller pid. Paid records are inserted per test by paidRecord, and the job's bill
 * rows are read back through billCount.
 */
package com.ellerix.paycenter.service.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellerix.commonbase.DateTools;
import com.ellerix.paycenter.RpcClient;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.paycenter.domain.autopay.request.ExitNotifyRequest;
import com.ellerix.paycenter.domain.autopay.request.ExitpayRequest;
import com.ellerix.paycenter.domain.normalpay.request.HzfiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.request.PayResultRequest;
import com.xxl.job.core.executor.XxlJobExecutor;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;

import stubs.hosts.AliHost;

/** payCenterService's own rules over RPC, and a reconciliation job with no parameter. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PayCenterServiceTest {

    /**
     * Per-run suffix for park codes and the parent app id, so rows from earlier runs do not
     * collide.
     */
    private static final String RUN = String.valueOf(System.nanoTime() % 1000000);
    /** a park with WeChat and Yunzong rows */
    private static final String WX_PARK = "PCSW" + RUN;
    /**
     * ALI_PARK holds only a sub-merchant row; ALI_PARK + "P" is its parent with the keys.
     */
    private static final String ALI_PARK = "PCSA" + RUN;
    /**
     * MCH and KEY are the merchant id and API key both written into the park's WeChat row and
     * registered with the host, so the two sides agree.
     */
    private static final String MCH = "1230000109";
    private static final String KEY = "wxstandinkey0123456789abcdefABCD";

    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private TestRestTemplate rest;
    @LocalServerPort
    private int port;
    @Value("${standin.url}")
    private String standin;

    private IPayCenterService payCenter;

    @BeforeEach
    void setUp() throws Exception {
        payCenter = RpcClient.of(port, "payCenterService", IPayCenterService.class);
        // Registration comes before the guard, so the host learns the merchant in every test even
        // when the database rows already exist.
        rest.postForObject(standin + "/wx/_control/merchant?mch_id=" + MCH + "&key=" + KEY, null, String.class);
        // JUnit runs setUp before each test; the WX_PARK row marks this RUN as seeded, so the
        // inserts happen only once.
        if (jdbc.queryForObject("SELECT COUNT(*) FROM cloud_park WHERE park_code = ?", Integer.class, WX_PARK) > 0) {
            return;
        }
        jdbc.update("INSERT INTO park_weixin(park_code, sign_type, app_id, app_secret, mch_id, api_key, cert_path) "
                + "VALUES (?, 1, 'wxapp" + RUN + "', 'secret', ?, ?, 'wx/apiclient_cert.p12')", WX_PARK, MCH, KEY);
        // The Yunzong row is why the supported pay types of WX_PARK include Yunzong besides
        // WeChat.
        jdbc.update("INSERT INTO park_yz(park_code, mch_id, sub_mchid) VALUES (?, 'yzmch', 'yzsub')", WX_PARK);
        // the Alipay park is a sub-merchant of a platform row holding the stand-in's keys; type 1 puts it in the all-park jobs
        jdbc.update("INSERT INTO park_alipay(park_code, sign_type, app_id, private_key, ali_public_key) VALUES (?, 1, ?, ?, ?)",
                ALI_PARK + "P", "2021" + RUN, AliHost.key("ali_app_private.key"), AliHost.key("ali_gateway_public.key"));
        // The parent's generated id is read back so the sub-merchant row can point at it.
        Integer parent = jdbc.queryForObject("SELECT id FROM park_alipay WHERE park_code = ?", Integer.class, ALI_PARK + "P");
        // sign_type 2 with only parent_id, so the Alipay park works through its parent's app and
        // keys.
        jdbc.update("INSERT INTO park_alipay(park_code, sign_type, parent_id) VALUES (?, 2, ?)", ALI_PARK, parent);
        jdbc.update("INSERT IGNORE INTO third_info(pid, secret_key) VALUES ('pcs-test', 'pcs-secret')");
        jdbc.update("INSERT INTO cloud_park(park_code, park_name) VALUES (?, 'pcs wx')", WX_PARK);
        jdbc.update("INSERT INTO cloud_park(park_code, park_name, park_type) VALUES (?, 'pcs ali', 1)", ALI_PARK);
    }

    /**
     * Builds an order for the fixed pid with price "1250" in the given park, trade number and
     * trade type.
     */
    private UnifiedOrderRequest order(String park, String tradeNo, String type) {
        UnifiedOrderRequest request = new UnifiedOrderRequest();
        request.setPid("pcs-test");
        request.setParkCode(park);
        request.setTradeNo(tradeNo);
        request.setPrice("1250");
        request.setSelectTradeType(type);
        return request;
    }

    /** a paid record of the park on that day */
    private void paidRecord(String park, String tradeNo, String type, String tradeDate) {
        // The record is paid ('S'), dated noon of the given day, with out_trade_no equal to park
        // plus trade number, the form read back elsewhere in this file.
        jdbc.update("INSERT INTO account_record(park_code, trade_no, out_trade_no, trade_type, income, status, trade_date) VALUES (?, ?, ?, ?, 1250, 'S', ?)",
                park, tradeNo, park + tradeNo, type, tradeDate + " 12:00:00");
    }

    /**
     * The column name is spliced into the SQL while values are bound; bill_platfrom is spelled as
     * the column is, and the park id comes from cloud_park by code.
     */
    private Integer billCount(String park, String day, int platform, String column) {
        return jdbc.queryForObject("SELECT " + column + " FROM bill WHERE report_date = ? AND bill_platfrom = ? "
                + "AND park_id = (SELECT id FROM cloud_park WHERE park_code = ?)", Integer.class, day, platform, park);
    }

    @Test
    void unifiedOrderRefusesAPaidTradeAndAnUnknownType() {
        paidRecord(WX_PARK, "U1", "WX-NATIVE", "2024-01-01");
        // A trade that already has a paid record gives 405, and a trade type no channel knows
        // gives 402.
        assertEquals("405", payCenter.doUnifiedOrder(order(WX_PARK, "U1", "WX-NATIVE")).getCode());
        assertEquals("402", payCenter.doUnifiedOrder(order(WX_PARK, "U2", "NO-SUCH-TYPE")).getCode());
    }

    @Test
    void payResultOfAnUnknownTradeIs404() {
        PayResultRequest request = new PayResultRequest();
        request.setParkCode(WX_PARK);
        request.setTradeNo("NONE");
        // No record exists for trade NONE, so the pay result is 404.
        assertEquals("404", payCenter.getPayResult(request, "WX-NATIVE").getCode());
    }

    @Test
    void autopayOfAnUnknownTypeAndExitNotifyAnswerTheirErrors() {
        ExitpayRequest exitpay = new ExitpayRequest();
        exitpay.setParkCode(WX_PARK);
        exitpay.setTradeNo("A1");
        exitpay.setNoSenseType("NO_SUCH_PAY");
        // An unknown no-sense type gives autopay code 2006, and the exit notice for NO_SEN_ABC_PAY
        // gives 2001.
        assertEquals("2006", payCenter.autopay(exitpay).getCode());
        ExitNotifyRequest notify = new ExitNotifyRequest();
        notify.setParkCode(WX_PARK);
        notify.setNoSenseType("NO_SEN_ABC_PAY");
        assertEquals("2001", payCenter.autoPayExitNotify(notify).getCode());
    }

    @Test
    void addaccountRecordStoresAPaidRecordOnce() {
        HzfiedOrderRequest request = new HzfiedOrderRequest();
        request.setParkCode(WX_PARK);
        request.setTradeNo("H1");
        request.setSelectTradeType("APP-ZYZH");
        request.setPrice(300);
        // The first call stores a paid record under WX_PARK + H1, and repeating it gives 405
        // because that record exists.
        assertEquals("200", payCenter.addaccountRecord(request).getCode());
        assertEquals("S", jdbc.queryForObject("SELECT status FROM account_record WHERE out_trade_no = ?", String.class, WX_PARK + "H1"));
        assertEquals("405", payCenter.addaccountRecord(request).getCode());
    }

    @Test
    void supportPayTypesAreTheChannelsHoldingThePark() {
        // The expected list holds the WeChat and Yunzong labels, in that order, matching the two
        // channel rows seeded for WX_PARK.
        assertEquals(Arrays.asList("微信", "云纵"), payCenter.getSupportPayType(WX_PARK).getData());
    }

    @Test
    void jobWithNoParameterReconcilesYesterday() throws Exception {
        // The day string from DateTools.getUpDate is used for both the record's trade date and the
        // bill lookup, so they name the same day.
        String yesterday = DateTools.getUpDate(new Date());
        paidRecord(ALI_PARK, "Y1", "ALI-QR", yesterday);
        // The handler is loaded by its registered name and run with an empty parameter; bill
        // platform 2 must then count the one paid record of ALI_PARK.
        assertEquals(200, XxlJobExecutor.loadJobHandler("zfbReconciliationHandler").execute("").getCode());
        assertEquals(1, billCount(ALI_PARK, yesterday, 2, "platform_count"));
    }
}
