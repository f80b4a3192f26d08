/*
 * Before any bean is created, registers one HttpInvoker exporter bean for each application bean
 * whose class implements an interface from the api package. The exporter is named /rpc/ plus the
 * bean name, and that name is what maps it to a URL path. It forwards calls to the original bean
 * through a runtime reference, so the service bean itself is left unchanged. The factory method is
 * static, so the post-processor is available without instantiating this configuration class.
 */
package com.ellerix.paycenter.config;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.remoting.httpinvoker.HttpInvokerServiceExporter;
import org.springframework.util.ClassUtils;

/**
 * RPC: 每个实现了 com.ellerix.paycenter.api 接口的服务bean, 以 HttpInvokerServiceExporter 发布在 /rpc/{beanName}
 */
@Configuration
public class RpcExportConfig {

    private static final String API_PACKAGE = "com.ellerix.paycenter.api.";

    @Bean
    public static BeanDefinitionRegistryPostProcessor rpcServiceExporters() {
        return new BeanDefinitionRegistryPostProcessor() {
            @Override
            public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {
                for (String beanName : registry.getBeanDefinitionNames()) {
                    BeanDefinition definition = registry.getBeanDefinition(beanName);
                    String className = definition.getBeanClassName();
                    // Definitions with no class name, such as beans produced by factory methods,
                    // are skipped, and so are classes outside the application packages. As a
                    // result, library beans are not exported.
                    if (className == null || !className.startsWith("com.ellerix.paycenter.")) {
                        continue;
                    }
                    // Resolving the class can throw if the class loader cannot find it, and that
                    // aborts context startup.
                    Class<?> beanClass = ClassUtils.resolveClassName(className, ClassUtils.getDefaultClassLoader());
                    for (Class<?> api : ClassUtils.getAllInterfacesForClassAsSet(beanClass)) {
                        if (api.getName().startsWith(API_PACKAGE)) {
                            RootBeanDefinition exporter = new RootBeanDefinition(HttpInvokerServiceExporter.class);
                            exporter.getPropertyValues().add("service", new RuntimeBeanReference(beanName));
                            exporter.getPropertyValues().add("serviceInterface", api);
                            // The exporter name depends only on the bean name; for example, a bean
                            // named fooService is exported as /rpc/fooService, whichever api
                            // interface matched.
                            registry.registerBeanDefinition("/rpc/" + beanName, exporter);
                        }
                    }
                }
            }

            @Override
            public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
            }
        };
    }
}
