/*
 * Keeps the Spring ApplicationContext in a static field, so code outside Spring injection can look
 * up beans by name.
 */
package com.ellerix.paycenter.service.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Spring上下文持有者, 按名称取bean
 */
@Component
public class Spring implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Spring calls this while creating the component. Until then context is null, and getBean
        // throws NullPointerException.
        context = applicationContext;
    }

    public static Object getBean(String name) {
        return context.getBean(name);
    }
}
