/*
 * Fetches channel and notification handlers from the Spring context by bean name, typed to the
 * interface each caller needs.
 */
package com.ellerix.paycenter.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * 按bean名称取支付渠道和异步通知处理类
 */
@Component
public class PayCenterServiceFactory {

    @Autowired
    private ApplicationContext context;

    public IPayCenterService getPayServiceImpl(String beanName) {
        // Spring throws if the name is unknown or the bean has another type, rather than returning
        // null.
        return context.getBean(beanName, IPayCenterService.class);
    }

    public INotificationService getNotifyServiceImpl(String beanName) {
        return context.getBean(beanName, INotificationService.class);
    }
}
