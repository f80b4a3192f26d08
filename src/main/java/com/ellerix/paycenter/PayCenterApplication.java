/*
 * Starts the Spring Boot payment center and registers each MyBatis mapper interface in the dao
 * package as a bean.
 */
package com.ellerix.paycenter;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 支付中心启动类
 */
@SpringBootApplication
@MapperScan("com.ellerix.paycenter.dao")
public class PayCenterApplication {

    public static void main(String[] args) {
        SpringApplication.run(PayCenterApplication.class, args);
    }
}
