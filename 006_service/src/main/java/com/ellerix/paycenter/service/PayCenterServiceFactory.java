package com.ellerix.paycenter.service;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 按bean名称取支付渠道和异步通知处理类
 */
@Component
public class PayCenterServiceFactory {

    @Autowired
    private Map<String, IPayCenterService> payServices;

    @Autowired
    private Map<String, INotificationService> notificationServices;

    public IPayCenterService getPayServiceImpl(String beanName) {
        return payServices.get(beanName);
    }

    public INotificationService getNotiFyServiceImpl(String beanName) {
        return notificationServices.get(beanName);
    }
}
