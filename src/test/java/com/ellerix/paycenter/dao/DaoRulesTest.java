/*
 * Pins down three DAO queries on the shared test database: selectByParkCodeAndDate, which selects
 * one park and day by trade type prefix and success status, and the two deleteByParkidDate
 * methods, which remove bills by park, day and platform. Rows are written through the DAOs
 * themselves. They are read back either through the DAO under test or by plain SQL, under keys
 * made from the run's time.
 */
package com.ellerix.paycenter.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellerix.paycenter.domain.AccountRecord;
import com.ellerix.paycenter.domain.Bill;
import com.ellerix.paycenter.domain.BillInfo;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The DAO rules that the payment and reconciliation jobs rest on, against MariaDB.
 * Same context as the other tests: a second context would register the xxl-job handlers twice.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DaoRulesTest {

    /** Keys unique to this class and run. */
    private static final String RUN = "DAOT" + System.currentTimeMillis();

    @Autowired
    private AccountRecordDao accountRecordDao;
    @Autowired
    private BillDao billDao;
    @Autowired
    private BillInfoDao billInfoDao;
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void selectByParkCodeAndDateKeepsTheDaysSuccessRowsOfTheTradeTypePrefix() {
        // Each record probes one edge of the query for 2031-05-06. C1 and C2 match. C3 is waiting.
        // C4 and C5 fall just outside the day. Y2 failed. W1 matches no prefix asked for, and C6
        // belongs to another park.
        String park = RUN + "D";
        record(park, "C1", "CCB-QRCODE", "S", "2031-05-06T00:00");
        record(park, "C2", "CCB-SCAN", "S", "2031-05-06T23:59");
        record(park, "C3", "CCB-QRCODE", "W", "2031-05-06T12:00");
        record(park, "C4", "CCB-QRCODE", "S", "2031-05-07T00:00");
        record(park, "C5", "CCB-QRCODE", "S", "2031-05-05T23:59");
        record(park, "Y1", "YZ-SCAN", "S", "2031-05-06T12:00");
        record(park, "Y2", "YZ-JSAPI", "E", "2031-05-06T12:00");
        record(park, "A1", "APP-ZYZH", "S", "2031-05-06T12:00");
        record(park, "W1", "WX-NATIVE", "S", "2031-05-06T12:00");
        record(RUN + "X", "C6", "CCB-QRCODE", "S", "2031-05-06T12:00");

        // CCB matches both CCB-QRCODE and CCB-SCAN, so the trade type is matched as a prefix; YZ-
        // leaves out Y2 because of its status E.
        assertEquals(Set.of("C1", "C2"), tradeNos(park, "CCB"));
        assertEquals(Set.of("Y1"), tradeNos(park, "YZ-"));
        assertEquals(Set.of("A1"), tradeNos(park, "APP-ZYZH"));
    }

    @Test
    void deleteByParkidDateRemovesOnlyThatParkDayAndPlatform() {
        // The current millisecond serves as a park id unlikely to hold rows from earlier runs.
        long parkId = System.currentTimeMillis();
        bill(parkId, "2031-05-06", 3);
        bill(parkId, "2031-05-06", 4);
        bill(parkId, "2031-05-07", 3);
        billInfo(parkId, "2031-05-06 10:00:00", 3);
        // A bare date in trade_time still counts as that day, while 00:00:01 on the next day does
        // not.
        billInfo(parkId, "2031-05-06", 3);
        billInfo(parkId, "2031-05-06 10:00:00", 4);
        billInfo(parkId, "2031-05-07 00:00:01", 3);

        assertEquals(1, billDao.deleteByParkidDate(parkId, "2031-05-06", 3));
        // Two bill_info rows go, the one at 10:00:00 and the bare-date one, both on platform 3;
        // the platform 4 row and the next-day row stay.
        assertEquals(2, billInfoDao.deleteByParkidDate(parkId, "2031-05-06", 3));
        // ORDER BY 1 sorts on the concatenated text, which for these values is date order.
        assertEquals(List.of("2031-05-06/4", "2031-05-07/3"),
                jdbc.queryForList("SELECT CONCAT(report_date, '/', bill_platfrom) FROM bill WHERE park_id = ? ORDER BY 1", String.class, parkId));
        assertEquals(List.of("2031-05-06 10:00:00/4", "2031-05-07 00:00:01/3"),
                jdbc.queryForList("SELECT CONCAT(trade_time, '/', bill_platfrom) FROM bill_info WHERE park_id = ? ORDER BY 1", String.class, parkId));
    }

    private AccountRecord record(String parkCode, String tradeNo, String tradeType, String status, String tradeDate) {
        AccountRecord r = new AccountRecord();
        r.setParkCode(parkCode);
        r.setTradeNo(tradeNo);
        // out_trade_no is the park code plus the trade number, so it differs between the two parks
        // that both use C-numbers.
        r.setOutTradeNo(parkCode + tradeNo);
        r.setTradeType(tradeType);
        r.setStatus(status);
        r.setIncome(100);
        // the database keeps Asia/Shanghai time (serverTimezone of the datasource url)
        r.setTradeDate(Date.from(LocalDateTime.parse(tradeDate).atZone(ZoneId.of("Asia/Shanghai")).toInstant()));
        accountRecordDao.insert(r);
        return r;
    }

    private Set<String> tradeNos(String parkCode, String tradeType) {
        // The date is always 2031-05-06; only the trade type prefix varies.
        return accountRecordDao.selectByParkCodeAndDate(parkCode, "2031-05-06", tradeType).stream()
                .map(AccountRecord::getTradeNo).collect(Collectors.toSet());
    }

    private void bill(long parkId, String reportDate, int platform) {
        Bill b = new Bill();
        b.setParkId(parkId);
        b.setReportDate(reportDate);
        b.setBillPlatfrom(platform);
        billDao.insert(b);
    }

    private void billInfo(long parkId, String tradeTime, int platform) {
        BillInfo bf = new BillInfo();
        bf.setParkId(parkId);
        bf.setTradeTime(tradeTime);
        bf.setBillPlatfrom(platform);
        billInfoDao.insert(bf);
    }
}
