/*
 * Runs the Alipay parking operations of zfbParkingService over RPC against the gateway and
 * roadside system at standin.url. setUp makes sure a default zfb_pay row exists and, once per RUN,
 * registers a park lot and a roadside park and pushes each to Alipay. Tests follow an order's life
 * from enter to exit: enter stores a serial number, exit is refused until the order is paid, and
 * payment comes from a signed notice posted to /ali/notify/parking. Autopay charges a plate with
 * an agreement and reports to the roadside system. Control paths on the host script the gateway's
 * side: paid notices, agreements and auth codes.
 */
package com.ellerix.paycenter.service.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ellerix.commonbase.constants.PlatformPayType;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.RpcClient;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.paycenter.api.IZfbParkingService;
import com.ellerix.paycenter.api.request.AliParkingAutoPayRequest;
import com.ellerix.paycenter.api.request.AliParkingEnterRequest;
import com.ellerix.paycenter.api.request.AliParkingExitRequest;
import com.ellerix.paycenter.api.request.AliParkingOrderRequest;
import com.ellerix.paycenter.api.request.AliParkingRequest;
import com.ellerix.paycenter.api.response.AliParkingQueryPlateNumResponse;
import com.ellerix.paycenter.domain.autopay.request.ExitpayRequest;
import com.ellerix.paycenter.stubs.LocalNotifyService;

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
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

import stubs.hosts.AliHost;

