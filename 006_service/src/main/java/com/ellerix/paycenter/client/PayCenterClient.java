package com.ellerix.paycenter.client;

import org.springframework.stereotype.Component;

/**
 * 通知车场系统的客户端 (阿里平台的异步通知注入它, 未调用其方法)
 */
@Component
public class PayCenterClient {
}
