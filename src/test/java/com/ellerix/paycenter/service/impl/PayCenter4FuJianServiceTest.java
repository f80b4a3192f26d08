/*
 * Places a Fujian QR order through the payCenterService RPC proxy and follows it until it is paid.
 * The order must answer a QR link, and the account_record row must stay W until the bank host at
 * standin.url is told the QR was paid. After that the row must turn S, with the QR's code as
 * out_trade_no, and LocalNotifyService must have recorded a notice. The status changes without any
 * further call from the test, so the test waits and polls the row.
 */
package com.ellerix.paycenter.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.commonbase.constants.PlatformPayType;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.RpcClient;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.paycenter.dao.AccountRecordDao;
import com.ellerix.paycenter.domain.AccountRecord;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;
import com.ellerix.paycenter.stubs.LocalNotifyService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.client.RestTemplate;

/** The Fujian channel, ordered over RPC payCenterService: the SDK stand-in (com.finx.fnefpay.sdk) against the stand-in bank (stubs.hosts.FuJianHost). */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PayCenter4FuJianServiceTest {

    private static final String PARK = "FJTEST" + System.nanoTime() % 100000;

    @Autowired
    private AccountRecordDao accountRecordDao;
    @Autowired
    private LocalNotifyService notifyService;
    @Autowired
    private JdbcTemplate jdbc;
    @Value("${standin.url}")
    private String standin;
    @LocalServerPort
    private int port;

    @Test
    void qrOrderTurnsSuccessOnceTheBankReportsItPaid() throws InterruptedException {
        // A plain INSERT is enough, because PARK is new for each run and the class has a single
        // test.
        jdbc.update("INSERT INTO park_fujian(park_code, mch_no, device_no) VALUES (?, 'FJM001', 'FJD001')", PARK);
        String type = PlatformPayType.FJ_PAY.getCode();
        UnifiedOrderRequest request = new UnifiedOrderRequest();
        request.setParkCode(PARK);
        request.setTradeNo("F1");
        request.setPrice("1250");
        request.setSelectTradeType(type);
        request.setProductInfo("停车费");
        ObjectResponse<UnifiedOrderResponse> answer = RpcClient.of(port, "payCenterService", IPayCenterService.class).doUnifiedOrder(request);
        assertEquals("200", answer.getCode());
        String qr = answer.getData().getPayInfo();
        assertTrue(qr.startsWith("fnefpay://qr/FJ35000001"));

        // unpaid while nobody has paid the QR
        Thread.sleep(2500);
        // The 2.5 s pause gives any background status check time to run, so W here shows that it
        // did not mark the unpaid order.
        assertEquals("W", accountRecordDao.selectByParkCodeAndTradeNo(PARK, "F1").getStatus());

        new RestTemplate().postForObject(standin + "/fj/_control/paid?qr=" + qr, null, String.class);
        // Polls at most 20 times 500 ms, about 10 s, and stops as soon as the status leaves W. The
        // asserts below fail if it never does.
        for (int i = 0; i < 20 && "W".equals(accountRecordDao.selectByParkCodeAndTradeNo(PARK, "F1").getStatus()); i++) {
            Thread.sleep(500);
        }
        AccountRecord paid = accountRecordDao.selectByParkCodeAndTradeNo(PARK, "F1");
        assertEquals("S", paid.getStatus());
        assertEquals(qr.substring("fnefpay://qr/".length()), paid.getOutTradeNo());
        // The notice must carry trade number F1 and the unchanged price string 1250.
        assertTrue(notifyService.getNotices().stream().anyMatch(n -> "F1".equals(n.getTradeNo()) && "1250".equals(n.getPrice())));
    }
}
