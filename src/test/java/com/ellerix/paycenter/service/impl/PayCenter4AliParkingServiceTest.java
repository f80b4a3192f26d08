/*
 * Exercises the Ali parking channel over RPC `payCenterService` and through the `IParkPayService`
 * bean, and checks `account_record` through `AccountRecordDao`. The platform side is driven
 * through its `_control` endpoints under `paycenter.parking.url`. A pay notice is fetched from
 * there and handed to `notifyResult` as its context, the same way the platform's notice would
 * arrive. All tests share one park code made unique per run by `System.nanoTime`, and its
 * `park_ali_parking` row is inserted only when absent.
 */
package com.ellerix.paycenter.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.RpcClient;
import com.ellerix.paycenter.api.IParkPayService;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.paycenter.api.request.AliParkingEnterRequest;
import com.ellerix.paycenter.api.request.AliParkingExitRequest;
import com.ellerix.paycenter.api.request.NotifyBaseRequest;
import com.ellerix.paycenter.dao.AccountRecordDao;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;
import com.ellerix.paycenter.stubs.LocalNotifyService;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.client.RestTemplate;

/** The Ali parking platform channel over RPC payCenterService (order, car enter/exit) against the stand-in platform (stubs.hosts.AliParkingHost). */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PayCenter4AliParkingServiceTest {

    private static final String PID = "aliparking-test";
    /**
     * Static, so every test of a run shares it; the modulo keeps at most five digits after the
     * prefix.
     */
    private static final String PARK = "APTEST" + System.nanoTime() % 100000;

    @Autowired
    private IParkPayService parkPayService;
    @Autowired
    private AccountRecordDao accountRecordDao;
    @Autowired
    private LocalNotifyService notifyService;
    @Autowired
    private JdbcTemplate jdbc;
    @Value("${paycenter.parking.url}")
    private String platform;
    @LocalServerPort
    private int port;

    @BeforeEach
    void setUp() {
        // `INSERT IGNORE` because the pid is fixed and its row outlives a run.
        jdbc.update("INSERT IGNORE INTO third_info(pid, secret_key) VALUES (?, 'x')", PID);
        if (jdbc.queryForObject("SELECT COUNT(*) FROM park_ali_parking WHERE park_code = ?", Integer.class, PARK) == 0) {
            jdbc.update("INSERT INTO park_ali_parking(park_code) VALUES (?)", PARK);
        }
    }

    private IPayCenterService rpc() {
        // A new client on each call, bound to the random server port.
        return RpcClient.of(port, "payCenterService", IPayCenterService.class);
    }

    /** RPC payCenterService.doUnifiedOrder: the WAIT record, then the channel named by the trade type. */
    private ObjectResponse<UnifiedOrderResponse> order(String tradeNo, String type) {
        UnifiedOrderRequest request = new UnifiedOrderRequest();
        request.setPid(PID);
        request.setParkCode(PARK);
        request.setTradeNo(tradeNo);
        // The notice test expects this price back unchanged as 350.
        request.setPrice("350");
        request.setSelectTradeType(type);
        request.setUserId("2088000111");
        request.setProductInfo("停车费");
        return rpc().doUnifiedOrder(request);
    }

    private String status(String tradeNo) {
        return accountRecordDao.selectByParkCodeAndTradeNo(PARK, tradeNo).getStatus();
    }

    @Test
    void unifiedOrderReturnsThePlatformsOrderAndTheRecordWaits() {
        ObjectResponse<UnifiedOrderResponse> answer = order("J1", "PARKING-JSAPI");
        assertEquals("200", answer.getCode());
        JSONObject payInfo = JSONObject.parseObject(answer.getData().getPayInfo());
        // `orderId` is the platform's order number, and the pay parameters carry the same value as
        // `tradeNO`.
        assertTrue(payInfo.getString("orderId").startsWith("AP"));
        assertEquals(payInfo.getString("orderId"), payInfo.getJSONObject("payParams").getString("tradeNO"));
        assertEquals("W", status("J1"));
    }

    @Test
    void paySuccessNoticeMarksTheRecordPaidAndNotifies() {
        // Read from the map form of the pay info, to be compared with `centerSeqId` once the
        // record is paid.
        String orderId = order("J2", "PARKING-JSAPI").getData().getMapPayInfo().get("orderId").toString();
        // Marks `third_order_no` `PARK`+J2 paid on the platform and returns the notice body it
        // would send.
        String notice = new RestTemplate().postForObject(platform + "/_control/paid?third_order_no=" + PARK + "J2", null, String.class);

        NotifyBaseRequest request = new NotifyBaseRequest();
        // The service name selects which notice handler reads the context.
        request.setServiceName("notification4ParkingServiceImpl");
        request.setPid(PID);
        request.setParkCode(PARK);
        request.setContext(notice);
        assertEquals("SUCCESS", parkPayService.notifyResult(request));
        assertEquals("S", status("J2"));
        // The platform's order number is kept on the record as `centerSeqId`.
        assertEquals(orderId, accountRecordDao.selectByParkCodeAndTradeNo(PARK, "J2").getCenterSeqId());
        assertTrue(notifyService.getNotices().stream().anyMatch(n -> "J2".equals(n.getTradeNo()) && "350".equals(n.getPrice())));

        // The same notice pointed at a trade no with no record is answered ERROR.
        request.setContext(notice.replace(PARK + "J2", PARK + "NONE"));
        assertEquals("ERROR", parkPayService.notifyResult(request));
    }

    @Test
    void carEnterAndExitReachThePlatform() {
        AliParkingEnterRequest enter = new AliParkingEnterRequest();
        enter.setParkCode(PARK);
        enter.setPlateNum("闽A12345");
        // Thirty minutes before now, in epoch milliseconds (30 × 60000).
        enter.setEnterTime(System.currentTimeMillis() - 30 * 60000);
        IPayCenterService rpc = rpc();
        ObjectResponse<?> entered = rpc.aliParkingEnter(enter);
        assertEquals("200", entered.getCode());
        // The platform's answer comes back as the response data and must carry a `serial_no`.
        assertNotNull(JSONObject.parseObject(String.valueOf(entered.getData())).getString("serial_no"));

        AliParkingExitRequest exit = new AliParkingExitRequest();
        exit.setParkCode(PARK);
        exit.setPlateNum("闽A12345");
        exit.setEnterTime(enter.getEnterTime());
        exit.setExitTime(System.currentTimeMillis());
        ObjectResponse<?> left = rpc.aliParkingExit(exit);
        assertEquals("200", left.getCode());
        // The 30-minute gap between enter and exit comes back as `in_duration` 30.
        assertEquals(30, JSONObject.parseObject(String.valueOf(left.getData())).getIntValue("in_duration"));

        // the car has left: the platform refuses a second exit and its message comes back
        ObjectResponse<?> again = rpc.aliParkingExit(exit);
        assertEquals("500", again.getCode());
        assertEquals("车辆未入场", again.getMsg());
    }
}
