/*
 * Checks over HTTP that the service's database switch moves reads of park_yz from the main
 * datasource to the slave and back. The same park_code row is given a different park_id in each
 * database, and the value /db/test returns shows which database is being read.
 */
package com.ellerix.paycenter.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ChangeDBControllerTest {

    /**
     * Writes the park_id of the fixed park_code row, or updates it when the row already exists, so
     * the test can rerun against the same databases.
     */
    private static final String UPSERT = "INSERT INTO park_yz(park_id, park_code, status) VALUES (?, 'P1575521842', 1) "
            + "ON DUPLICATE KEY UPDATE park_id = VALUES(park_id), status = 1";

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;
    @Value("${spring.datasource.slave.url}")
    private String slaveUrl;
    @Value("${spring.datasource.slave.username}")
    private String slaveUser;
    @Value("${spring.datasource.slave.password}")
    private String slavePassword;

    @Test
    void indexAnswersHello() {
        assertEquals("hello", rest.getForObject("/", String.class));
    }

    @Test
    void testReadsParkIdAndChange2RdsSwitchesToSlaveUntilRestore() {
        jdbc.update(UPSERT, 101);
        // A separate JdbcTemplate on the slave settings writes 202 there, while the autowired one
        // wrote 101 to the main database.
        new JdbcTemplate(new DriverManagerDataSource(slaveUrl, slaveUser, slavePassword)).update(UPSERT, 202);

        assertEquals("101", rest.getForObject("/db/test", String.class));
        assertEquals("success", rest.getForObject("/db/change2RDS", String.class));
        try {
            assertEquals("202", rest.getForObject("/db/test", String.class));
        } finally {
            assertEquals("success", rest.getForObject("/db/restore", String.class));
        }
        assertEquals("101", rest.getForObject("/db/test", String.class));
    }
}
