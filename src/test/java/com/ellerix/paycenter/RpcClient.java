package com.ellerix.paycenter;

import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

/** The HttpInvoker client of the tests for the bean exported at /rpc/<beanName> of the service on the port. */
public final class RpcClient {

    private RpcClient() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T of(int port, String beanName, Class<T> type) {
        HttpInvokerProxyFactoryBean proxy = new HttpInvokerProxyFactoryBean();
        proxy.setServiceUrl("http://127.0.0.1:" + port + "/rpc/" + beanName);
        proxy.setServiceInterface(type);
        proxy.afterPropertiesSet();
        return (T) proxy.getObject();
    }
}
