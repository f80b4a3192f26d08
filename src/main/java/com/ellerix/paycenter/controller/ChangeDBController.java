/*
 * Exposes GET endpoints under /db that repoint the application's shared Druid connection pool
 * between two sets of connection settings injected from configuration. The pool is fetched from
 * the Spring context by the bean name dataSource. change2RDS loads the slave URL and credentials
 * into it, and restore loads the primary ones back. Both mutate that single pool object, so the
 * switch is seen by whatever else uses the bean. A test endpoint reads one park record through the
 * DAO.
 */
package com.ellerix.paycenter.controller;

import com.alibaba.druid.pool.DruidDataSource;
import com.ellerix.paycenter.dao.ParkYzDao;
import com.ellerix.paycenter.service.utils.Spring;

import java.sql.SQLException;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/db")
public class ChangeDBController {

    /**
     * Primary connection settings, resolved from spring.datasource.* at startup; restore writes
     * them back into the pool.
     */
    @Value("${spring.datasource.url}")
    private String dbUrl;
    @Value("${spring.datasource.username}")
    private String dbUsername;
    @Value("${spring.datasource.password}")
    private String dbPassword;

    /**
     * Alternate connection settings from spring.datasource.slave.*; change2RDS writes these into
     * the pool.
     */
    @Value("${spring.datasource.slave.url}")
    private String dbSlaveUrl;
    @Value("${spring.datasource.slave.username}")
    private String dbSlaveUsername;
    @Value("${spring.datasource.slave.password}")
    private String dbSlavePassword;

    @Resource
    private ParkYzDao parkYzDao;

    @GetMapping("/test")
    public int test(){
        String parkCode = "P1575521842";
        // Returns the park id for a fixed park code; if no row matches, the dereference throws and
        // the request ends in an error.
        return parkYzDao.selectByParkCode(parkCode).getParkId();
    }

    @GetMapping("/change2RDS")
    public String change2RDS(){

        try {
            // The cast requires the dataSource bean to be a DruidDataSource; any other type throws
            // ClassCastException, which this catch does not handle.
            DruidDataSource datasource = (DruidDataSource) Spring.getBean("dataSource");
            datasource.restart();
            datasource.setUrl(dbSlaveUrl);
            datasource.setUsername(dbSlaveUsername);
            datasource.setPassword(dbSlavePassword);
            datasource.setDriverClassName("com.mysql.cj.jdbc.Driver");
            // restart runs both before and after the settings change; only a SQLException from
            // restart turns into fail, while runtime exceptions propagate to the caller.
            datasource.restart();
        } catch (SQLException e) {
            e.printStackTrace();
            return "fail";
        }

        return "success";
    }

    @GetMapping("/restore")
    public String restore(){

        try {
            DruidDataSource datasource = (DruidDataSource) Spring.getBean("dataSource");
            datasource.restart();
            datasource.setUrl(dbUrl);
            datasource.setUsername(dbUsername);
            datasource.setPassword(dbPassword);
            datasource.setDriverClassName("com.mysql.cj.jdbc.Driver");
            // Same sequence as change2RDS with the primary settings, so calling restore after
            // change2RDS returns the pool to its configured connection.
            datasource.restart();
        } catch (SQLException e) {
            e.printStackTrace();
            return "fail";
        }

        return "success";
    }
}
