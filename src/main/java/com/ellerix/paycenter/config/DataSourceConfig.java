/*
 * Builds the single Druid connection pool from the spring.datasource url, username and password,
 * using the MySQL Connector/J driver class.
 */
package com.ellerix.paycenter.config;

import com.alibaba.druid.pool.DruidDataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 数据源: Druid连接池, /db/change2RDS 切换它的地址
 */
@Configuration
public class DataSourceConfig {

    /**
     * Spring calls init after creating the bean, so the pool is set up before first use, and calls
     * close on shutdown to release pooled connections.
     */
    @Bean(name = "dataSource", initMethod = "init", destroyMethod = "close")
    public DruidDataSource dataSource(@Value("${spring.datasource.url}") String url,
                                      @Value("${spring.datasource.username}") String username,
                                      @Value("${spring.datasource.password}") String password) {
        DruidDataSource dataSource = new DruidDataSource();
        dataSource.setDriverClassName("com.mysql.cj.jdbc.Driver");
        dataSource.setUrl(url);
        dataSource.setUsername(username);
        dataSource.setPassword(password);
        return dataSource;
    }
}