/** The Alipay parking jobs over RPC /rpc/zfbParkingService (and its no-sense charge through /rpc/payCenterService), against the stand-in gateway and roadside system. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ZfbParkingServiceTest {

    /**
     * Per-run suffix for park codes, order numbers, trade numbers and plates, so zfb_order rows
     * from earlier runs never match.
     */
    private static final String RUN = String.valueOf(System.nanoTime() % 1000000);
    /** a park lot (notices go to INotifyService) and a roadside park (to the roadside system) */
    private static final String LOT = "ZFBL" + RUN;
    /**
     * biz_type 1 marks LOT and 2 marks ROAD in zfb_pay_park; the roadside autopay reports depend
     * on ROAD being type 2.
     */
    private static final String ROAD = "ZFBR" + RUN;

    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private LocalNotifyService notifyService;
    @Value("${standin.url}")
    private String standin;
    @LocalServerPort
    private int port;

    private IZfbParkingService rpc;

    @BeforeEach
    void setUp() {
        // The proxy is built first because the push in the loop below uses it.
        rpc = RpcClient.of(port, "zfbParkingService", IZfbParkingService.class);
        // FROM DUAL with NOT EXISTS adds the default gateway row, with the AliHost key pair, only
        // when no default row exists.
        jdbc.update("INSERT INTO zfb_pay(app_id, private_key, ali_public_key, partner_id, sign_type, is_default) "
                + "SELECT '2021000000000001', ?, ?, '2088100000000001', 'RSA2', 1 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM zfb_pay WHERE is_default = 1)",
                AliHost.key("ali_app_private.key"), AliHost.key("ali_gateway_public.key"));
        // A park is registered and pushed only when it has no zfb_pay_park row, so this happens
        // once per RUN; a failed push fails setUp of whichever test runs first.
        for (String park : new String[]{LOT, ROAD}) {
            if (jdbc.queryForObject("SELECT COUNT(*) FROM zfb_pay_park WHERE park_code = ?", Integer.class, park) == 0) {
                parkRow(park, park.equals(LOT) ? 1 : 2);
                assertEquals("200", rpc.pushPark(parkRequest(park)).getCode());
            }
        }
    }

    private void parkRow(String park, int bizType) {
        // The account and side partner id are fixed; only the park code and biz type vary.
        jdbc.update("INSERT INTO zfb_pay_park(park_code, zfb_account, side_partner_id, biz_type) VALUES (?, 'park@example.com', '2088200000000002', ?)", park, bizType);
    }

    private static AliParkingRequest parkRequest(String park) {
        AliParkingRequest request = new AliParkingRequest();
        request.setParkCode(park);
        request.setParkName("测试车场");
        request.setParkPhone("057100000000");
        request.setParkAddress("测试路1号");
        request.setParkType(1);
        request.setPoi("B000000001");
        return request;
    }

    /**
     * Reads the Alipay parking id that pushPark stored for the park, which queryPlateNum needs.
     */
    private String aliParkId(String park) {
        return jdbc.queryForObject("SELECT ali_park_id FROM zfb_pay_park WHERE park_code = ?", String.class, park);
    }

    /**
     * Reads the whole zfb_order row by park and order number, returning columns such as status,
     * pay_type and exit_time.
     */
    private Map<String, Object> order(String park, String orderNo) {
        return jdbc.queryForMap("SELECT * FROM zfb_order WHERE park_code = ? AND order_num = ?", park, orderNo);
    }

    private ObjectResponse enter(String park, String orderNo, String plate) {
        AliParkingEnterRequest request = new AliParkingEnterRequest();
        request.setParkCode(park);
        request.setOrderNo(orderNo);
        request.setPlateNum(plate);
        request.setPlateColor("BLUE");
        // Enter time is one hour ago in epoch seconds, so the order has a stay by the time exit is
        // called.
        request.setEnterTime(System.currentTimeMillis() / 1000 - 3600);
        return rpc.enter(request);
    }

    private ObjectResponse exit(String park, String orderNo, String plate) {
        AliParkingExitRequest request = new AliParkingExitRequest();
        request.setParkCode(park);
        request.setOrderNo(orderNo);
        request.setPlateNum(plate);
        request.setParkName("测试车场");
        // Exit time is now, in epoch seconds like the enter time.
        request.setExitTime(System.currentTimeMillis() / 1000);
        return rpc.exit(request);
    }

    private ObjectResponse autoPay(String park, String orderNo, String plate, String tradeNo) {
        AliParkingAutoPayRequest request = new AliParkingAutoPayRequest();
        request.setParkCode(park);
        request.setOrderNo(orderNo);
        request.setPlateNum(plate);
        request.setTradeNo(tradeNo);
        // The amount is fixed at 800, the billAmount expected in the roadside notice.
        request.setAmount(800);
        return rpc.autoPay(request);
    }

    private String control(String path) {
        // Posts to the host's Alipay control paths and returns its body, such as a notice form or
        // an auth code.
        return rest.postForObject(standin + "/ali/_control/" + path, null, String.class);
    }

    /**
     * Form-encoded, as the gateway sends notices, to the app's own notify endpoint; the body is
     * the app's acknowledgement.
     */
    private String postNotice(String form) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        return rest.postForObject("/ali/notify/parking", new HttpEntity<>(form, headers), String.class);
    }

    @Test
    void pushParkStoresTheAlipayParkingId() {
        String park = "ZFBN" + RUN;
        parkRow(park, 1);
        assertEquals("200", rpc.pushPark(parkRequest(park)).getCode());
        // A pushed park gets an Alipay parking id starting with PI.
        assertTrue(aliParkId(park).startsWith("PI"));
    }

    @Test
    void enterRecordsTheSerialNumberAndExitOfAnOrderNotPaidHereIsRefused() {
        // A new order has a serial number starting with SN, pay_type 0 and status 1.
        assertEquals("200", enter(LOT, "E1" + RUN, "浙A1" + RUN).getCode());
        Map<String, Object> order = order(LOT, "E1" + RUN);
        assertTrue(order.get("zfb_seri_no").toString().startsWith("SN"));
        assertEquals(0, order.get("pay_type"));
        assertEquals(1, order.get("status"));

        ObjectResponse refused = exit(LOT, "E1" + RUN, "浙A1" + RUN);
        // Exit of an unpaid order gives 1100 and leaves exit_time unset.
        assertEquals("1100", refused.getCode());
        assertNull(order(LOT, "E1" + RUN).get("exit_time"));
    }

    @Test
    void onlinePaymentIsPaidByItsSignedNoticeThenTheCarExits() {
        String orderNo = "E2" + RUN;
        String tradeNo = "ZT2" + RUN;
        enter(LOT, orderNo, "浙A2" + RUN);
        AliParkingOrderRequest request = new AliParkingOrderRequest();
        request.setParkCode(LOT);
        request.setOrderNum(orderNo);
        request.setTradeNo(tradeNo);
        request.setAmount("1250");
        request.setProductInfo("停车费");
        request.setUserId("2088300000000003");
        assertEquals("200", rpc.doUnifiedOrder(request).getCode());
        // The order's out_trade_no is the park code plus the trade number, the value the host's
        // paid notice is asked for.
        assertEquals(LOT + tradeNo, order(LOT, orderNo).get("out_trade_no"));

        // The host returns the signed, form-encoded paid notice for this out_trade_no, which the
        // test posts itself.
        String notice = control("paid?out_trade_no=" + LOT + tradeNo);
        // a notice whose signature does not verify is acknowledged but changes nothing
        assertEquals("success", postNotice(notice.replace("total_amount=12.5", "total_amount=0.01")));
        // Changing the amount breaks the signature, so the order stays at status 1 despite the
        // success answer.
        assertEquals(1, order(LOT, orderNo).get("status"));

        assertEquals("success", postNotice(notice));
        // The genuine notice sets status 0 and pay_type 1, and passes the trade with price 1250 to
        // LocalNotifyService.
        assertEquals(0, order(LOT, orderNo).get("status"));
        assertEquals(1, order(LOT, orderNo).get("pay_type"));
        assertTrue(notifyService.getNotices().stream().anyMatch(n -> tradeNo.equals(n.getTradeNo()) && "1250".equals(n.getPrice())));
        // Autopay of an order already paid online answers with the message that no charge is
        // needed.
        assertTrue(autoPay(LOT, orderNo, "浙A2" + RUN, "ZT9" + RUN).getMsg().contains("在线缴费无需扣费"));

        assertEquals("200", exit(LOT, orderNo, "浙A2" + RUN).getCode());
        assertNotNull(order(LOT, orderNo).get("exit_time"));
    }

    @Test
    void autoPayChargesAPlateWithAnAgreementAndNotifiesTheRoadsideSystem() throws InterruptedException {
        String plate = "浙A3" + RUN;
        // The host records an agreement between this user id and the plate, which lets autopay
        // charge the plate.
        control("agreement?user_id=2088400000000004&car_number=" + plate);
        enter(ROAD, "E3" + RUN, plate);
        assertEquals("200", autoPay(ROAD, "E3" + RUN, plate, "ZT3" + RUN).getCode());
        Map<String, Object> order = order(ROAD, "E3" + RUN);
        // A charged order has pay_type 2, status 0 and the agreement's user id; charging again
        // answers that it is already paid.
        assertEquals(2, order.get("pay_type"));
        assertEquals(0, order.get("status"));
        assertEquals("2088400000000004", order.get("user_id"));
        assertTrue(autoPay(ROAD, "E3" + RUN, plate, "ZT3" + RUN).getMsg().contains("已经支付"));

        enter(ROAD, "E4" + RUN, "浙A4" + RUN);
        // A plate with no agreement gives 1100 with the message that no-sense charging is not
        // supported.
        ObjectResponse refused = autoPay(ROAD, "E4" + RUN, "浙A4" + RUN, "ZT4" + RUN);
        assertEquals("1100", refused.getCode());
        assertTrue(refused.getMsg().contains("不支持无感扣费"));

        JSONObject paid = null;
        // The roadside report arrives asynchronously, so the host's recorded list is polled up to
        // 50 times at 200 ms, about 10 seconds, until the order appears.
        for (int i = 0; i < 50 && paid == null; i++) {
            Thread.sleep(200);
            paid = JSON.parseArray(rest.getForObject(standin + "/rmps/_control/zfbAutoPay", String.class), JSONObject.class).stream()
                    .filter(n -> ("E3" + RUN).equals(n.getString("orderNum"))).findFirst().orElse(null);
        }
        assertNotNull(paid);
        assertEquals(1, paid.getIntValue("payStatus"));
        assertEquals(800, paid.getIntValue("billAmount"));
    }

    @Test
    void queryPlateNumGivesThePlateAndUserOfTheAuthCode() {
        // The host issues an auth code bound to this user, car id and plate, which queryPlateNum
        // exchanges.
        String code = control("authcode?user_id=2088500000000005&car_id=C" + RUN + "&car_number=浙A5" + RUN);
        ObjectResponse<AliParkingQueryPlateNumResponse> answer = rpc.queryPlateNum(code, aliParkId(LOT), "C" + RUN);
        assertEquals("200", answer.getCode());
        assertEquals("浙A5" + RUN, answer.getData().getPlateNum());
        assertEquals("2088500000000005", answer.getData().getUserId());
    }

    @Test
    void payCenterAutopayChargesThroughZfbParking() {
        String plate = "浙A6" + RUN;
        control("agreement?user_id=2088400000000006&car_number=" + plate);
        enter(ROAD, "E6" + RUN, plate);
        ExitpayRequest request = new ExitpayRequest();
        request.setParkCode(ROAD);
        request.setOrderNum("E6" + RUN);
        request.setPlateNum(plate);
        request.setTradeNo("ZT6" + RUN);
        request.setUnpayPrice("800");
        request.setNoSenseType(PlatformPayType.NO_SEN_ZFB_PAY.getCode());

        // payCenterService autopay with the NO_SEN_ZFB_PAY type reaches the same charge, leaving
        // the order paid with pay_type 2 and status 0.
        assertEquals("200", RpcClient.of(port, "payCenterService", IPayCenterService.class).autopay(request).getCode());
        assertEquals(2, order(ROAD, "E6" + RUN).get("pay_type"));
        assertEquals(0, order(ROAD, "E6" + RUN).get("status"));
    }
}
