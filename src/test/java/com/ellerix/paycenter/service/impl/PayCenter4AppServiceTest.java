/*
 * Drives the appHzReconciliationHandler job end to end. Each test writes successful APP-ZYZH rows
 * into account_record and registers paid entries for the same day with the bill host at
 * standin.url. It then runs the job for that one day and reads the bill summary and bill_info rows
 * back by SQL. setUp must run first, because every check filters by parkId, the cloud_park id
 * found for PARK. Each test uses its own day (DAY, DAY plus one, DAY plus two), so one test's rows
 * stay out of the other tests' bills.
 */
package com.ellerix.paycenter.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.xxl.job.core.executor.XxlJobExecutor;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.client.RestTemplate;

/** The App bill job (appHzReconciliationHandler) against the stand-in App bill host (stubs.hosts.AppBillHost). */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PayCenter4AppServiceTest {

    /**
     * A suffix below 100000 taken from the clock, so each run most likely works under a new park
     * code.
     */
    private static final String PARK = "HZTEST" + System.nanoTime() % 100000;
    /** a past day of its own, so that the stand-in's bill for it holds only this test's rows */
    private static final LocalDate DAY = LocalDate.of(2020, 1, 1).plusDays(System.nanoTime() % 1500);

    @Autowired
    private JdbcTemplate jdbc;
    @Value("${standin.url}")
    private String standin;
    @Value("${app.hz.merchantno}")
    private String merchantNo;

    private long parkId;

    @BeforeEach
    void setUp() {
        // INSERT IGNORE lets this run before every test. The id is then read back by code, which
        // works whether or not this call inserted the row.
        jdbc.update("INSERT IGNORE INTO cloud_park(park_code, park_name) VALUES (?, 'App bill test')", PARK);
        parkId = jdbc.queryForObject("SELECT id FROM cloud_park WHERE park_code = ?", Long.class, PARK);
    }

    private void record(String tradeNo, int income, LocalDate day) {
        // Amounts are in cents here, while the host takes yuan strings, so 150 matches a fee of
        // "1.50". out_trade_no is PARK plus tradeNo, and the trade time is 10:00 on the given day.
        jdbc.update("INSERT INTO account_record(park_code, trade_no, out_trade_no, trade_type, income, status, trade_date, create_time) "
                + "VALUES (?, ?, ?, 'APP-ZYZH', ?, 'S', ?, NOW())", PARK, tradeNo, PARK + tradeNo, income, day.atTime(10, 0));
    }

    private void appPaid(String tradeNo, String fee, LocalDate day) {
        // The bill date is the ISO day with its dashes removed, so 2020-01-01 becomes 20200101.
        new RestTemplate().postForObject(standin + "/app/_control/pay?merchantNo=" + merchantNo + "&billDate="
                + day.toString().replace("-", "") + "&outTradeNo=" + tradeNo + "&fee=" + fee, null, String.class);
    }

    private void appDown(LocalDate day) {
        // The test that calls this expects the run that follows to keep the bill and bill_info
        // rows that earlier runs left for the day.
        new RestTemplate().postForObject(standin + "/app/_control/down?merchantNo=" + merchantNo + "&billDate="
                + day.toString().replace("-", ""), null, String.class);
    }

    /** the App bill job for one day and this park */
    private void reconcile(LocalDate day) throws Exception {
        // startTime and endTime are both the given day, so the job covers exactly one day. parkId
        // carries the park code, not the numeric id.
        XxlJobExecutor.loadJobHandler("appHzReconciliationHandler").execute(
                "{\"startTime\":\"" + day + "\",\"endTime\":\"" + day + "\",\"parkId\":\"" + PARK + "\"}");
    }

    @Test
    void billOfTheAskedDayIsComparedWithThatDaysRecords() throws Exception {
        record("A1", 150, DAY);
        record("A2", 200, DAY);
        appPaid("A1", "1.50", DAY);
        appPaid("A2", "2.10", DAY);

        reconcile(DAY);
        // Worked totals: third_total is 1.50 + 2.10 = 3.6, and platform_total is (150 + 200) cents
        // = 3.5. The sums differ, and result is expected to be 2.
        Map<String, Object> bill = jdbc.queryForMap("SELECT * FROM bill WHERE park_id = ? AND report_date = ?", parkId, DAY.toString());
        assertEquals(2, bill.get("third_count"));
        assertEquals(2, bill.get("platform_count"));
        assertEquals("3.6", bill.get("third_total"));
        assertEquals("3.5", bill.get("platform_total"));
        assertEquals(2, bill.get("result"));
        assertEquals(4, bill.get("bill_platfrom"));
        List<Map<String, Object>> infos = jdbc.queryForList("SELECT trade_no, result FROM bill_info WHERE park_id = ? AND trade_no LIKE 'A%' ORDER BY trade_no", parkId);
        // Per trade, A1 agrees (150 cents against 1.50) and gets 1, while A2 differs (200 cents
        // against 2.10) and gets 2.
        assertEquals(List.of(Map.of("trade_no", "A1", "result", 1), Map.of("trade_no", "A2", "result", 2)), infos);
    }

    @Test
    void recordsBeyondTheAppBillAreMatchedByTradeNoAndTaggedAsAppRows() throws Exception {
        LocalDate day = DAY.plusDays(1);
        record("B1", 300, day);
        record("B2", 400, day);
        // B2 exists only in account_record, yet it is expected to get a bill_info row with result
        // 2 and the same bill_platfrom as B1.
        appPaid("B1", "3.00", day);

        reconcile(day);
        List<Map<String, Object>> infos = jdbc.queryForList("SELECT trade_no, result, bill_platfrom FROM bill_info WHERE park_id = ? AND trade_no LIKE 'B%' ORDER BY trade_no", parkId);
        assertEquals(List.of(Map.of("trade_no", "B1", "result", 1, "bill_platfrom", 4), Map.of("trade_no", "B2", "result", 2, "bill_platfrom", 4)), infos);
    }

    @Test
    void aRerunReplacesTheDaysRowsAndAFailedDownloadKeepsThem() throws Exception {
        LocalDate day = DAY.plusDays(2);
        record("C1", 150, day);
        appPaid("C1", "1.50", day);
        reconcile(day);
        // The second run must replace rows, not add them: exactly one bill row and one C1
        // bill_info row are expected at the end.
        reconcile(day);
        appDown(day);

        reconcile(day);
        assertEquals(List.of(1), jdbc.queryForList("SELECT result FROM bill WHERE park_id = ? AND report_date = ?", Integer.class, parkId, day.toString()));
        assertEquals(List.of(1), jdbc.queryForList("SELECT result FROM bill_info WHERE park_id = ? AND trade_no = 'C1'", Integer.class, parkId));
    }
}
